/*
 * Short view helpers for clicks, HTML text, button labels and raw images.
 */
package com.ixrevan.sns.internal.core.common

import android.graphics.BitmapFactory
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.core.view.isVisible

internal fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}

internal fun TextView.setHtmlFromString(html: String?) {
    // A null string clears the text.
    text = html?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
}

/**
 * Shows the button with [label], or hides it when there is none.
 */
internal fun TextView.bindButton(label: CharSequence?) {
    text = label
    // An empty label still shows the button; only null hides it.
    isVisible = label != null
}

/**
 * Shows the picture stored as the raw resource [res].
 */
internal fun ImageView.setRawImage(@RawRes res: Int) {
    // use closes the stream after decoding; on an SNSRotatableImageView this resets the rotation
    // to 0.
    setImageBitmap(resources.openRawResource(res).use(BitmapFactory::decodeStream))
}
