/*
 * Marker for one-argument function types; it declares no members.
 */
package functions

public interface Function1<in P1, out R>
