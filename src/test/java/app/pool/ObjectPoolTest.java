/*
 * Pins ObjectPool's contract. acquire returns the most recently released object, or null when the
 * pool is empty. release silently drops objects beyond capacity, releaseChecked reports or rejects
 * them, and a capacity of 0 is refused.
 */
package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {
    @Test
    public void acquireReturnsLastReleasedAndReleaseDropsWhenFull() {
        ObjectPool pool = new ObjectPool(2);
        assertNull(pool.acquire());
        Object a = new Object();
        Object b = new Object();
        Object c = new Object();
        pool.release(a);
        pool.release(b);
        // With capacity 2, a and b fill the pool, so c is dropped. Acquiring then yields b, then
        // a, then null.
        pool.release(c);
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void releaseCheckedRefusesDuplicatesAndAnswersFalseWhenFull() {
        ObjectPool pool = new ObjectPool(1);
        Object a = new Object();
        assertTrue(pool.releaseChecked(a));
        assertThrows(IllegalStateException.class, () -> pool.releaseChecked(a));
        // The pool of one already holds a, so a new object is turned away with false rather than
        // an exception. Only a repeat of a held object throws.
        assertFalse(pool.releaseChecked(new Object()));
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
    }
}
