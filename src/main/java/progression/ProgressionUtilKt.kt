package progression

/**
 * For a non-empty progression, moves end back to the last value reachable from start; e.g. start
 * 0, end 10, step 3 gives 9.
 */
internal fun progressionLast(start: Int, end: Int, step: Int): Int = when {
    step > 0 -> if (start >= end) end else end - diffModulo(end, start, step)
    step < 0 -> if (start <= end) end else end + diffModulo(start, end, -step)
    else -> throw kotlin.IllegalArgumentException("Step is zero.")
}

/**
 * (a - b) mod step
 * It guarantees to be non-negative and less than [step]
 */
private fun diffModulo(a: Int, b: Int, step: Int): Int = mod(mod(a, step) - mod(b, step), step)

/**
 * (value) mod step
 * It makes it to be non-negative
 */
private fun mod(value: Int, step: Int): Int {
    val mod = value % step
    if (mod < 0) {
        return mod + step
    }
    return mod
}
