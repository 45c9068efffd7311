package com.payu.otpassist

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Hosts OtpAssistFragment for the caller, who sets OtpAssistStore.config and callback and starts
 * this with the payment's form body in EXTRA_REQUEST. When the bank's page brings a result back
 * (extra "response"), it is handed to the caller as this activity's result.
 */
class OtpAssistActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val request = intent.getStringExtra(EXTRA_REQUEST) ?: ""
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, OtpAssistFragment.newInstance(request))
                .commitNow()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val response = intent.getStringExtra("response") ?: return
        setResult(RESULT_OK, Intent().putExtra("response", response))
        finish()
    }

    companion object {
        const val EXTRA_REQUEST = "request"
    }
}
