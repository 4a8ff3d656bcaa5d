/*
 * Both buttons are built by button() as borderless, mixed-case buttons while the properties
 * initialise, before init lays them out with a weighted spacer between them. The option button's
 * word is the rotate string, and it carries no icon until setOptionButtonDrawable.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import com.ixrevan.sns.R

/**
 * A toolbar with a close button at the start and an option button, hidden until asked for, at
 * the end. Each button shows its word beside its icon. Without a listener of its own, close acts
 * as the back button.
 */
open class SNSToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val closeButton = button(R.string.sns_toolbar_action_close).apply {
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sns_icon_close, 0, 0, 0)
    }

    private val optionButton = button(R.string.sns_toolbar_action_rotate).apply {
        isVisible = false
    }

    init {
        orientation = HORIZONTAL
        addView(closeButton)
        // Zero width with weight 1 lets the spacer take all free room, pushing the option button
        // to the end.
        addView(View(context), LayoutParams(0, 0, 1f))
        addView(optionButton)
        // Does nothing when the view's context isn't a ComponentActivity; a later
        // setOnCloseButtonClickListener replaces this.
        setOnCloseButtonClickListener { (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() }
    }

    private fun button(textId: Int) = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
        setText(textId)
        isAllCaps = false
    }

    fun setCloseButtonVisible(visible: Boolean) {
        closeButton.isVisible = visible
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    fun setOptionButtonDrawable(drawable: Drawable?) {
        // Drawn at the start of the word, at the drawable's own size; null removes the icon.
        optionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    fun setOnOptionButtonClickListener(listener: () -> Unit) {
        optionButton.setOnClickListener { listener() }
    }

    fun setOptionButtonVisible(visible: Boolean) {
        optionButton.isVisible = visible
    }

    /**
     * Tints only the close button's icon and word; the option button has its own setter.
     */
    fun setIconTintList(tint: ColorStateList) {
        closeButton.compoundDrawableTintList = tint
        closeButton.setTextColor(tint)
    }

    fun setOptionButtonTintList(tint: ColorStateList) {
        optionButton.compoundDrawableTintList = tint
        optionButton.setTextColor(tint)
    }
}
