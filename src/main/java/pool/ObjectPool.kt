/*
 * Holds up to maxSize released instances in a fixed array used as a stack, with size counting the
 * filled slots from index 0. release pushes onto the top unless the array is full, returning false
 * in that case. acquire pops the most recently released instance, or returns null when the pool is
 * empty.
 */
package pool

import items.PoolItem

open class ObjectPool<T : Any> @JvmOverloads constructor(
    maxSize: Int = 256
) : Pool<T> {

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
    }

    val elements = arrayOfNulls<Any>(maxSize)
    var size = 0

    fun pushUnchecked(instance: PoolItem) {
        if (size < elements.size) {
            elements[size++] = instance
        }
    }

    override fun release(instance: T): Boolean {
        check(!elements.any { it === instance }) { "Already in the pool!" }

        return if (size < elements.size) {
            elements[size++] = instance
            true
        } else {
            false
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (size > 0) {
            val lastElementIndex = size - 1
            val lastElement = elements[lastElementIndex]

            elements[lastElementIndex] = null
            size--

            lastElement as T
        } else {
            null
        }
    }
}
