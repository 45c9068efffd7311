/*
 * Asks the api layer for a payment option's logo and puts the drawable into the image view when
 * the listener's callback delivers it, rather than as a return value.
 */
package com.payu.ui.model.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

object ImageViewUtils {
    /** Shows the logo of the details' option, as the api layer draws it. */
    fun setImage(imageView: ImageView?, details: ImageDetails?) {
        val option = details?.paymentOption ?: return
        // With no api layer set, or no option in the details, the request is skipped and the view
        // keeps its current image.
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(option, false, R.drawable.payu_netbanking),
            object : BaseApiLayer.ImageDataListener() {
                override fun onImageResponse(drawable: Drawable?) {
                    imageView?.setImageDrawable(drawable)
                }
            })
    }
}
