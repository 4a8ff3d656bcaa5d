/*
 * Declares a name-set view of a descriptor, plus a helper that turns an optional descriptor list
 * into an array that is never null.
 */
package serialinternal

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * A descriptor that keeps the set of its element names.
 */
interface NamesCache {
    val serialNames: Set<String>
}

/**
 * Copies [list] into an array; a null or empty list gives an empty array.
 */
fun compactArray(list: List<SerialDescriptor>?): Array<SerialDescriptor> =
    if (list.isNullOrEmpty()) emptyArray() else list.toTypedArray()
