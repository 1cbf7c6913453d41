/*
 * Picks the shared REFLECTION_FACTORY once, when the class loads. It uses an implementation loaded
 * by name if that class exists, can be instantiated and is castable, and otherwise falls back to a
 * plain ReflectionFactory. It also keeps one shared empty class array.
 */
package app.telrivio;

import reflect.ReflectedClass;

public final class Reflection {
    public static final ReflectionFactory REFLECTION_FACTORY;
    public static final ReflectedClass[] EMPTY_ARRAY;

    static {
        ReflectionFactory factory;
        try {
            Class factoryClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            // newInstance needs an accessible no-argument constructor. Instantiation and access
            // failures fall back to the default, just as a missing class does.
            Object instance = factoryClass.newInstance();
            factory = (ReflectionFactory)instance;
        } catch (ClassCastException e) {
            factory = null;
        } catch (ClassNotFoundException e) {
            factory = null;
        } catch (InstantiationException e) {
            factory = null;
        } catch (IllegalAccessException e) {
            factory = null;
        }

        REFLECTION_FACTORY = factory != null ? factory : new ReflectionFactory();
        EMPTY_ARRAY = new ReflectedClass[0];
    }


}
