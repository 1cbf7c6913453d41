// Stands in for kotlin.reflect.KProperty.
package reflect;

public interface ReflectedProperty extends ReflectedCallable {
}
