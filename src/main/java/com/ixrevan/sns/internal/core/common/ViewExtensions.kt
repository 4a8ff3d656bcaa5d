package com.ixrevan.sns.internal.core.common

import android.text.Html
import android.view.View
import android.widget.TextView

internal fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}

internal fun TextView.setHtmlFromString(html: String?) {
    text = html?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
}
