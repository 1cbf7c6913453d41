// Stands in for kotlin.reflect.KClass.
package reflect;

public interface ReflectedClass {
}
