/*
 * A document reduced to its type string and parcelled as that one string. Reading it back asserts
 * the string is non-null, so a parcel without it throws.
 */
package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.core.common.parcelableCreator

/**
 * The type of a document, such as PASSPORT or UTILITY_BILL.
 */
internal data class DocumentType(val value: String)

/**
 * A document the applicant provides.
 */
internal data class Document(val type: DocumentType) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(type.value)

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { Document(DocumentType(it.readString()!!)) }
    }
}
