/*
 * Copies a collection into an array by walking its iterator, and copes with a size() that
 * disagrees with what the iterator yields. The array starts at the reported size, grows by about
 * half while elements remain, and is trimmed with Arrays.copyOf when fewer arrive. The first
 * function returns a new Object array, or one shared empty array for empty input. The second
 * reuses the caller's array when it is large enough, and otherwise makes a new array of the
 * caller's array's component type.
 */
package util

private val emptyArray = arrayOfNulls<Any>(0)
@PublishedApi
internal fun copyToArrayImpl(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0)
        return emptyArray
    val iterator = collection.iterator()
    if (!iterator.hasNext())
        return emptyArray
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        // Example: size is 4 but the iterator yields 5. After 4 writes, index is 4 and newSize is
        // (4*3+1)>>>1 = 6. The 5th element lands at index 4, and the array is then trimmed to 5.
        if (index >= result.size) {
            // check if there are more elements expecting
            if (iterator.hasNext()) {
                // some elements are missed -> expand the array
                var newSize = (index * 3 + 1).ushr(1)
                // ushr reads the product as unsigned, so growth stays exact until 3*index+1 passes
                // 2^32. Past that point newSize drops to index or below, and the array is capped
                // at Int.MAX_VALUE - 2.
                if (newSize <= index) { // overflow
                    if (index >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                @Suppress("PLATFORM_ARRAY_COPY")
                result = java.util.Arrays.copyOf<Any?>(result, newSize)
            } else
                return result
        } else {
            if (!iterator.hasNext()) {
                // fill not all, allocate exact
                @Suppress("PLATFORM_ARRAY_COPY")
                return java.util.Arrays.copyOf<Any?>(result, index)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T> copyToArrayImpl(collection: Collection<*>, array: Array<T>?): Array<T> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty())
            // For an empty collection, index 0 is set to null to mark where the data ends; a
            // zero-length array is returned unchanged.
            array[0] = null as T
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty())
            array[0] = null as T
        return array
    }
    var result = when {
        size <= array.size -> array
        else -> java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
    }
    var index = 0
    while (true) {
        result[index++] = iterator.next() as T
        if (index >= result.size) {
            // check if there are more elements expecting
            if (iterator.hasNext()) {
                // some elements are missed -> expand the array
                var newSize = (index * 3 + 1).ushr(1)
                if (newSize <= index) { // overflow
                    if (index >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                @Suppress("PLATFORM_ARRAY_COPY")
                result = java.util.Arrays.copyOf(result, newSize)
            } else
                return result
        } else {
            if (!iterator.hasNext()) {
                // fill not all, check if null marker required, and allocate exact
                if (result === array) {
                    array[index] = null as T
                    return array
                } else
                    @Suppress("PLATFORM_ARRAY_COPY")
                    return java.util.Arrays.copyOf(result, index)
            }
        }
    }
}
