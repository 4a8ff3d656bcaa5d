/*
 * Runs the chip reading flow behind the screen. Start shows the hint and switches reader mode on,
 * and a tag delivered through handleAction is read off the main thread. The outcome goes to the
 * read controller and becomes a success or error layout. Reader mode is switched off when a read
 * ends, is cancelled or is skipped.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.nfc.Tag
import android.nfc.TagLostException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.internal.core.presentation.common.StateSource
import com.ixrevan.sns.internal.core.presentation.nfc.NfcReadController
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdChipReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Reads the chip of [document]: Start switches NFC reader mode on, a found tag is read, and the
 * read ends in success or an error. A lost tag can be read again; NFC that cannot be used is an
 * error for the host app, which gets the document.
 */
internal class MrtdReadViewModel(
    private val document: MrtdDocument,
    private val strings: DynamicRepository,
    private val chipReader: MrtdChipReader,
) : ViewModel(), StateSource<MrtdReadViewModel.State> {

    /**
     * The screen itself renders nothing: the controllers drive it.
     */
    sealed class State

    sealed class Action {
        object NfcAction : Action()
    }

    /**
     * The screen has no state of its own, so this flow completes without emitting.
     */
    override val states: Flow<State> = emptyFlow()

    val nfcReadController = NfcReadController()

    val readController = MrtdReadController()

    /**
     * Declared before layoutController because that object reads it while the view model is
     * constructed.
     */
    private val layoutState = MutableStateFlow<MrtdLayoutController.State>(intro())

    /**
     * The running read, kept so Cancel can stop it and so a second tag is ignored while it runs.
     */
    private var readJob: Job? = null

    val layoutController: MrtdLayoutController = object : MrtdLayoutController {
        override val states: Flow<MrtdLayoutController.State> = layoutState

        override fun onStart() = startReading()

        override fun onSkip() {
            nfcReadController.setReaderMode(false)
            readController.complete(MrtdReadController.Result.Skipped)
        }

        override fun onCancel() {
            // Cancelling the job stops the coroutine before it sets its own outcome, so the intro
            // set below stays.
            readJob?.cancel()
            nfcReadController.setReaderMode(false)
            layoutState.value = intro()
        }

        override fun onRetry() = startReading()
    }

    fun handleAction(action: Action) {
        when (action) {
            // Unavailable NFC gives an error that carries the document, which leaves the next step
            // to the host app.
            Action.NfcAction -> if (!nfcReadController.isAvailable) {
                layoutState.value = error(document)
            } else {
                nfcReadController.takeTag()?.let(::read)
            }
        }
    }

    private fun startReading() {
        layoutState.value = MrtdLayoutController.State.ReadingHint(strings.getString("sns_mrtd_reading_hint"))
        nfcReadController.setReaderMode(true)
    }

    private fun read(tag: Tag) {
        // A tag that arrives while a read is active is dropped instead of starting a parallel
        // read.
        if (readJob?.isActive == true) return
        readJob = viewModelScope.launch {
            val next = try {
                val data = withContext(Dispatchers.IO) {
                    // Progress callbacks run on the IO thread and set the state flow directly.
                    chipReader.read(tag, document) { layoutState.value = progress(it) }
                }
                readController.complete(MrtdReadController.Result.Read(data))
                MrtdLayoutController.State.Success
            } catch (e: TagLostException) {
                error(null)
            } catch (e: IOException) {
                error(document)
            }
            // Reached after success or either caught error, so reader mode is off before the final
            // state is shown.
            nfcReadController.setReaderMode(false)
            layoutState.value = next
        }
    }

    private fun intro() = MrtdLayoutController.State.Intro(
        strings.getString("sns_mrtd_action_start"),
        strings.getString("sns_mrtd_action_skip"),
    )

    private fun progress(percent: Int) = MrtdLayoutController.State.ReadingProgress(
        strings.getString("sns_mrtd_reading_progress")?.replace("{progress}", percent.toString())
    )

    private fun error(document: MrtdDocument?) = MrtdLayoutController.State.Error(
        strings.getString("sns_mrtd_action_retry"),
        strings.getString("sns_mrtd_action_skip"),
        document,
    )
}
