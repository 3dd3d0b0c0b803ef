/*
 * Base for lambda objects: it keeps the arity it is given and builds toString through
 * Reflection.renderLambdaToString.
 */
package util

import java.io.Serializable

/**
 * Base class for lambdas.
 */
public abstract class Lambda<out R>(
    override val arity: Int
) : FunctionBase<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
