/*
 * A photo handed to the preview, together with how it was taken and how its quality check went,
 * parcelled field by field in constructor order.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.core.common.parcelableCreator
import com.ixrevan.sns.internal.core.common.readFile
import com.ixrevan.sns.internal.core.common.writeFile
import java.io.File

/**
 * A photo to preview: its file, the rotation it was taken with, where it came from and how its
 * quality check went.
 */
internal data class PhotoPreviewWithQuality(
    val file: File?,
    val rotation: Int?,
    val isFromGallery: Boolean,
    val qualityCheckResult: QualityCheckResult,
) : Parcelable {

    enum class QualityCheckResult {
        OK,
        LOW_QUALITY,
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFile(file)
        // writeValue lets a null rotation survive the round trip.
        dest.writeValue(rotation)
        dest.writeInt(if (isFromGallery) 1 else 0)
        // The result goes by enum name; valueOf throws on a name that is not a QualityCheckResult.
        dest.writeString(qualityCheckResult.name)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator {
            PhotoPreviewWithQuality(
                it.readFile(),
                it.readValue(Int::class.java.classLoader) as Int?,
                it.readInt() == 1,
                QualityCheckResult.valueOf(it.readString()!!),
            )
        }
    }
}
