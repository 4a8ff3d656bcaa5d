/*
 * Shared state between an NFC step and NfcReadDelegate. The step turns reader mode on or off, and
 * the delegate reports found tags and an unusable adapter back. readerModeEnabled is a state flow
 * that the delegate collects. The tag and the availability flag are volatile because a tag arrives
 * off the main thread.
 */
package com.ixrevan.sns.internal.core.presentation.nfc

import android.nfc.Tag
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What an NFC step asks of the device (reader mode on or off) and what the device gave back: the
 * last tag found, or that NFC cannot be used.
 */
internal class NfcReadController {

    private val readerMode = MutableStateFlow(false)

    val readerModeEnabled: StateFlow<Boolean> = readerMode

    @Volatile
    private var tag: Tag? = null

    @Volatile
    var isAvailable: Boolean = true
        private set

    fun setReaderMode(enabled: Boolean) {
        // Turning reader mode on again clears an earlier unavailability, so a retry tries the
        // adapter afresh.
        if (enabled) isAvailable = true
        readerMode.value = enabled
    }

    fun onTagDiscovered(tag: Tag) {
        this.tag = tag
    }

    fun onNfcUnavailable() {
        isAvailable = false
        readerMode.value = false
    }

    /**
     * Returns the last tag found, once.
     */
    fun takeTag(): Tag? = tag.also { tag = null }
}
