package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

/** Loads a payment option's logo through the api layer into an image view. */
object ImageViewUtils {
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        val option = imageDetails?.paymentOption ?: return
        imageView ?: return
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(
            ImageParam(option, false, R.drawable.payu_wallet),
            object : BaseApiLayer.ImageDataListener() {
                override fun onImageResponse(drawable: android.graphics.drawable.Drawable?) {
                    if (drawable != null) imageView.setImageDrawable(drawable) else imageView.setImageResource(R.drawable.payu_wallet)
                }
            }
        )
    }
}
