/*
 * Rotated copies are always built from the unrotated source, so repeated turns don't compound.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows a bitmap turned by [imageRotation] degrees clockwise.
 */
open class SNSRotatableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {

    private var source: Bitmap? = null

    var imageRotation: Int = 0
        private set

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        // A plain bitmap starts at 0 degrees; showRotated calls super, skipping this override, so
        // its copy doesn't reset source or angle.
        imageRotation = 0
        super.setImageBitmap(bm)
    }

    fun setImageBitmapWithRotation(bitmap: Bitmap, rotation: Int) {
        source = bitmap
        // floorMod keeps the angle in 0..359, e.g. -90 becomes 270.
        imageRotation = Math.floorMod(rotation, 360)
        showRotated()
    }

    /**
     * Turns the image a quarter counter-clockwise.
     */
    fun rotateCCW() {
        // 90 becomes 0 and 0 becomes 270; with no source the angle still changes but nothing is
        // redrawn.
        imageRotation = (imageRotation + 270) % 360
        showRotated()
    }

    private fun showRotated() {
        val bitmap = source ?: return
        val matrix = Matrix().apply { setRotate(imageRotation.toFloat()) }
        super.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
    }
}
