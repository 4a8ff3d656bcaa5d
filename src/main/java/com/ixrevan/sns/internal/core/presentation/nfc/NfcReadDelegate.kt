/*
 * Binds an NfcReadController to the host activity's NFC adapter while the fragment is resumed. On
 * resume it collects the controller's reader-mode flow and turns reader mode on or off to match.
 * On pause it stops collecting and turns reader mode off. When reader mode is asked for but there
 * is no adapter, or the adapter is off, the controller hears that NFC is unavailable, which also
 * sets its flag to false. Tags go to the controller, then onAction runs.
 */
package com.ixrevan.sns.internal.core.presentation.nfc

import android.nfc.NfcAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.internal.core.common.collectIn
import kotlinx.coroutines.Job

/**
 * Switches NFC reader mode on the host activity on and off as the controller asks, while the
 * fragment is resumed. A found tag, or NFC that cannot be used, goes to the controller, and then
 * [onAction] runs on the main thread.
 */
internal class NfcReadDelegate(
    private val fragment: Fragment,
    private val controllerProvider: () -> NfcReadController,
    private val onAction: () -> Unit,
) : DefaultLifecycleObserver {

    private var job: Job? = null

    init {
        fragment.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        // A new collection on each resume; the job is kept so that onPause can cancel it.
        job = controllerProvider().readerModeEnabled.collectIn(fragment.lifecycleScope) { enabled ->
            if (enabled) enableReaderMode() else disableReaderMode()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        job?.cancel()
        // Turned off even while the flow still says true, so reader mode does not stay on after
        // pause.
        disableReaderMode()
    }

    private fun enableReaderMode() {
        val activity = fragment.activity ?: return
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        if (adapter == null || !adapter.isEnabled) {
            controllerProvider().onNfcUnavailable()
            onAction()
            return
        }
        adapter.enableReaderMode(activity, { tag ->
            controllerProvider().onTagDiscovered(tag)
            // The reader callback runs off the main thread, so onAction is posted to the main
            // thread.
            activity.runOnUiThread(onAction)
        }, READER_FLAGS, null)
    }

    private fun disableReaderMode() {
        val activity = fragment.activity ?: return
        NfcAdapter.getDefaultAdapter(activity)?.disableReaderMode(activity)
    }

    private companion object {
        const val READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
    }
}
