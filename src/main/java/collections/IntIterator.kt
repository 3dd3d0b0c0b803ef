package collections

/**
 * An iterator over a sequence of Int values that hands them out unboxed through [nextInt].
 */
public abstract class IntIterator : Iterator<Int> {
    final override fun next(): Int = nextInt()

    /** Returns the next value in the sequence without boxing it. */
    public abstract fun nextInt(): Int
}
