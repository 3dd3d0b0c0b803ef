/*
 * JUnit 4 tests pin down the library's helpers for ranges, progressions, array copying, array
 * iteration, sequences, Java class lookup and lambda text. Each test feeds small literal inputs to
 * one helper and asserts exact results, including the errors it raises. Two private helper types
 * feed the tests. Sized reports a size that need not match what its iterator yields, which checks
 * that the copy helpers go by the iterator. K wraps a raw Java class as a KClass. Every test
 * builds its own inputs and shares no state, so the tests can run in any order.
 */
package library

import functions.Function1
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import reflect.javaObjectType
import reflection.KClass
import ranges.IntProgression
import ranges.IntRange
import ranges.coerceIn
import ranges.downTo
import ranges.maxOf
import ranges.minOf
import ranges.until
import sequences.Sequence
import sequences.asIterable
import util.ClassBasedDeclarationContainer
import util.Lambda
import util.copyToArrayImpl
import util.iterator

class LibraryTest {
    /** A collection whose size is only a hint: its iterator yields [items]. */
    private class Sized(override val size: Int, val items: List<String>) : AbstractCollection<String>() {
        override fun iterator() = items.iterator()
    }

    /**
     * Implementing ClassBasedDeclarationContainer as well gives this KClass a jClass.
     * javaObjectTypeOfOtherClasses expects a KClass that lacks it to make javaObjectType throw
     * ClassCastException.
     */
    private class K<T : Any>(override val jClass: Class<*>) : KClass<T>, ClassBasedDeclarationContainer

    // L1
    @Test fun rangesAndProgressions() {
        // "0 until 3" leaves out 3 and yields 0, 1, 2. "3 downTo 1" keeps both ends and yields 3,
        // 2, 1. Together they give the six values checked below.
        val seen = mutableListOf<Int>()
        for (i in 0 until 3) seen += i
        for (i in 3 downTo 1) seen += i
        assertEquals(listOf(0, 1, 2, 3, 2, 1), seen)
        // coerceIn clamps to the bounds: 7, above the maximum 5, becomes 5, and -2, below the
        // minimum 0, becomes 0.
        assertEquals(5, 7.coerceIn(0, 5))
        assertEquals(0, (-2).coerceIn(0, 5))
        assertEquals(2, minOf(2, 9))
        assertEquals(9, maxOf(2, 9))
    }

    // L2
    @Test fun copyToArrayBothForms() {
        assertArrayEquals(arrayOf<Any?>("a", "b"), copyToArrayImpl(listOf("a", "b")))
        // The empty String array cannot hold two elements, so a new array is returned, and it
        // takes the target's component type String rather than Object.
        val out = copyToArrayImpl(listOf("a", "b"), arrayOf<String>())
        assertArrayEquals(arrayOf("a", "b"), out)
        assertEquals(String::class.java, out.javaClass.componentType)
    }

    // L3
    @Test fun arrayIterator() {
        assertEquals(listOf("x", "y"), iterator(arrayOf("x", "y")).asSequence().toList())
    }

    // L4
    @Test fun sequenceAsIterable() {
        // passes counts calls to iterator(). Its final value of 2 shows that each pass of
        // asIterable asks the sequence for a fresh iterator instead of keeping the first pass's
        // elements.
        var passes = 0
        val seq = object : Sequence<Int> {
            override fun iterator(): Iterator<Int> { passes++; return listOf(1, 2).iterator() }
        }
        val it = seq.asIterable()
        assertEquals(listOf(1, 2), it.toList())
        assertEquals(listOf(1, 2), it.toList())
        assertEquals(2, passes)
    }

    // L5
    @Test fun javaObjectTypeOfPrimitiveInt() {
        // Integer.TYPE is the primitive int class, and javaObjectType maps it to the boxed
        // java.lang.Integer.
        assertEquals(Integer::class.java, K<Int>(Integer.TYPE).javaObjectType)
    }

    // L6
    @Test fun lambdaToString() {
        // The arity 1 matches Function1. The expected text names the interface with boxed Java
        // type names, so Int shows as java.lang.Integer.
        val f = object : Lambda<String>(1), Function1<Int, String> {}
        assertEquals("Function1<java.lang.Integer, java.lang.String>", f.toString())
    }

    @Test fun emptyRangesAreEqualWithHashMinusOne() {
        // A range whose start is above its end is empty: IntRange(5, 1) and 3 until 3, which is
        // 3..2, both equal EMPTY. "0 until Int.MIN_VALUE" must be the very EMPTY instance, and an
        // empty range must hash to -1.
        assertEquals(IntRange.EMPTY, IntRange(5, 1))
        assertEquals(IntRange(5, 1), 3 until 3)
        assertSame(IntRange.EMPTY, 0 until Int.MIN_VALUE)
        assertEquals(-1, (3 until 3).hashCode())
        // Non-empty ranges compare by their bounds, so a different end makes them unequal.
        assertFalse(IntRange(0, 2) == IntRange(0, 3))
    }

