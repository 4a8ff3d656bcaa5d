/*
 * Runs an exit survey screen driven by the view model's state. render either embeds a survey form
 * in the content container with continue and skip labels, or replaces the form with a success
 * layout. Button clicks go to the view model as Skip or Continue events. Skip is logged on click,
 * while continue is logged only when a Success state arrives, together with the chosen reasons.
 * The embedded form reaches its view model through formViewModel, which returns this fragment's
 * own view model.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.core.presentation.form.FormFragmentFactory
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.databinding.SnsExitSurveyBinding
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.common.SNSCore
import com.ixrevan.sns.internal.core.common.ViewUtils
import com.ixrevan.sns.internal.core.common.bindView
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.core.presentation.form.FormViewModelOwner
import com.ixrevan.sns.internal.core.presentation.widget.SNSStepState

internal class ExitSurveyFragment : BaseResultFragment<SnsExitSurveyBinding, ExitSurveyViewModel.State, ExitSurveyViewModel>(), FormViewModelOwner {

    /**
     * Scoped to this fragment through ownerProducer. The factory gets the fragment, the service
     * locator and the fragment arguments.
     */
    override val viewModel: ExitSurveyViewModel by viewModels(
        ownerProducer = { this }, factoryProducer = {
            ExitSurveyViewModelFactory(this, serviceLocator, arguments)
        }
    )

    override val poweredByText: TextView? by bindView(R.id.sns_powered)

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): SnsExitSurveyBinding {
        return SnsExitSurveyBinding.inflate(inflater, container, false)
    }

    /**
     * This fixed value is sent with every analytics call here and passed to
     * FormFragmentFactory.create when the form is built.
     */
    override val idDocSetType: String?
        get() = "TYPE_UNKNOWN"

    override val logTag: String get() {
        return "SNSExitSurveyFragment"
    }

    val btnContinue: TextView? by bindView(R.id.sns_continue)

    val btnSkip: TextView? by bindView(R.id.sns_skip)

    private val content: ViewGroup? by bindView(R.id.sns_content)

    /**
     * Returns null when the container view is not bound or no child is attached. showContent uses
     * this to avoid adding the form twice, and showSuccess uses it to find the form to remove.
     */
    fun findContentFragment(): Fragment? {
        val content = this.content ?: return null
        return childFragmentManager.findFragmentById(content.id)
    }

    val toolBar: SNSToolbarView? by bindView(R.id.sns_toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar?.setCloseButtonVisible(false)
        btnSkip?.setOnClickListener {
            onSkipClicked()
        }
        btnContinue?.run {
            // The button stays disabled until a Content state sets it from its enabled flag.
            isEnabled = false
            setOnClickListener {
                onContinueClicked()
            }
        }
        // Nothing is applied when there is no theme or no alignment metric. The same metric value
        // fills both alignment arguments for the two buttons.
        ThemeHelper.getTheme()?.let {
            ThemeHelper.getMetric(it, SNSMetricElement.SECTION_HEADER_ALIGNMENT)?.let { align ->
                ViewUtils.applyHeaderAlignment(
                    align.toInt(),
                    align.toInt(),
                    null,
                    null,
                    btnContinue,
                    btnSkip
                )
            }
        }
    }

    fun onSkipClicked() {
        analyticsDelegate.logControl(screen, idDocSetType, Control.SkipButton)
        viewModel.onEvent(ExitSurveyViewModel.Event.Skip)
    }

    fun onContinueClicked() {
        viewModel.onEvent(ExitSurveyViewModel.Event.Continue)
    }

    override val formViewModel: FormViewModel
        get() = viewModel

    override fun render(state: ExitSurveyViewModel.State, savedInstanceState: Bundle?) {
        // Any state other than Content or Success is ignored.
        when (state) {
            is ExitSurveyViewModel.State.Content -> {
                btnContinue?.run {
                    isEnabled = state.enabled
                }
                showContent(state.continueText, state.skipText)
            }
            is ExitSurveyViewModel.State.Success -> {
                // Continue is logged here rather than on click, so it is recorded only after the
                // view model reports success, with the reasons copied into a list.
                analyticsDelegate.logControl(
                    screen,
                    idDocSetType,
                    Control.ContinueButton,
                    mapOf(
                        "reasons" to state.reasons.toList()
                    )
                )
                showSuccess(state.successText)
            }
            else -> {}
        }
    }

    fun showContent(continueText: String, skipText: String) {
        val fragmentContainer = content ?: return
        // The survey form is already attached
        if (findContentFragment() != null) return
        // Because of the early return above, the labels are set only on the first attach. Later
        // Content states change only the enabled flag.
        btnContinue?.text = continueText
        btnSkip?.text = skipText
        // commitNow makes the fragment visible to findContentFragment at once, so a quick second
        // render returns early instead of replacing the form again. allowStateLoss lets this run
        // even after state has been saved.
        childFragmentManager.commitNow(allowStateLoss = true) {
            replace(fragmentContainer.id, FormFragmentFactory.create("ExitSurvey", idDocSetType), null)
        }
    }

    fun showSuccess(successText: String) {
        findContentFragment()?.let {
            // The removal is queued with commit, but the container's views are cleared directly
            // below.
            childFragmentManager.commit(allowStateLoss = false) {
                remove(it)
            }
        }

        btnContinue?.run {
            visibility = View.GONE
        }

        btnSkip?.run {
            visibility = View.GONE
        }

        // Both buttons are hidden even when the container is missing.
        val fragmentContainer = content ?: return
        ViewUtils.resetLayout(fragmentContainer)
        fragmentContainer.removeAllViews()
        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the whole container.
        val successLayout = LayoutInflater.from(requireContext()).inflate(R.layout.sns_exit_survey_success, fragmentContainer, true)
        val icon: SNSImageView? = successLayout.findViewById(R.id.sns_success_icon)
        icon?.run {
            // The icon comes from the SDK's icon handler and is given the SUCCESS step state.
            setImageDrawable(SNSCore.iconHandler.onResolveIcon(requireContext(), SNSIconHandler.SNSResultIcons.SUCCESS.imageName))
            setSNSStepState(SNSStepState.SUCCESS)
        }

        successLayout.findViewById<TextView?>(R.id.sns_success_title)?.run {
            ViewUtils.setText(this, successText)
        }
    }

    companion object {

        /**
         * No arguments are set, so the view model factory receives null arguments.
         */
        fun newInstance(): Fragment = ExitSurveyFragment()
    }
}
