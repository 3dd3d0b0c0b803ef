package ranges

import collections.IntIterator
import progression.progressionLast

/**
 * Int values from [first] to [last] in steps of [step]; last is the final value actually reached,
 * so 0, 10 with step 3 gives 0, 3, 6, 9.
 */
public open class IntProgression internal constructor(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    public val first: Int = start

    public val last: Int = progressionLast(start, endInclusive, step)

    public val step: Int = step

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /** Empty when first is already past last in the step's direction. */
    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    public companion object {
        /** The progression from [rangeStart] towards [rangeEnd], both bounds included where reached. */
        public fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)
    }
}
