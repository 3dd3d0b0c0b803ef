package reflect

import reflection.KClass
import util.ClassBasedDeclarationContainer

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance.
 * Returns the Java wrapper class for primitive classes, e.g. `int` maps to `java.lang.Integer`.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Every KClass here is assumed to be a ClassBasedDeclarationContainer; any other
        // implementation makes this cast throw ClassCastException.
        val javaClass = (this as ClassBasedDeclarationContainer).jClass
        if (!javaClass.isPrimitive) {
            return javaClass as Class<T>
        }

        // Primitive names map to their boxed wrappers and "void" maps to Void; any other name
        // returns the primitive class unchanged.
        return when (javaClass.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> javaClass
        } as Class<T>
    }
