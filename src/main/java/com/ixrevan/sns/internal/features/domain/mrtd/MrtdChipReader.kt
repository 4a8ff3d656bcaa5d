package com.ixrevan.sns.internal.features.domain.mrtd

import android.nfc.Tag
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument

/**
 * Reads the chip of a document over an NFC tag. The chip and its protocol are a device.
 */
internal interface MrtdChipReader {

    /**
     * Returns the chip's data by name, reporting progress from 0 to 100 on the way; throws an
     * IOException (android.nfc.TagLostException when the tag is gone) when the read fails.
     */
    fun read(tag: Tag, document: MrtdDocument, onProgress: (Int) -> Unit): Map<String, String>
}
