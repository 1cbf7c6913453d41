// Stands in for kotlin.jvm.functions.Function0.
package functions;

public interface ZeroArgFunction {
    Object invoke();
}
