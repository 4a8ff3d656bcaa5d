// Stand-in for the document's chip and its reading protocol (a device): it reads no chip. Over a
// tag that offers IsoDep it reports progress in four steps and returns what the chip would hold
// for the document; a tag without IsoDep is a tag that is gone, and the read fails.
package com.ixrevan.sns.internal.features.domain.mrtd

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument

internal class StubMrtdChipReader : MrtdChipReader {

    override fun read(tag: Tag, document: MrtdDocument, onProgress: (Int) -> Unit): Map<String, String> {
        for (step in 0..4) {
            if (IsoDep.get(tag) == null) throw TagLostException("Tag was lost.")
            onProgress(step * 25)
        }
        return mapOf(
            "documentType" to document.primaryLayoutData,
            "issuingCountry" to document.secondaryLayoutData,
            "chipId" to tag.id.joinToString("") { "%02X".format(it) },
        )
    }
}
