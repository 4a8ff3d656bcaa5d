/*
 * A fun interface, so a lambda can serve as a handler; SNSCore's default one looks up each name,
 * such as an enum's imageName, as a drawable resource of that name.
 */
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Resolves an icon name to the drawable that shows it.
 */
fun interface SNSIconHandler {

    fun onResolveIcon(context: Context, iconName: String): Drawable?

    enum class SNSResultIcons(val imageName: String) {
        SUCCESS("sns_icon_success"),
    }

    enum class SNSCommonIcons(val imageName: String) {
        ROTATE_CCW("sns_icon_rotate_ccw"),
        WARNING_OUTLINE("sns_icon_warning_outline"),
    }
}
