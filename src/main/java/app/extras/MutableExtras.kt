/*
 * Extras whose map starts as a copy of another Extras' entries. Lookups read that map directly.
 */
package app.extras

class MutableExtras : Extras {

    constructor(initialExtras: Extras) {
        map.putAll(initialExtras.map)
    }

    constructor(size: Int) : this(EmptyExtras.instance)

    override operator fun get(key: ExtrasKeys): Any? {
        return map[key]
    }
}
