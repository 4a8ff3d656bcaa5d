/*
 * Checks ObjectPool's last-in-first-out handout and its refusals, and that SynchronizedObjectPool
 * keeps every release from two writers.
 */
package pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class ObjectPoolTest {

    @Test
    fun handsBackTheLastReleasedInstanceFirst() {
        val pool = ObjectPool<StringBuilder>(2)
        val first = StringBuilder("a")
        val second = StringBuilder("b")
        assertTrue(pool.release(first))
        assertTrue(pool.release(second))
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        // Once both instances are taken the pool is empty, and acquire gives null.
        assertNull(pool.acquire())
    }

    @Test
    fun refusesAPooledInstanceAndKeepsNothingWhenFull() {
        val pool = ObjectPool<StringBuilder>(1)
        val item = StringBuilder()
        pool.release(item)
        // Releasing an instance the pool already holds throws. A new instance released into the
        // full pool of capacity 1 returns false and is dropped, so item is still the only one
        // held.
        assertThrows(IllegalStateException::class.java) { pool.release(item) }
        assertFalse(pool.release(StringBuilder()))
        assertSame(item, pool.acquire())
        assertThrows(IllegalArgumentException::class.java) { ObjectPool<Any>(0) }
    }

    @Test
    fun synchronizedPoolLosesNothingUnderTwoThreads() {
        // Capacity 2000 equals the two threads' 1000 releases each, so no release is refused, and
        // any lost update shows as a size below 2000.
        val pool = SynchronizedObjectPool<Any>(2000)
        val start = CountDownLatch(1)
        val workers = List(2) {
            thread {
                // Both threads wait on the latch so that their releases overlap.
                start.await()
                repeat(1000) { pool.release(Any()) }
            }
        }
        start.countDown()
        workers.forEach { it.join() }
        assertEquals(2000, pool.size)
        var acquired = 0
        while (pool.acquire() != null) acquired++
        assertEquals(2000, acquired)
    }
}
