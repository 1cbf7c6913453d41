/*
 * Checks that a two-argument function object actually reports arity 2; null passes unchecked. On a
 * mismatch it throws a ClassCastException whose trace has the TypeIntrinsics frames removed.
 */
package app.telrivio;

import functions.OneArgFunction;
import functions.TwoArgFunction;
import functions.ZeroArgFunction;

public final class TypeIntrinsics {

    public static void checkFunctionArity2(TwoArgFunction function) {
        if (function != null) {
            // Arity comes from FunctionBase when available, otherwise from the function interface.
            int arity = function instanceof FunctionBase
                    ? ((FunctionBase) function).getArity()
                    : function instanceof ZeroArgFunction ? 0 : function instanceof OneArgFunction ? 1 : 2;
            // For example, a Lambda built with arity 1 that implements TwoArgFunction fails here.
            // A TwoArgFunction that is not a FunctionBase passes as arity 2 unless it also
            // implements ZeroArgFunction or OneArgFunction.
            if (arity != 2) {
                String message = android.support.v4.media.a_2.m(function.getClass().getName(),
                        " cannot be cast to ", "kotlin.jvm.functions.Function2");
                ClassCastException exception = new ClassCastException(message);
                Intrinsics.sanitizeStackTrace(TypeIntrinsics.class.getName(), exception);
                throw exception;
            }
        }
    }
}
