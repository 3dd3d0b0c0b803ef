/*
 * Two-argument function type; its invoke operator allows the call syntax f(a, b).
 */
package functions

public interface Function2<in P1, in P2, out R> {
    public operator fun invoke(p1: P1, p2: P2): R
}
