/*
 * Turns a PayUNetworkData into a form-encoded OkHttp POST, queues it on one client shared by every
 * handler, and routes each outcome back through the main looper. The calls list is shared between
 * executeApi, which may run on any thread, and cancel(). It is guarded by its own monitor, and
 * deliver() does the cancellation check.
 */
package com.payu.otpassist.network

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Posts PayUNetworkData requests and hands each answer to its listener on the main thread, with
 * the request's type. A failure (no connection, timeout, bad URL) comes back with code 0. After
 * cancel(), answers of the requests sent so far are dropped.
 */
class PayUNetworkHandler {
    private val calls = ArrayList<Call>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun executeApi(data: PayUNetworkData, listener: PayUAsyncTaskResponse) {
        val type = data.type ?: ""
        val request: Request
        try {
            // OkHttp's builder throws IllegalArgumentException for a URL it cannot parse, and a
            // null url, turned into an empty string, fails here too. That failure is still posted
            // rather than delivered inline, so the listener runs on the main thread on this path
            // as well.
            val builder = Request.Builder().url(data.url ?: "")
                .post((data.request ?: "").toRequestBody(FORM))
            if (!data.cookiesList.isNullOrEmpty()) builder.header("Cookie", data.cookiesList)
            request = builder.build()
        } catch (e: IllegalArgumentException) {
            mainHandler.post { listener.onPayUAsyncTaskResponse(type, e.message ?: "", Headers.headersOf(), 0) }
            return
        }
        val call = client.newCall(request)
        synchronized(calls) { calls.add(call) }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(call, listener, type, e.message ?: "", Headers.headersOf(), 0)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() ?: "" }
                deliver(call, listener, type, body, response.headers, response.code)
            }
        })
    }

    private fun deliver(call: Call, listener: PayUAsyncTaskResponse, type: String, body: String, headers: Headers, code: Int) {
        mainHandler.post {
            // isCanceled is read when the posted block runs, not when the answer arrived, so a
            // cancel() in between still drops it.
            if (!call.isCanceled()) listener.onPayUAsyncTaskResponse(type, body, headers, code)
        }
    }

    fun cancel() {
        synchronized(calls) {
            // Every call in the list is cancelled, including finished ones. Calls are only removed
            // here, not when they complete.
            calls.forEach { it.cancel() }
            calls.clear()
        }
    }

    companion object {
        private val FORM = "application/x-www-form-urlencoded".toMediaType()
        /**
         * A connect slower than 30 s, or a read that waits longer than 60 s, ends in onFailure and
         * reaches the listener with code 0.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
