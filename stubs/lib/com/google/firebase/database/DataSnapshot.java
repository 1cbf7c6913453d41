// Stand-in for Firebase Realtime Database's DataSnapshot: a value read at one path, and the POJO <-> Map mapping.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** null, a String, Long, Double, Boolean, or a Map of children. */
    public Object getValue() {
        // A stored list reads back here as a Map keyed "0", "1" and so on, whereas Firebase
        // returns array-like children as a List.
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return fromData(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
                childKey = part;
            }
        }
        return new DataSnapshot(childKey, node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** What setValue stores: numbers as Long/Double, maps, lists and objects (public fields and getters) as maps. */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), toData(entry.getValue()));
                }
            } else if (value instanceof List) {
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    map.put(String.valueOf(i), toData(((List<?>) value).get(i)));
                }
            } else {
                // Annotations such as Exclude and PropertyName are not read here, unlike
                // Firebase's class mapper, which honours them.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        map.put(field.getName(), toData(field.get(value)));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                            || method.getDeclaringClass() == Object.class) {
                        continue;
                    }
                    if (name.startsWith("get") && name.length() > 3) {
                        map.put(decapitalize(name.substring(3)), toData(method.invoke(value)));
                    } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                        map.put(decapitalize(name.substring(2)), toData(method.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + value.getClass().getName(), e);
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    /** Reads a stored value as the given type; a Map fills an object through its setters or fields, by name. */
    @SuppressWarnings("unchecked")
    static <T> T fromData(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || type.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class || type == int.class) return (T) (Integer) number.intValue();
            if (type == Long.class || type == long.class) return (T) (Long) number.longValue();
            if (type == Double.class || type == double.class) return (T) (Double) number.doubleValue();
            if (type == Float.class || type == float.class) return (T) (Float) number.floatValue();
        }
        if (value instanceof Boolean && type == boolean.class) {
            return (T) value;
        }
        // A String does not become an enum and a Map does not become a List here; Firebase's
        // mapper converts both.
        if (!(value instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                set(object, (String) entry.getKey(), entry.getValue());
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to create " + type.getName(), e);
        }
    }

    private static void set(Object object, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(object, fromData(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(object, fromData(value, field.getType()));
                    return;
                }
            }
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
