package com.payu.otpassist.models

/** Where an sdk-less payment continues. */
class RedirectDetails {
    var url: String? = null
}
