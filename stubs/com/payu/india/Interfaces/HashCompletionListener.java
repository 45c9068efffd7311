package com.payu.india.Interfaces;

import java.util.HashMap;

/** Stand-in for the core payment SDK's listener that gets a generated signature. */
public interface HashCompletionListener {
    void onSignatureGenerated(HashMap map);
}
