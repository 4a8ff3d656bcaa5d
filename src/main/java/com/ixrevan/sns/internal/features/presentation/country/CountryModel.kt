/*
 * A country's code and name, parcelled as two strings in that order. Reading them back asserts
 * that both are non-null.
 */
package com.ixrevan.sns.internal.features.presentation.country

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.core.common.parcelableCreator

/**
 * A country as a row shows it and the search matches it.
 */
internal data class CountryModel(val code: String, val name: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { CountryModel(it.readString()!!, it.readString()!!) }
    }
}
