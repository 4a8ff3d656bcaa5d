/*
 * Drives the MRTD screen from controller states: which layout group is visible, which buttons
 * show, and what their clicks do. onState maps each state to one of four layout states. On a
 * change, it first lets the custom layout show the matching scene, then shows one default group
 * only if no custom view was added, and rebinds buttons in applyLayoutState. Button texts are
 * refreshed by renderContent on every state. The action controller is updated only while no custom
 * view is shown. Clicks log analytics and call the controller, except the app retry, which calls
 * the app listener.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.view.View
import android.widget.Button
import androidx.annotation.RawRes
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseDocumentFragment
import com.ixrevan.sns.core.widget.SNSSecondaryButton
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.common.bindButton
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler
import com.ixrevan.sns.internal.core.presentation.intro.IntroScene
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument

internal class MrtdLayoutHandler(
    parent: BaseDocumentFragment,
    controllerProvider: () -> MrtdLayoutController,
    private val configProvider: () -> Config,
) : BaseLayoutHandler(parent) {

    override val tag: String = "MrtdLayoutHandler"

    enum class LayoutState {
        INTRO, READING, RESULT_SUCCESS, RESULT_ERROR
    }

    /**
     * Null before the first state and after reset, so the next state always counts as a change and
     * rebuilds groups and listeners.
     */
    private var state: LayoutState? = null

    /**
     * The controller is created on first use, which is observeState.
     */
    private val controllerLazy: Lazy<MrtdLayoutController> = lazy(controllerProvider)

    private val groupIntro: View? by bindView(R.id.sns_intro_group)
    private val groupReading: Group? by bindView(R.id.sns_reading_group)
    private val groupResult: Group? by bindView(R.id.sns_result_group)

    private val btnPrimary: Button? by bindView(R.id.sns_primary_button)
    private val btnSecondary: SNSSecondaryButton? by bindView(R.id.sns_secondary_button)

    /**
     * Config is read through lambdas on each use, so these handlers always see the current value
     * from configProvider.
     */
    private val instructionsHandler: MrtdInstructionsHandler =
        MrtdInstructionsHandler(this, { getConfig().instructionsConfig })
    /**
     * The action callback is forwarded to instructionsHandler.onActionPerformed.
     */
    private val actionController: MrtdActionController =
        MrtdActionController(this, { onActionPerformed() }, { getConfig().actionConfig })
    private val customLayout = MrtdCustomLayoutHandler(this) { getConfig().customConfig }

    override fun observeState() {
        observe(getController(), ::onState)
    }

    private fun getConfig(): Config = configProvider()

    private fun getController(): MrtdLayoutController = controllerLazy.value

    private fun onActionPerformed() {
        instructionsHandler.onActionPerformed()
    }

    data class Config(
        @RawRes val instructionRes: Int,
        val idDocType: String,
        val country: String,
    ) {

        /**
         * Each derived config is built once per Config instance, so a new instance from
         * configProvider brings fresh derived configs.
         */
        val actionConfig: MrtdActionController.Config = MrtdActionController.Config(instructionRes)
        val instructionsConfig: MrtdInstructionsHandler.Config = MrtdInstructionsHandler.Config(instructionRes, idDocType)
        val customConfig: MrtdCustomLayoutHandler.Config =
            MrtdCustomLayoutHandler.Config(idDocType = idDocType, country = country)
    }

    /**
     * Forgetting the layout state makes the next onState repaint everything, even for an equal
     * state.
     */
    override fun reset() {
        state = null
    }

    private fun onState(state: MrtdLayoutController.State) {
        val layoutState: LayoutState = state.toLayoutState()
        // ReadingProgress and ReadingHint both map to READING, so a switch between them is not a
        // change: groups and listeners stay, and only the secondary button text is updated.
        val isStateChanged: Boolean = layoutState != this.state
        if (isStateChanged) {
            this.state = layoutState
            // Must run before the isViewAdded check below, which reads the flag this call sets.
            customLayout.showScene(layoutState.toIntroScene())
            groupIntro?.isVisible = false
            groupReading?.isVisible = false
            groupResult?.isVisible = false
            // A custom instructions view replaces the default layout groups.
            if (!customLayout.isViewAdded()) {
                when (layoutState) {
                    LayoutState.INTRO -> groupIntro?.isVisible = true
                    LayoutState.READING -> groupReading?.isVisible = true
                    LayoutState.RESULT_SUCCESS, LayoutState.RESULT_ERROR -> groupResult?.isVisible = true
                }
            }
            // Runs before renderContent, so content-specific listeners set there win over the
            // defaults set here.
            applyLayoutState()
        }
        renderContent(state)

        if (!customLayout.isViewAdded()) {
            // isStateChanged tells the action controller whether this is a new layout state or
            // only new content within the same one.
            actionController.update(state, isStateChanged)
        }
    }

    private fun renderContent(state: MrtdLayoutController.State) {
        when (state) {
            is MrtdLayoutController.State.Intro -> {
                btnPrimary?.text = state.primaryText
                btnSecondary?.bindButton(state.secondaryLabel)
            }

            is MrtdLayoutController.State.Error -> {
                btnPrimary?.bindButton(state.primaryLabel)
                btnSecondary?.bindButton(state.secondaryLabel)
                // Replaces the onRetryClick listener set by applyLayoutState, so with a document,
                // retry goes to the app listener instead of the controller.
                state.document?.let { document -> btnPrimary?.setOnClickListener { onAppRetryClick(document, it) } }
            }

            is MrtdLayoutController.State.ReadingProgress -> {
                btnSecondary?.text = state.text
            }

            is MrtdLayoutController.State.ReadingHint -> {
                btnSecondary?.text = state.text
            }

            is MrtdLayoutController.State.Success -> {}
        }
    }

    private fun applyLayoutState() {
        // Does nothing when no layout state is recorded.
        when (this.state ?: return) {
            LayoutState.INTRO -> {
                btnPrimary?.isVisible = true
                btnSecondary?.isVisible = true
                btnSecondary?.drawOutline = false
                btnPrimary?.setOnClickListener(::onStartClick)
                btnSecondary?.setOnClickListener(::onSkipClick)
            }

            LayoutState.READING -> {
                btnPrimary?.isVisible = false
                btnSecondary?.isVisible = true
                // The outline appears only while reading, when the secondary button acts as
                // cancel.
                btnSecondary?.drawOutline = true
                btnSecondary?.setOnClickListener(::onCancelClick)
            }

            // On success both buttons are hidden, leaving no action on the default layout.
            LayoutState.RESULT_SUCCESS -> {
                btnPrimary?.isVisible = false
                btnSecondary?.isVisible = false
            }

            LayoutState.RESULT_ERROR -> {
                btnPrimary?.isVisible = true
                btnSecondary?.isVisible = true
                btnSecondary?.drawOutline = false
                btnPrimary?.setOnClickListener(::onRetryClick)
                btnSecondary?.setOnClickListener(::onSkipClick)
            }
        }
    }

    private fun MrtdLayoutController.State.toLayoutState(): LayoutState {
        return when (this) {
            is MrtdLayoutController.State.Intro -> LayoutState.INTRO
            is MrtdLayoutController.State.ReadingProgress -> LayoutState.READING
            is MrtdLayoutController.State.ReadingHint -> LayoutState.READING
            is MrtdLayoutController.State.Success -> LayoutState.RESULT_SUCCESS
            is MrtdLayoutController.State.Error -> LayoutState.RESULT_ERROR
        }
    }

    /**
     * These scenes are what the custom layout passes to the app as the scene name.
     */
    private fun LayoutState.toIntroScene(): IntroScene {
        return when (this) {
            LayoutState.INTRO -> IntroScene.MRTD_PREPARING
            LayoutState.READING -> IntroScene.MRTD_SCANNING
            LayoutState.RESULT_SUCCESS -> IntroScene.MRTD_SCANNED
            LayoutState.RESULT_ERROR -> IntroScene.MRTD_FAILED
        }
    }

    private fun onStartClick(@Suppress("UNUSED_PARAMETER") view: View) {
        getController().onStart()
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logControl(sdkParams.screen, sdkParams.idDocSetType, Control.CancelButton)
        getController().onCancel()
    }

    private fun onRetryClick(@Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logControl(sdkParams.screen, sdkParams.idDocSetType, Control.RetryButton)
        getController().onRetry()
    }

    private fun onSkipClick(@Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logControl(sdkParams.screen, sdkParams.idDocSetType, Control.SkipButton)
        getController().onSkip()
    }

    /**
     * If no app listener is set, only the analytics event is logged.
     */
    private fun onAppRetryClick(document: MrtdDocument, @Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logControl(sdkParams.screen, sdkParams.idDocSetType, Control.RetryButton)
        sdkParams.appListener?.onRetry(document)
    }

}
