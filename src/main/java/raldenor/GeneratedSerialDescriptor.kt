/*
 * Copies the builder's element lists into arrays at construction, so lookups by index are array
 * reads and lookups by name go through the indices map. getElementIndex returns
 * CompositeDecoder.UNKNOWN_NAME for a name it does not know. Equality compares serialName, the
 * type parameter descriptors, the element count, and each element descriptor's serialName and
 * kind, but not element names or annotations.
 */
package raldenor

import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.CompositeDecoder

import serialinternal.NamesCache
import serialinternal.compactArray

/**
 * Serial descriptor built from the elements collected by a [SerialDescriptorBuilder].
 */
class GeneratedSerialDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: SerialDescriptorBuilder
) : SerialDescriptor, NamesCache {

    override val annotations: List<Annotation> = builder.annotations

    /**
     * Backs serialNames and holds one entry per distinct element name.
     */
    val uniqueNames: HashSet<String> = builder.elementNames.toHashSet()
    val elementNames: Array<String> = builder.elementNames.toTypedArray()
    val elementDescriptors: Array<SerialDescriptor> = compactArray(builder.elementDescriptors)
    val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()
    val elementOptional: BooleanArray = builder.elementOptional.toBooleanArray()
    /**
     * Maps each name to its position, so names [a, b] give {a=0, b=1}; if a name were repeated,
     * associate would keep its last index.
     */
    val indices: Map<String, Int> = elementNames.withIndex().associate { it.value to it.index }
    val typeParameterDescriptors: Array<SerialDescriptor> = compactArray(typeParameters)

    /**
     * Computed on the first hashCode call and then reused; every field is a val, so the cached
     * value stays valid.
     */
    private val hashCodeLazy by lazy { hashCodeImpl(typeParameterDescriptors) }

    override val serialNames: Set<String>
        get() = uniqueNames

    override val isNullable: Boolean get() = false

    override fun getElementIndex(name: String): Int = indices[name] ?: CompositeDecoder.UNKNOWN_NAME

    override fun getElementName(index: Int): String = elementNames[index]

    override val isInline: Boolean get() = false

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean {
        return elementOptional[index]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneratedSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false

        // Element descriptors are compared only by serialName and kind, so two element descriptors
        // that differ just in their own elements still count as equal.
        for (index in 0 until elementsCount) {
            if (elementDescriptors[index].serialName != other.getElementDescriptor(index).serialName ||
                elementDescriptors[index].kind != other.getElementDescriptor(index).kind
            ) return false
        }

        return true
    }

    override fun hashCode(): Int {
        return hashCodeLazy
    }

    override fun toString(): String {
        // Renders each element name with its descriptor's serialName, as in Point(x: Int, y: Int).
        return (0 until elementsCount).joinToString(", ", "$serialName(", ")") { i -> getElementName(i) + ": " + getElementDescriptor(i).serialName }
    }
}
