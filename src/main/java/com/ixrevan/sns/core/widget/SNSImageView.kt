/*
 * The step state drives a drawable state: setting it refreshes the drawable state, which calls
 * onCreateDrawableState again.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.ixrevan.sns.internal.core.presentation.widget.SNSStepState

/**
 * An image that shows a verification step; the step state PROCESSING adds the activated drawable
 * state, so a selector drawable can show it.
 */
open class SNSImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {

    private var stepState: SNSStepState? = null

    fun setSNSStepState(state: SNSStepState) {
        stepState = state
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One slot more is asked for so mergeDrawableStates has room for state_activated; a null
        // or any other step state leaves only the usual states.
        val state = super.onCreateDrawableState(extraSpace + 1)
        return if (stepState == SNSStepState.PROCESSING) mergeDrawableStates(state, intArrayOf(android.R.attr.state_activated)) else state
    }
}
