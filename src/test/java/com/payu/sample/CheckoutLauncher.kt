package com.payu.sample

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.payu.ui.CheckoutStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): opens the checkout on the sample payment, prints the texts of its
 * first screen and writes a picture of it to app/target/checkout-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class CheckoutLauncher {
    @Test
    fun start() {
        val start = CheckoutStart(SamplePayment.apiLayer())
        println("---- checkout first screen ----")
        start.screenTexts().forEach { println(it) }
        val root: View = start.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/checkout-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- picture: ${file.absolutePath} ----")
    }
}
