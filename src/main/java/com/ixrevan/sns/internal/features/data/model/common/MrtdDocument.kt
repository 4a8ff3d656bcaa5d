/*
 * Chip documents and how they pass through a Parcel. The sealed base writes every field in a fixed
 * order: the inner document, the instruction type by enum name, then the primary and secondary
 * layout strings. Its companion's read takes them back in the same order and hands them to a
 * constructor reference, so both subclasses share one format and differ only in their type.
 * Changing the write order or adding a field means changing read to match.
 */
package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.core.common.parcelableCreator

/**
 * Where the chip of a document sits, which picks the instruction shown before reading.
 */
internal enum class MRTDInstructionType {
    ECard,
    EPassportFrontCoverOutside,
    EPassportFrontCoverInside,
}

/**
 * A document with a chip (machine readable travel document). [primaryLayoutData] is its document
 * type and [secondaryLayoutData] its country, as the layout shows them.
 */
internal sealed class MrtdDocument : Parcelable {
    abstract val idDocument: Document
    abstract val instructionType: MRTDInstructionType
    abstract val primaryLayoutData: String
    abstract val secondaryLayoutData: String

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        idDocument.writeToParcel(dest, flags)
        // Written by name, so read uses valueOf; renaming an enum constant makes earlier parcels
        // throw IllegalArgumentException.
        dest.writeString(instructionType.name)
        dest.writeString(primaryLayoutData)
        dest.writeString(secondaryLayoutData)
    }

    internal companion object {
        fun <T> read(parcel: Parcel, create: (Document, MRTDInstructionType, String, String) -> T): T = create(
            Document.CREATOR.createFromParcel(parcel),
            MRTDInstructionType.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
        )
    }
}

/**
 * A document whose chip is read with the basic reader.
 */
internal data class BasicMrtdDocument(
    override val idDocument: Document,
    override val instructionType: MRTDInstructionType,
    override val primaryLayoutData: String,
    override val secondaryLayoutData: String,
) : MrtdDocument() {
    /**
     * ::BasicMrtdDocument fits read's create because its parameters come in the same order.
     */
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { read(it, ::BasicMrtdDocument) }
    }
}

/**
 * A document whose chip is read with the Kinegram reader.
 */
internal data class KinegramMrtdDocument(
    override val idDocument: Document,
    override val instructionType: MRTDInstructionType,
    override val primaryLayoutData: String,
    override val secondaryLayoutData: String,
) : MrtdDocument() {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { read(it, ::KinegramMrtdDocument) }
    }
}
