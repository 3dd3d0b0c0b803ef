/*
 * Marker for three-argument function types; it declares no invoke method.
 */
package functions

public interface Function3<in P1, in P2, in P3, out R>
