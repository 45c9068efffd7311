package com.phonepe.intent.sdk.api;

/** Stand-in for the UPI payment app SDK's yes/no answer callback. */
public interface ShowPhonePeCallback {
    void onResponse(boolean z);
}
