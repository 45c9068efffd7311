package com.payu.otpassist.apis

import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.viewmodel.OtpAssistViewModel

/** Sends the resend-OTP request of the running payment; its answer goes to [viewModel]. */
class OtpApiClient {
    private val networkHandler = PayUNetworkHandler()

    /** Asks the server for a new OTP, at the resend URL of the initiate answer. */
    fun resendOtp() {
        val vm = viewModel ?: return
        val url = vm.responseData?.authentication?.resendOtpUrl
        if (url.isNullOrEmpty()) return
        val data = PayUNetworkData()
        data.setRequest("referenceId=${vm.referenceId}")
        data.setUrl(url)
        data.setType("resend_otp")
        vm.logRequest(data.getUrl(), data.getRequest(), data.getRequestType())
        networkHandler.executeApi(data, vm)
    }

    fun cancel() {
        networkHandler.cancel()
    }

    companion object {
        var viewModel: OtpAssistViewModel? = null
        val instance: OtpApiClient by lazy { OtpApiClient() }
    }
}
