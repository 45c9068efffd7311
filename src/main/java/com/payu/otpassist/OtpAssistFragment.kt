/*
 * Builds the OTP assist screen and wires it to one OtpAssistViewModel. The view model's LiveData
 * drive the texts, buttons, progress bar and web view, and taps go back to the view model or to
 * the shared OtpApiClient. A TimeAnimator feeds ticks to the view model's timeUpdateListener until
 * timeoutReached turns true or the view is destroyed. The bank page's JavaScript reports its
 * result through the OtpAssist bridge. The payment starts only on a fresh creation, so a recreated
 * view reattaches to the retained view model.
 */
package com.payu.otpassist

import android.animation.TimeAnimator
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payu.otpassist.apis.OtpApiClient
import com.payu.otpassist.utils.OtpAssistUtils
import com.payu.otpassist.viewmodel.OtpAssistViewModel
import com.payu.payuanalytics.analytics.model.PayUAnalytics

/**
 * The OTP assist screen: creates the view model, starts the payment with the request body it is
 * given, shows what the view model posts (progress, OTP entry, messages, errors, the bank's page
 * when the payment falls back to it) and lets the user submit, resend or cancel.
 */
class OtpAssistFragment : Fragment(R.layout.payu_otp_assist) {
    lateinit var viewModel: OtpAssistViewModel
    val progressTicker = TimeAnimator()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val app = requireActivity().application
        // A custom factory is needed because the view model takes the application and the
        // analytics instance as constructor arguments. Because it is scoped to this fragment, the
        // same instance comes back after a configuration change.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                OtpAssistViewModel(app, PayUAnalytics.getInstance(app)) as T
        }).get(OtpAssistViewModel::class.java)
        val vm = viewModel
        // Reassigned on every view creation, so after recreation the view model points at the
        // current activity.
        vm.activity = requireActivity()

        val progressBar = ViewCompat.requireViewById<ProgressBar>(view, R.id.pbOtpAssist)
        val status = ViewCompat.requireViewById<TextView>(view, R.id.tvOtpStatus)
        val title = ViewCompat.requireViewById<TextView>(view, R.id.tvOtpTitle)
        val error = ViewCompat.requireViewById<TextView>(view, R.id.tvOtpError)
        val otp = ViewCompat.requireViewById<EditText>(view, R.id.etOtp)
        val submit = ViewCompat.requireViewById<Button>(view, R.id.btnSubmitOtp)
        val resend = ViewCompat.requireViewById<Button>(view, R.id.btnResendOtp)
        val cancel = ViewCompat.requireViewById<Button>(view, R.id.btnCancelOtp)
        val webView = ViewCompat.requireViewById<WebView>(view, R.id.wvOtpAssist)
        webView.settings.javaScriptEnabled = true
        // Pages can then call OtpAssist.onResult. Those calls arrive on a WebView background
        // thread, which is why ResultBridge posts to the main thread.
        webView.addJavascriptInterface(ResultBridge(), "OtpAssist")
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Only upi: links are taken over; returning false lets the web view load any other
                // URL itself.
                if (!url.startsWith("upi:")) return false
                // The link goes to the view model's PhonePe opener together with this fragment,
                // and returning true keeps the web view from loading it.
                OtpAssistViewModel.openPhonePe(url, this@OtpAssistFragment)
                return true
            }
        }

        val owner = viewLifecycleOwner
        // loadingMessage and statusMessage write the same TextView, so whichever posts last is
        // shown.
        vm.loadingMessage.observe(owner) { status.text = it }
        vm.statusMessage.observe(owner) { status.text = it }
        vm.pendingMessage.observe(owner) { title.text = it }
        // errorEvent, errorMessage and the timeout flag share the error TextView in the same way.
        vm.errorEvent.observe(owner) { error.text = it }
        vm.errorMessage.observe(owner) { error.text = it }
        // Only true writes the timeout text; false leaves the current error in place.
        vm.otpTimeoutFlag.observe(owner) { if (it) error.setText(R.string.payu_otp_timed_out) }
        vm.toastMessage.observe(owner) { if (it != null) Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        vm.progress.observe(owner) { progressBar.progress = it }
        vm.timeoutReached.observe(owner) { if (it) progressTicker.end() }
        // Any initiate answer, whatever its content, reveals the OTP field and the submit and
        // resend buttons.
        vm.initiateResponse.observe(owner) {
            otp.visibility = View.VISIBLE
            submit.visibility = View.VISIBLE
            resend.visibility = View.VISIBLE
        }
        vm.resendEnabled.observe(owner) { resend.isEnabled = it }
        // This observer only disables the buttons; a later false does not re-enable them.
        vm.sessionFinished.observe(owner) {
            if (it) {
                submit.isEnabled = false
                resend.isEnabled = false
                cancel.isEnabled = false
            }
        }
        vm.issuerUrl.observe(owner) { url ->
            if (url != null) {
                webView.visibility = View.VISIBLE
                // Posts the issuer data present when issuerUrl changes; with none, the body is
                // empty.
                webView.postUrl(url, (vm.issuerPostData.value ?: "").toByteArray())
            }
        }
        vm.acsTemplateState.observe(owner) { showPage(webView, null, it) }
        vm.acsUrlValid.observe(owner) {
            // The template is shown only for a valid ACS URL, with acsUrl as the base so relative
            // links resolve against it. A template that is missing or not Base64 decodes to null,
            // and then nothing is shown.
            if (it) showPage(webView, vm.acsUrl, OtpAssistUtils.decodeAcsTemplate(vm.responseData?.authentication?.acsTemplate))
        }

        submit.setOnClickListener { vm.submitOtp(otp.text.toString(), true) }
        // OtpApiClient uses its own static viewModel, not this fragment's; if that is unset, the
        // tap does nothing.
        resend.setOnClickListener { OtpApiClient.instance.resendOtp() }
        cancel.setOnClickListener { vm.cancelTransaction(true) }

        progressTicker.setTimeListener(vm.timeUpdateListener)
        // On recreation the retained view model already holds the payment, so it is not started a
        // second time.
        if (savedInstanceState == null) {
            progressTicker.start()
            vm.startPayment(requireArguments().getString(ARG_REQUEST) ?: "")
        }
    }

    private fun showPage(webView: WebView, baseUrl: String?, html: String?) {
        // A null page is ignored, so decode results can be passed straight in.
        if (html == null) return
        webView.visibility = View.VISIBLE
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    override fun onDestroyView() {
        // Stops the ticks with the view, so the listener is not called after the view is gone.
        progressTicker.end()
        super.onDestroyView()
    }

    /** The bank's result page hands the payment result to this bridge. */
    inner class ResultBridge {
        @JavascriptInterface
        fun onResult(response: String) {
            // This runs on the JavaScript thread, so the response is handed to the main thread
            // instead of being handled here.
            viewModel.postToMainThread(response)
        }
    }

    companion object {
        const val ARG_REQUEST = "request"

        @JvmStatic
        fun newInstance(request: String): OtpAssistFragment {
            val fragment = OtpAssistFragment()
            // Keeping the request in arguments lets a recreated fragment read it again.
            fragment.arguments = Bundle().apply { putString(ARG_REQUEST, request) }
            return fragment
        }
    }
}
