// Stand-in for the Firebase Realtime Database DataSnapshot: a copy of the data at one path, its
// children in the query's order, mapped onto the app's model classes by getValue(Class).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;     // null, a leaf, or a Map of children in order

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** Null when nothing is stored here; otherwise a new T with each stored property set through its setter. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> property : ((Map<String, Object>) value).entrySet()) {
                String name = property.getKey();
                String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                        method.invoke(result, convert(property.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot convert the data at " + key + " to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == String.class) return number.toString();
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Integer.class || type == int.class) return number.intValue();
        }
        return value;
    }
}
