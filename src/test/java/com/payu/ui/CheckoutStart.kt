package com.payu.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.payu.sample.LocalApiLayer
import com.payu.sample.SamplePayment
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.viewmodel.PaymentViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts a checkout as its caller does and reaches into the running screen (tests and launcher). */
class CheckoutStart(val api: LocalApiLayer, vaultPhone: String? = SamplePayment.VAULT_PHONE, consent: Boolean? = true) {
    val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<CheckoutActivity>

    init {
        Utils.storeGlobalVaultUserToken(app, vaultPhone?.let { api.openVaultSession(it) }, vaultPhone)
        Utils.storeUserConsent(app, consent)
        SdkUiInitializer.startCheckout(app, api)
        controller = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
    }

    val activity: CheckoutActivity get() = controller.get()
    val vm: PaymentViewModel get() = ViewModelProvider(activity)[PaymentViewModel::class.java]
    val fragment get() = activity.supportFragmentManager.findFragmentByTag("PaymentOptionFragment") as PaymentOptionFragment

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun shown(id: Int): Boolean = view<View>(id).isShown

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    companion object {
        /** The texts on screen (dialogs included), in drawing order. */
        fun texts(activity: Activity): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return out
        }
    }
}
