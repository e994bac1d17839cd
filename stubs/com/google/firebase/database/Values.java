// Part of the Firebase Realtime Database stand-in: the stored form of values (String, Long, Double,
// Boolean and key-ordered maps of those, never empty) and conversions to and from Java objects.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    /** Keys that are 32-bit integers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Values() {
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A copy of the tree with the stored value at the path; untouched branches are shared. */
    static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = newMap();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = with(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Query order: absent, false, true, numbers, strings, then maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    /** Java object to stored form; beans give their public getters and fields. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> map = newMap();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putStored(map, String.valueOf(i++), item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                putStored(map, String.valueOf(i), Array.get(value, i));
            }
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = propertyOfGetter(m);
                    if (name != null) {
                        putStored(map, name, m.invoke(value));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !map.containsKey(f.getName())) {
                        putStored(map, f.getName(), f.get(value));
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
                return (long) d;
            }
            return d;
        }
        return n.longValue();
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        String property;
        if (name.startsWith("get") && name.length() > 3) {
            property = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            property = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    /** Stored form to plain Java: maps become HashMaps the caller may change. */
    static Object toPlain(Object stored) {
        // Maps always come back as HashMaps here. The real client turns a map into a List when all
        // its keys are integers and more than half of the slots from 0 to the largest key are
        // filled, so a saved list reads back as a map in this stub.
        if (!(stored instanceof Map)) {
            return stored;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) stored).entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    /** Stored form to the given type: plain values, maps, lists or beans. */
    static Object convert(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return toPlain(stored);
        }
        // This stub turns any non-map value into text, so a stored Long 5 gives "5". The real
        // client throws a DatabaseException for anything but a String, and it throws that type,
        // not IllegalArgumentException, for every failed conversion.
        if (raw == String.class) {
            if (stored instanceof Map) {
                throw new IllegalArgumentException("Failed to convert a map to String");
            }
            return String.valueOf(stored);
        }
        // A stored String here becomes true only when it reads "true" in any case, and a stored
        // number becomes false. The real client accepts only a stored Boolean and throws
        // otherwise.
        if (raw == Boolean.class || raw == boolean.class) {
            return stored instanceof Boolean ? stored : Boolean.valueOf(String.valueOf(stored));
        }
        if (Number.class.isAssignableFrom(raw) || (raw.isPrimitive() && raw != char.class)) {
            // Strings are parsed as numbers here, and values are narrowed without a range check,
            // so a stored 3000000000 read as int gives -1294967296. The real client throws for a
            // String and for a number outside int's range.
            Number n = stored instanceof Number ? (Number) stored : Double.valueOf(String.valueOf(stored));
            if (raw == Long.class || raw == long.class) {
                return n.longValue();
            }
            if (raw == Integer.class || raw == int.class) {
                return n.intValue();
            }
            if (raw == Double.class || raw == double.class) {
                return n.doubleValue();
            }
            if (raw == Float.class || raw == float.class) {
                return n.floatValue();
            }
            if (raw == Short.class || raw == short.class) {
                return n.shortValue();
            }
            if (raw == Byte.class || raw == byte.class) {
                return n.byteValue();
            }
            return number(n);
        }
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Failed to convert " + stored.getClass().getSimpleName() + " to " + raw.getName());
        }
        Map<String, Object> map = (Map<String, Object>) stored;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = typeArgument(type, 1);
            HashMap<String, Object> result = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                result.put(e.getKey(), convert(e.getValue(), valueType));
            }
            return result;
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            Type itemType = typeArgument(type, 0);
            List<Object> result = new ArrayList<Object>();
            for (Object item : map.values()) {
                result.add(convert(item, itemType));
            }
            return result;
        }
        return toBean(map, raw);
    }

    private static Object toBean(Map<String, Object> map, Class<?> beanClass) {
        try {
            Constructor<?> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                Method setter = findSetter(beanClass, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(beanClass, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot make a " + beanClass.getName() + " from a stored map", e);
        }
    }

    private static Method findSetter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Integer asInt(String s) {
        if (s.isEmpty() || s.length() > 11) {
            return null;
        }
        try {
            Integer i = Integer.valueOf(s);
            return String.valueOf(i).equals(s) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
