/*
 * Switching drawOutline swaps in a fresh outline or the background the button's style gave it at
 * construction.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.Button

/**
 * A button that can be drawn as an outline in its text colour instead of its own background.
 */
open class SNSSecondaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Button(context, attrs) {

    private val plainBackground = background

    var drawOutline: Boolean = false
        set(value) {
            field = value
            background = if (value) {
                GradientDrawable().apply {
                    // Uses the text colour of this moment; at density 3 the stroke is 6 px and the
                    // radius 24 px.
                    setStroke((2 * resources.displayMetrics.density).toInt(), currentTextColor)
                    cornerRadius = 8 * resources.displayMetrics.density
                }
            } else {
                plainBackground
            }
        }
}
