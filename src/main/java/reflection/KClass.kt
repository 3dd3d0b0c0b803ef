package reflection

/**
 * A class reference of type [T]. Callers hand in their own implementation; javaObjectType expects
 * it to be a util.ClassBasedDeclarationContainer too.
 */
public interface KClass<T : Any>
