/*
 * Builders for ranges and progressions, plus clamping helpers for Int. until turns an exclusive
 * end into an inclusive one by subtracting 1, so 3 until 6 is 3..5.
 */
package ranges

public infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Example: 12.coerceIn(0, 10) gives 10, while the bounds 5 and 2 throw because no value fits
 * between them.
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw kotlin.IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

public fun minOf(a: Int, b: Int): Int {
    return if (a > b) b else a
}

public fun maxOf(a: Int, b: Int): Int {
    return if (a < b) b else a
}
