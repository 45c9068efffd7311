package com.payu.ui.view.fragments.handlers

import android.graphics.drawable.Drawable
import com.payu.base.models.BaseApiLayer

/** Puts the logo the api layer answers into the card-number field's issuer image. */
class PaymentImageCallback(private val handler: CardNumberHandler) : BaseApiLayer.ImageDataListener() {
    override fun onImageResponse(drawable: Drawable?) {
        drawable?.let { handler.issuerImage?.setImageDrawable(it) }
    }
}
