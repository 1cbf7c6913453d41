/*
 * Renders a lambda as the text of its first generic interface, with any leading
 * kotlin.jvm.functions. package prefix removed.
 */
package app.telrivio;

public class ReflectionFactory {
    public static String renderLambdaToString(Lambda lambda) {
        String text = lambda.getClass().getGenericInterfaces()[0].toString();
        return text.startsWith("kotlin.jvm.functions.") ? text.substring("kotlin.jvm.functions.".length()) : text;
    }
}
