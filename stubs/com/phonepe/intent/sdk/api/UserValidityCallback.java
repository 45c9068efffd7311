package com.phonepe.intent.sdk.api;

/** Stand-in for the UPI payment app SDK's user-validity callback. */
public interface UserValidityCallback {
    void onResponse(boolean valid);
}
