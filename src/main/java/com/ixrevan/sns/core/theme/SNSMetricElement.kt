/*
 * Keys for SNSTheme.metrics, read as Float by ThemeHelper.getMetric.
 */
package com.ixrevan.sns.core.theme

enum class SNSMetricElement {
    SECTION_HEADER_ALIGNMENT,
    BOTTOM_SHEET_CORNER_RADIUS,
}
