package util

/**
 * A declaration container backed by a Java class.
 */
public interface ClassBasedDeclarationContainer {
    public val jClass: Class<*>
}
