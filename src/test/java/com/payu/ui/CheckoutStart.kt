package com.payu.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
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
import java.time.Duration

/** Starts a checkout as its caller does and reaches into the running screen (tests and launcher). */
class CheckoutStart(val api: LocalApiLayer, vaultPhone: String? = SamplePayment.VAULT_PHONE, consent: Boolean? = true) {
    val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<CheckoutActivity>

    init {
        // lifecycle 2.3.1 keeps the first Application in a static factory; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Utils.storeGlobalVaultUserToken(app, vaultPhone?.let { api.openVaultSession(it) }, vaultPhone)
        Utils.storeUserConsent(app, consent)
        SdkUiInitializer.startCheckout(app, api)
        controller = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
    }

    val activity: CheckoutActivity get() = controller.get()
    val vm: PaymentViewModel get() = ViewModelProvider(activity)[PaymentViewModel::class.java]
    val fragment get() = activity.supportFragmentManager.findFragmentByTag("PaymentOptionFragment") as PaymentOptionFragment

    /** Runs what is due on the main thread, drawing frames (layout) included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun shown(id: Int): Boolean = view<View>(id).isShown

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun rows(id: Int): RecyclerView = view(id)

    /** The row of a list at a position, bound afresh (the list may show only part of its rows). */
    fun row(id: Int, position: Int): View = rows(id).let { rv ->
        val adapter = rv.adapter!!
        adapter.createViewHolder(rv, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    /** The names in a list's rows. */
    fun rowTexts(id: Int): List<String> =
        (0 until (rows(id).adapter?.itemCount ?: 0)).map { row(id, it).findViewById<TextView>(R.id.tvModeName).text.toString() }

    fun clickRow(id: Int, position: Int) {
        row(id, position).performClick()
        idle()
    }

    /** A bottom sheet of the first screen, by tag. */
    fun sheet(tag: String): View? = (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view

    fun screenTexts() = texts(activity.window.decorView)

    companion object {
        /** The texts on screen (dialogs included), in drawing order. */
        fun texts(root: View): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }
    }
}