    @Test fun progressionLastIsTheFinalReachedValue() {
        // last is the final value reached in whole steps. Going up from 0 by 3 gives 0, 3, 6, 9,
        // and the next step, 12, passes 10, so last is 9. Going down from 10 by -3 gives 10, 7, 4,
        // 1, and -2 passes 0, so last is 1.
        val up = IntProgression.fromClosedRange(0, 10, 3)
        assertEquals(9, up.last)
        assertEquals(listOf(0, 3, 6, 9), up.toList())
        val down = IntProgression.fromClosedRange(10, 0, -3)
        assertEquals(1, down.last)
        assertEquals(listOf(10, 7, 4, 1), down.toList())
        assertEquals(1, (10 downTo 1).last)
        // A step of zero is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { IntProgression.fromClosedRange(0, 10, 0) }
    }

    @Test fun coerceInBounds() {
        // A minimum above the maximum is rejected. Equal bounds pin every value, so 9 becomes 4.
        assertThrows(IllegalArgumentException::class.java) { 3.coerceIn(5, 1) }
        assertEquals(4, 9.coerceIn(4, 4))
    }

    @Test fun iteratorsThrowAfterTheEnd() {
        // Iterators throw NoSuchElementException once they run past the end. This includes empty
        // ones: "1 downTo 2" yields nothing, because a downward progression needs its start to be
        // at least its end.
        val r = (0 until 1).iterator()
        assertEquals(0, r.nextInt())
        assertFalse(r.hasNext())
        assertThrows(NoSuchElementException::class.java) { r.nextInt() }
        assertThrows(NoSuchElementException::class.java) { IntRange.EMPTY.iterator().nextInt() }
        assertThrows(NoSuchElementException::class.java) { (1 downTo 2).iterator().next() }

        val a = iterator(arrayOf("x"))
        a.next()
        val first = assertThrows(NoSuchElementException::class.java) { a.next() }
        val second = assertThrows(NoSuchElementException::class.java) { a.next() }
        // The failed next() leaves the index at size, so the second failure reports the same index.
        assertEquals(first.message, second.message)
        assertFalse(a.hasNext())
    }

    @Test fun copyToArrayGrowsAndTrimsToWhatTheIteratorYields() {
        // Sized claims 2 elements but yields 4, so both copies must grow past the size hint. The
        // one-slot target is too small, so a new array of all 4 elements comes back.
        val more = Sized(2, listOf("a", "b", "c", "d"))
        assertArrayEquals(arrayOf<Any?>("a", "b", "c", "d"), copyToArrayImpl(more))
        assertArrayEquals(arrayOf("a", "b", "c", "d"), copyToArrayImpl(more, arrayOfNulls<String>(1)))
        // Sized claims 5 elements but yields 2, so each result is cut to 2 elements instead of
        // carrying trailing nulls.
        val fewer = Sized(5, listOf("a", "b"))
        assertArrayEquals(arrayOf<Any?>("a", "b"), copyToArrayImpl(fewer))
        assertArrayEquals(arrayOf("a", "b"), copyToArrayImpl(fewer, arrayOfNulls<String>(0)))
        // An empty copy gives the same empty array whether the collection is truly empty or claims
        // 3 elements and yields none.
        assertSame(copyToArrayImpl(emptyList<Any>()), copyToArrayImpl(Sized(3, emptyList())))
    }

    @Test fun copyToArrayMarksTheEndWithNullInALargerTarget() {
        // A target with room is filled in place and returned. The slot right after the last
        // element becomes null, which is why "r" turns to null while "s" stays untouched.
        val target = arrayOf("p", "q", "r", "s")
        assertSame(target, copyToArrayImpl(listOf("a", "b"), target))
        assertArrayEquals(arrayOf("a", "b", null, "s"), target)
        val empty = arrayOf("p", "q")
        // With no elements at all, slot 0 is still set to null.
        copyToArrayImpl(emptyList<String>(), empty)
        assertArrayEquals(arrayOf(null, "q"), empty)
        assertThrows(NullPointerException::class.java) { copyToArrayImpl(listOf("a"), null as Array<String>?) }
    }

    @Test fun javaObjectTypeOfOtherClasses() {
        // Non-primitive classes map to themselves, and primitive void maps to the boxed Void
        // class.
        assertSame(String::class.java, K<String>(String::class.java).javaObjectType)
        assertSame(Void::class.java, K<Any>(Void.TYPE).javaObjectType)
        assertThrows(ClassCastException::class.java) { object : KClass<Any> {}.javaObjectType }
    }

    @Test fun lambdaWithoutFunctionInterfaceShowsArity() {
        // With no FunctionN interface among its supertypes, the expected text is just "Function"
        // followed by the arity passed to Lambda, here 2.
        assertEquals("Function2", object : Lambda<Unit>(2) {}.toString())
    }
}
