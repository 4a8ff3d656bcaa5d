/*
 * A sheet fragment that renders a document view model's states into one layout. Once the view
 * exists, the close button is routed to onClose and the primary button to onPreparationContinue.
 * States are collected for the view's lifetime. Preparation shows its text and button, Content
 * shows the title and message with the button hidden, and Loading clears the texts.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.internal.core.ServiceLocator
import com.ixrevan.sns.internal.core.analytics.Analytics
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.leaveScreen
import kotlinx.coroutines.launch

/**
 * A sheet over a document view model's states: its preparation with a button to go on, then the
 * document. Its close button calls [onClose].
 */
internal abstract class WarningSheet<VM : SNSPreviewPhotoDocumentViewModel> : Fragment() {

    abstract val screen: Screen

    abstract val viewModel: VM

    abstract fun getIdDocSetType(): String

    /**
     * Built lazily on first use, because requireContext throws before the fragment is attached.
     */
    val serviceLocator: ServiceLocator by lazy { ServiceLocator(requireContext().applicationContext) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sns_warning_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<SNSToolbarView>(R.id.sns_toolbar).setOnCloseButtonClickListener { onClose() }
        val title = view.requireViewById<TextView>(R.id.sns_title)
        val message = view.requireViewById<TextView>(R.id.sns_message)
        val button = view.requireViewById<Button>(R.id.sns_primary_button)
        button.setOnClickListener { viewModel.onPreparationContinue() }
        // Tracked only on a fresh open, so a view recreated from saved state is not counted twice.
        if (savedInstanceState == null) {
            Analytics.get().create(screen, getIdDocSetType()).screenOpened().withDefaults().build().track()
        }
        // Tied to the view's lifecycle, so collection stops with the view and never writes to
        // destroyed views.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.states.collect { state ->
                title.text = (state as? SNSPreviewPhotoDocumentViewModel.ViewState.Content)?.title
                message.text = when (state) {
                    is SNSPreviewPhotoDocumentViewModel.ViewState.Preparation -> state.text
                    is SNSPreviewPhotoDocumentViewModel.ViewState.Content -> state.message
                    else -> null
                }
                button.text = (state as? SNSPreviewPhotoDocumentViewModel.ViewState.Preparation)?.buttonText
                // Hidden in every state except Preparation, the only state with a button text.
                button.isVisible = state is SNSPreviewPhotoDocumentViewModel.ViewState.Preparation
            }
        }
    }

    /**
     * Does nothing by default; a subclass decides, for example by calling finish.
     */
    open fun onClose() {}

    /**
     * Leaves the screen.
     */
    fun finish() {
        leaveScreen()
    }
}
