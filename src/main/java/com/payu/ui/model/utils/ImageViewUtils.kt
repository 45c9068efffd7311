package com.payu.ui.model.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

/** Logos from the api layer. */
object ImageViewUtils {
    /** Shows the logo of the details' payment option, the EMI placeholder until (or unless) it comes. */
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        if (imageView == null || imageDetails == null) return
        imageView.setImageResource(R.drawable.payu_emi)
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(imageDetails.paymentOption, false, R.drawable.payu_emi),
            object : BaseApiLayer.ImageDataListener() {
                override fun onImageResponse(drawable: Drawable?) {
                    drawable?.let { imageView.setImageDrawable(it) }
                }
            })
    }
}
