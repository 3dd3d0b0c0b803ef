/*
 * Views a Sequence as an Iterable that calls iterator() anew for each loop.
 */
package sequences

public fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return Iterable { this.iterator() }
}
