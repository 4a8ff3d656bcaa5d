/*
 * Delegates every descriptor query to original except serialName, nullability, equality, hashing
 * and toString. Two instances are equal only when both original and kClass match. For example, an
 * original named List with Int::class is named List<Int>.
 */
package raldenor

import kotlin.reflect.KClass

/**
 * Wraps [original] and names it after the simple name of [kClass].
 */
class ContextDescriptor(
    val original: GeneratedSerialDescriptor,
    val kClass: KClass<*>,
) : SerialDescriptor by original {

    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"

    override val isNullable: Boolean get() = false

    override fun equals(other: Any?): Boolean {
        return other is ContextDescriptor &&
            original == other.original &&
            other.kClass == kClass
    }

    override fun hashCode(): Int {
        return 31 * kClass.hashCode() + serialName.hashCode()
    }

    override fun toString(): String {
        return "ContextDescriptor(kClass: $kClass, original: $original)"
    }
}
