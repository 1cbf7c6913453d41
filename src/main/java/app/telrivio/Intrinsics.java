/*
 * Static helpers that throw NullPointerException on null values with different messages, compare
 * values with null handling, and join text. Each throwing helper removes the Intrinsics frames
 * from the exception's trace before throwing.
 */
package app.telrivio;

import java.util.Arrays;

public final class Intrinsics {

    public static void checkNotNullValue(Object value) {
        if (value == null) {
            NullPointerException exception = new NullPointerException();
            sanitizeStackTrace(Intrinsics.class.getName(), exception);
            throw exception;
        }
    }

    public static void checkNotNullWithMessage(Object value, String message) {
        if (value == null) {
            NullPointerException exception = new NullPointerException(message);
            sanitizeStackTrace(Intrinsics.class.getName(), exception);
            throw exception;
        }
    }

    public static void checkNotNullWithLabel(Object value, String expression) {
        if (value == null) {
            NullPointerException exception = new NullPointerException(android.support.v4.media.a_2.l(expression, " must not be null"));
            sanitizeStackTrace(Intrinsics.class.getName(), exception);
            throw exception;
        }
    }

    public static void throwParameterNotNull(Object value, String paramName) {
        if (value == null) {
            // On common JVMs, index 0 is getStackTrace itself and 1 is this method, so 2 is the
            // method that received the null. For example, a null passed to ClassReference's
            // constructor names ClassReference.<init> and parameter jClass.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            NullPointerException exception = new NullPointerException(util.TokenUtil.builderOf("Parameter specified as non-null is null: method ", caller.getClassName(), ".", caller.getMethodName(), ", parameter ").append(paramName).toString());
            sanitizeStackTrace(Intrinsics.class.getName(), exception);
            throw exception;
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Null equals only null, otherwise first.equals(second) decides. For example,
        // areEqual(null, null) is true and areEqual("a", null) is false.
        return first == null ? second == null : first.equals(second);
    }

    // Drops the stack frames up to and including the last one of the given class.
    public static void sanitizeStackTrace(String className, RuntimeException exception) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        // Stays -1 when the class never appears, so copyOfRange starts at 0 and the trace is kept
        // whole.
        int lastIndex = -1;

        // Scans the whole trace instead of stopping at the first match. Frames [Intrinsics,
        // Intrinsics, Caller] give lastIndex 1, which keeps only Caller.
        for(int index = 0; index < length; ++index) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }

        StackTraceElement[] trimmed = Arrays.copyOfRange(stackTrace, lastIndex + 1, length);
        exception.setStackTrace(trimmed);
    }

    public static String stringPlus(Object value, String prefix) {
        // The prefix comes first although it is the second parameter, and a null value is written
        // as "null".
        return prefix + value;
    }
}
