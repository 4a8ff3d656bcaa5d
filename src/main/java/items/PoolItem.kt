package items

/**
 * An instance that may be pushed into an object pool.
 */
interface PoolItem
