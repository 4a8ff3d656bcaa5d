package pool

/**
 * A store of reusable instances.
 */
interface Pool<T : Any> {

    /**
     * Returns a pooled instance, or null when the pool is empty.
     */
    fun acquire(): T?

    /**
     * Returns [instance] to the pool; false when the pool keeps nothing.
     */
    fun release(instance: T): Boolean
}
