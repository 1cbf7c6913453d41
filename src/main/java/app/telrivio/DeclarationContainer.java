/*
 * Lets any holder expose the Java class it wraps through getJClass.
 */
package app.telrivio;

public interface DeclarationContainer {
    Class<?> getJClass();
}
