/*
 * A fun interface whose handler InstructionsStore keeps; every argument is a plain string, and
 * Position lists a value usable for position.
 */
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.view.View

/**
 * Gives the host's own instructions view for a step of the verification; null keeps the
 * library's own.
 */
fun interface SNSInstructionsViewHandler {

    fun onVerificationStep(context: Context, step: String, idDocType: String, scene: String, position: String, country: String): View?

    enum class Position(val value: String) {
        FULLSCREEN("fullscreen"),
    }
}
