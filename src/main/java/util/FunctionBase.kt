package util

/**
 * A function object that knows how many parameters it takes.
 */
public interface FunctionBase<out R> {
    public val arity: Int
}
