/*
 * editText searches only direct children on every read, giving the first EditText, or null when no
 * direct child is one.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.view.children

/**
 * A frame around a text field, given in the layout as its child.
 */
open class SNSTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val editText: EditText?
        get() = children.filterIsInstance<EditText>().firstOrNull()
}
