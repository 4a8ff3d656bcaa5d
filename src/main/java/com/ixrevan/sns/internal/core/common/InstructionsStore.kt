/*
 * A single process-wide slot that starts null and keeps whatever was last set.
 */
package com.ixrevan.sns.internal.core.common

import com.ixrevan.sns.core.data.listener.SNSInstructionsViewHandler

/**
 * Holds the instructions view handler that the host may set.
 */
internal object InstructionsStore {
    var instructionsViewHandler: SNSInstructionsViewHandler? = null
}
