/*
 * The three ways out of a photo preview, each a Parcelable with its own field order. Every case
 * carries the photo file, which may be null. Retake also records whether the photo came from the
 * gallery, and Confirm records the chosen rotation.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.core.common.parcelableCreator
import com.ixrevan.sns.internal.core.common.readFile
import com.ixrevan.sns.internal.core.common.writeFile
import java.io.File

/**
 * How the user left a photo preview.
 */
internal sealed class DocumentPreviewResult : Parcelable {

    override fun describeContents(): Int = 0

    data class Retake(val file: File?, val isFromGallery: Boolean) : DocumentPreviewResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFile(file)
            // The boolean travels as an int: 1 reads back as true, and any other value as false.
            dest.writeInt(if (isFromGallery) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = parcelableCreator { Retake(it.readFile(), it.readInt() == 1) }
        }
    }

    data class Cancel(val file: File?) : DocumentPreviewResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeFile(file)

        companion object {
            @JvmField
            val CREATOR = parcelableCreator { Cancel(it.readFile()) }
        }
    }

    data class Confirm(val file: File?, val rotation: Int?) : DocumentPreviewResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFile(file)
            // writeValue keeps a null rotation distinct from 0; the reader casts it back to Int?.
            dest.writeValue(rotation)
        }

        companion object {
            @JvmField
            val CREATOR = parcelableCreator { Confirm(it.readFile(), it.readValue(Int::class.java.classLoader) as Int?) }
        }
    }
}
