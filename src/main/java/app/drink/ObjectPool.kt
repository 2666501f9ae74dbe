/*
 * Keeps reusable objects in a fixed-size array used as a stack. Slots 0 to size−1 hold the pooled
 * items, acquire pops the top one and the release methods push.
 */
package app.drink

open class ObjectPool {
    val pool: Array<Any?>
    var size: Int = 0

    constructor(maxSize: Int) {
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        pool = arrayOfNulls(maxSize)
    }

    constructor() {
        pool = arrayOfNulls(256)
    }

    fun acquire(): Any? {
        if (size > 0) {
            // Taking the last slot makes the pool last-in first-out. Nulling the slot drops the
            // pool's reference to the instance.
            val index = --size
            val instance = pool[index]
            pool[index] = null
            return instance
        }
        return null
    }

    fun release(instance: PoolItem) {
        // When the pool is full, the instance is dropped without notice.
        if (size < pool.size) {
            pool[size] = instance
            size++
        }
    }

    /**
     * A linear identity scan rejects duplicates. The method returns false when the pool is full.
     */
    fun releaseChecked(instance: Any): Boolean {
        var i = 0
        while (i < size) {
            if (pool[i] === instance) throw java.lang.IllegalStateException("Already in the pool!")
            i++
        }

        var result = false
        if (size < pool.size) {
            pool[size] = instance
            size++
            result = true
        }

        return result
    }
}
