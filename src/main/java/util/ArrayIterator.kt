/*
 * Array iterator that reads front to back; index is the next slot to read.
 */
package util

import java.util.NoSuchElementException

@PublishedApi
internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment means a failed next() leaves the iterator where it was.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
