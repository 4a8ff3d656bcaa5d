/*
 * Keys for SNSTheme.colors, looked up per mode by ThemeHelper.getColor.
 */
package com.ixrevan.sns.core.theme

enum class SNSColorElement {
    BOTTOM_SHEET_BACKGROUND,
    CONTENT_CRITICAL,
}
