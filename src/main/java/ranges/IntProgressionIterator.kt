/*
 * Yields first, first + step, and so on, and stops right after returning last, which stepping must
 * hit exactly. Example: first 1, last 7 and step 3 yield 1, 4, 7.
 */
package ranges

import collections.IntIterator

internal class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
    private var next: Int = if (hasNextValue) first else last

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasNextValue) throw kotlin.NoSuchElementException()
            hasNextValue = false
        }
        else {
            next += step
        }
        return value
    }
}
