/*
 * Helpers that set alignment, visibility and scroll on views, skipping null views where given.
 */
package com.ixrevan.sns.internal.core.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible

internal object ViewUtils {

    /**
     * Gives the title and the first view [titleAlignment], the subtitle and the second view
     * [subtitleAlignment] (View.TEXT_ALIGNMENT_* values).
     */
    fun applyHeaderAlignment(
        titleAlignment: Int,
        subtitleAlignment: Int,
        title: TextView?,
        subtitle: TextView?,
        first: TextView?,
        second: TextView?,
    ) {
        // listOfNotNull skips absent views, so any of the four may be null.
        listOfNotNull(title, first).forEach { it.textAlignment = titleAlignment }
        listOfNotNull(subtitle, second).forEach { it.textAlignment = subtitleAlignment }
    }

    /**
     * Shows the layout again, scrolled back to its start.
     */
    fun resetLayout(layout: ViewGroup) {
        layout.isVisible = true
        // scrollTo moves the layout's own scroll, not that of any scrolling child.
        layout.scrollTo(0, 0)
    }

    /**
     * Sets the text and hides the view while it is empty.
     */
    fun setText(view: TextView, text: String) {
        view.text = text
        // A single space still counts as text, so the view stays visible.
        view.isVisible = text.isNotEmpty()
    }
}
