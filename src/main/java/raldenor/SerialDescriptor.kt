/*
 * Aliases the library's descriptor type and hashes a descriptor from the same parts its equality
 * compares, mixing them with the usual multiply-by-31 steps.
 */
package raldenor

typealias SerialDescriptor = kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Mixes what equals compares: the serial name, the type parameters and the serial name and kind
 * of each element.
 */
internal fun SerialDescriptor.hashCodeImpl(typeParams: Array<SerialDescriptor>): Int {
    var result = serialName.hashCode()
    // contentHashCode hashes the array's elements, so arrays of equal descriptors give the same
    // value.
    result = 31 * result + typeParams.contentHashCode()
    for (index in 0 until elementsCount) {
        val element = getElementDescriptor(index)
        result = 31 * result + element.serialName.hashCode()
        result = 31 * result + element.kind.hashCode()
    }
    return result
}
