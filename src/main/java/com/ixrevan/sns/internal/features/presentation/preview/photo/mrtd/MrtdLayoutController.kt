/*
 * Declares the chip reading screen's layout states and its four button callbacks. The view model
 * exposes the states as a flow, and the layout calls back on taps. Intro, hint, progress, success
 * and error follow one another as a read runs.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import com.ixrevan.sns.internal.core.presentation.common.StateSource
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument

/**
 * The steps of the chip reading screen, and what its buttons do.
 */
internal interface MrtdLayoutController : StateSource<MrtdLayoutController.State> {

    sealed class State {
        data class Intro(val primaryText: CharSequence?, val secondaryLabel: CharSequence?) : State()

        data class ReadingProgress(val text: CharSequence?) : State()

        data class ReadingHint(val text: CharSequence?) : State()

        object Success : State()

        /**
         * [document] is set when the host app, not a new read, has to deal with the error.
         */
        data class Error(val primaryLabel: CharSequence?, val secondaryLabel: CharSequence?, val document: MrtdDocument?) : State()
    }

    fun onStart()

    fun onSkip()

    fun onCancel()

    fun onRetry()
}
