package com.payu.ui.view.fragments

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.payu.base.models.BaseApiLayer

/** Puts a fetched logo into the image view, on the main thread. */
class ImageViewCallback(private val imageView: ImageView) : BaseApiLayer.ImageDataListener() {
    override fun onImageResponse(drawable: Drawable?) {
        if (drawable != null) Handler(Looper.getMainLooper()).post { imageView.setImageDrawable(drawable) }
    }
}
