/*
 * Colours are found by mode first, then by element; the mode comes from getThemeMode, which maps
 * night to DARK.
 */
package com.ixrevan.sns.core.theme

/**
 * A host's theme: colours for each theme mode, and metrics. An element it leaves out falls back
 * to the library's own resources.
 */
class SNSTheme(
    val colors: Map<SNSThemeMode, Map<SNSColorElement, Int>> = emptyMap(),
    val metrics: Map<SNSMetricElement, Float> = emptyMap(),
)

enum class SNSThemeMode {
    LIGHT,
    DARK,
}
