package util

/**
 * Text forms of function objects.
 */
public object Reflection {
    private const val FUNCTIONS_PACKAGE = "functions."

    /**
     * Renders a lambda as the function type it implements, e.g. "Function1<java.lang.Integer,
     * java.lang.String>"; a lambda that declares no function type shows its arity instead.
     */
    @JvmStatic
    public fun renderLambdaToString(lambda: FunctionBase<*>): String {
        val type = lambda.javaClass.genericInterfaces.firstOrNull()
            ?: return "Function${lambda.arity}"
        return type.typeName.removePrefix(FUNCTIONS_PACKAGE)
    }
}
