package com.payu.ui.model.utils

/** The merchant callback a checkout ended with. */
enum class CPCallbackType { Cancel }
