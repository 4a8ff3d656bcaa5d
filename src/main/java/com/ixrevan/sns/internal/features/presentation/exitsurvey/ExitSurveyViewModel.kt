/*
 * The exit survey's state holder. The form pushes each new set of chosen reasons through
 * onValuesChanged, which rebuilds the content state so that Continue is enabled exactly when the
 * set is not empty. Button events move the state on: Skip goes to Skipped, a Finish with
 * RESULT_CANCELED, and Continue goes to Success carrying the reasons.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.internal.core.presentation.common.StateSource
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The exit survey: Continue is enabled once a reason is chosen, and sends the chosen reasons;
 * Skip ends the survey.
 */
internal class ExitSurveyViewModel(
    private val strings: DynamicRepository,
) : ViewModel(), StateSource<ExitSurveyViewModel.State>, FormViewModel {

    sealed class State {
        data class Content(val enabled: Boolean, val continueText: String, val skipText: String) : State()

        data class Success(val reasons: Set<String>, val successText: String) : State()

        object Skipped : State(), BaseResultFragment.Finish {
            override val resultCode: Int = Activity.RESULT_CANCELED
            /**
             * A getter, so each read yields a new empty Bundle.
             */
            override val data: Bundle get() = Bundle()
        }
    }

    sealed class Event {
        object Skip : Event()

        object Continue : Event()
    }

    private var reasons: Set<String> = emptySet()

    /**
     * content() reads reasons, so reasons must be declared above this field; property initialisers
     * run in declaration order.
     */
    private val state = MutableStateFlow<State>(content())

    override val states: Flow<State> = state

    override fun onValuesChanged(values: Set<String>) {
        reasons = values
        state.value = content()
    }

    fun onEvent(event: Event) {
        when (event) {
            Event.Skip -> state.value = State.Skipped
            // With no reasons chosen, Continue leaves the state unchanged.
            Event.Continue -> if (reasons.isNotEmpty()) {
                state.value = State.Success(reasons, strings.getString("sns_exitSurvey_success").orEmpty())
            }
        }
    }

    private fun content() = State.Content(
        enabled = reasons.isNotEmpty(),
        continueText = strings.getString("sns_exitSurvey_action_continue").orEmpty(),
        skipText = strings.getString("sns_exitSurvey_action_skip").orEmpty(),
    )
}
