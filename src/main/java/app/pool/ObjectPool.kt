package app.pool

/**
 * LIFO stack: slots [0, size) hold released instances and slots from size upward are null.
 */
class ObjectPool {
    var size = 0

    // Pool mode: 0 requires every filled slot to hold an instance, 1 skips that check
    val mode: Int

    val pool: Array<Any?>

    /**
     * The no-arg pool has 256 slots and runs in mode 1, so acquire hands back whatever the top
     * slot holds.
     */
    constructor() {
        mode = 1
        pool = arrayOfNulls(256)
    }

    /**
     * A capacity of zero or less throws before the array is created.
     */
    constructor(capacity: Int) {
        mode = 0
        if (capacity <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        } else {
            this.pool = arrayOfNulls(capacity)
        }
    }

    /**
     * Returns the most recently released instance, or null when the pool is empty. The slot is
     * cleared so the pool keeps no reference.
     */
    fun acquire(): Any? {
        var res: Any? = null
        when (mode) {
            0 -> {
                if (size > 0) {
                    val lastIndex = size - 1
                    // A filled slot is never expected to be empty here
                    res = pool[lastIndex] as Any
                    pool[lastIndex] = null
                    size--
                }
            }
            else -> {
                if (size > 0) {
                    val lastIndex = size - 1
                    res = pool[lastIndex]
                    pool[lastIndex] = null
                    size--
                }
            }
        }
        return res
    }

    /**
     * When the pool is full the instance is dropped without notice, and duplicates are not
     * checked.
     */
    fun release(instance: Any) {
        if (size < pool.size) {
            pool[size] = instance
            size++
        }
    }

    /**
     * Puts the instance into the pool unless the pool is full.
     *
     * @param instance the instance to release
     * @return whether the instance was put in the pool
     * @throws IllegalStateException if the instance is already in the pool
     */
    fun releaseChecked(instance: Any): Boolean {
        // Identity scan over the filled slots. A duplicate throws even when the pool is full,
        // because this check runs before the capacity check.
        var alreadyPooled = false
        var idx = 0
        val count: Int = size
        while (idx < count) {
            if (pool[idx] === instance) {
                alreadyPooled = true
                break
            }
            ++idx
        }
        if (alreadyPooled) {
            throw IllegalStateException("Already in the pool!")
        } else if (size < pool.size) {
            pool[size++] = instance
            return true
        } else {
            return false
        }
    }
}
