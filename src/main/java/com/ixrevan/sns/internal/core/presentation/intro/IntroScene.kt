/*
 * Lists the four steps of a chip read, from preparing to failed, each carrying the string name by
 * which its scene is known.
 */
package com.ixrevan.sns.internal.core.presentation.intro

/**
 * A step of a verification screen that the host may show its own instructions for.
 */
internal enum class IntroScene(val sceneName: String) {
    MRTD_PREPARING("mrtdPreparing"),
    MRTD_SCANNING("mrtdScanning"),
    MRTD_SCANNED("mrtdScanned"),
    MRTD_FAILED("mrtdFailed"),
}
