/*
 * Parcel and Bundle helpers; writeFile and readFile must be called in matching order, as each
 * handles one string.
 */
package com.ixrevan.sns.internal.core.common

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * A Parcelable.Creator that reads an instance with [read].
 */
internal inline fun <reified T> parcelableCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = read(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

internal fun Parcel.writeFile(file: File?) = writeString(file?.path)

/**
 * A null path written by writeFile reads back as a null File.
 */
internal fun Parcel.readFile(): File? = readString()?.let(::File)

internal fun <T : Parcelable> Bundle.getParcelableCompat(key: String, clazz: Class<T>, defaultValue: T?): T? {
    // API 33 and later use the typed lookup; defaultValue stands in when the key is absent or
    // holds null.
    val value = if (Build.VERSION.SDK_INT >= 33) getParcelable(key, clazz) else @Suppress("DEPRECATION") getParcelable(key)
    return value ?: defaultValue
}
