/*
 * Exposes an enum's entries array as a read-only, serializable List, using each constant's ordinal
 * as its index so lookups need no scan.
 */
package util.enums

import java.io.Serializable

class EnumEntriesList<T : Enum<T>>(val entries: Array<T>) : AbstractList<T>(), Serializable {
    override val size: Int
        get() = entries.size
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) == element
    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }
    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // The ordinal counts only if the array holds that same constant at that position;
        // otherwise the element is treated as absent.
        if (entries.getOrNull(ordinal) == element) return ordinal
        return -1
    }
    /**
     * Reuses the ordinal lookup, so it returns the same position as indexOf.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
