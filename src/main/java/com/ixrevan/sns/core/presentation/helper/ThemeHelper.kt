/*
 * A process-wide holder for the host's theme plus lookups into it; getThemeMode picks the colour
 * mode from the view's night setting, and getIconDrawable goes through SNSCore's icon handler.
 */
package com.ixrevan.sns.core.presentation.helper

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.View
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTheme
import com.ixrevan.sns.core.theme.SNSThemeMode
import com.ixrevan.sns.internal.core.common.SNSCore

/**
 * Holds the theme that the host may set; with none, every lookup gives null.
 */
object ThemeHelper {

    /**
     * Shared by every screen in the process; setTheme(null) clears it.
     */
    private var theme: SNSTheme? = null

    fun setTheme(theme: SNSTheme?) {
        this.theme = theme
    }

    fun getTheme(): SNSTheme? = theme

    fun getMetric(theme: SNSTheme, element: SNSMetricElement): Float? = theme.metrics[element]

    fun getMetric(element: SNSMetricElement): Float? = theme?.let { getMetric(it, element) }

    /**
     * Null when the theme has no map for that mode or no entry in it.
     */
    fun getColor(theme: SNSTheme, element: SNSColorElement, mode: SNSThemeMode): Int? = theme.colors[mode]?.get(element)
}

fun getIconDrawable(context: Context, imageName: String): Drawable? = SNSCore.iconHandler.onResolveIcon(context, imageName)

fun getThemeMode(view: View): SNSThemeMode {
    // Night modes NO and UNDEFINED both give LIGHT.
    val night = view.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return if (night == Configuration.UI_MODE_NIGHT_YES) SNSThemeMode.DARK else SNSThemeMode.LIGHT
}
