package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import com.ixrevan.sns.R

/**
 * A toolbar with a close button at the start and an option button, hidden until asked for, at
 * the end. Without a listener of its own, close acts as the back button.
 */
open class SNSToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val closeButton = ImageButton(context).apply {
        setImageResource(R.drawable.sns_icon_close)
        contentDescription = "Close"
        background = null
    }

    private val optionButton = ImageButton(context).apply {
        isVisible = false
        background = null
    }

    init {
        orientation = HORIZONTAL
        addView(closeButton)
        addView(View(context), LayoutParams(0, 0, 1f))
        addView(optionButton)
        setOnCloseButtonClickListener { (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() }
    }

    fun setCloseButtonVisible(visible: Boolean) {
        closeButton.isVisible = visible
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    fun setOptionButtonDrawable(drawable: Drawable?) {
        optionButton.setImageDrawable(drawable)
    }

    fun setOnOptionButtonClickListener(listener: () -> Unit) {
        optionButton.setOnClickListener { listener() }
    }

    fun setOptionButtonVisible(visible: Boolean) {
        optionButton.isVisible = visible
    }

    fun setIconTintList(tint: ColorStateList) {
        closeButton.imageTintList = tint
    }

    fun setOptionButtonTintList(tint: ColorStateList) {
        optionButton.imageTintList = tint
    }
}
