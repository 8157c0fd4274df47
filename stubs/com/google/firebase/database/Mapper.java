// Stand-in internals of the Firebase Realtime Database: the SDK's class mapper between app objects
// (getters, setters, public fields, @Exclude) and the tree's maps and leaves.
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    // App value to tree data: integral numbers become Long, lists become maps keyed 0..n-1,
    // null values and empty maps disappear
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float) {
                double number = ((Number) value).doubleValue();
                return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : number;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> source;
        if (value instanceof Map) {
            source = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                source.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            source = new HashMap<>();
            for (Object element : (Collection<?>) value) {
                source.put(String.valueOf(source.size()), element);
            }
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            source = properties(value);
        }
        TreeMap<String, Object> map = new TreeMap<>(Repo.KEYS);
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object child = toData(entry.getValue());
            if (child != null) {
                map.put(Repo.join("", entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> properties = new HashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                if (isGetter(method)) {
                    method.setAccessible(true);
                    properties.put(propertyName(method.getName()), method.invoke(bean));
                }
            }
            for (Field field : bean.getClass().getFields()) {
                if (isIncluded(field)) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + ": " + e);
        }
        return properties;
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2))
            && method.getParameterTypes().length == 0 && method.getReturnType() != void.class
            && method.getDeclaringClass() != Object.class && isIncluded(method);
    }

    private static boolean isIncluded(java.lang.reflect.Member member) {
        return !Modifier.isStatic(member.getModifiers()) && !Modifier.isTransient(member.getModifiers())
            && !((AccessibleObject) member).isAnnotationPresent(Exclude.class);
    }

    // getName -> name, isCustomName -> customName, getURL -> url
    private static String propertyName(String methodName) {
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // Tree data to what getValue() gives: HashMap, ArrayList (integer keys filling over half of
    // 0..max), Long, Double, Boolean, String
    static Object toPlain(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Map<String, Object> children = Repo.children(data);
        long max = -1;
        for (String key : children.keySet()) {
            Long index = Repo.intKey(key);
            max = index == null || index < 0 ? Long.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2L * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }

    // Tree data to the given type: boxed or primitive leaves, List<T>, Map<String, T>, or a class
    // with a no-argument constructor filled through its setters and fields
    static Object toObject(Object data, Type type) {
        if (data == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Object> child : expectMap(data, raw).entrySet()) {
                    Object value = toObject(child.getValue(), arguments[arguments.length - 1]);
                    map.put(child.getKey(), value);
                    list.add(value);
                }
                return Map.class.isAssignableFrom(raw) ? map : list;
            }
            type = raw;
        }
        if (!(type instanceof Class) || type == Object.class) {
            return toPlain(data);
        }
        Class<?> target = (Class<?>) type;
        if (target == String.class || target == Boolean.class || target == boolean.class) {
            if (target == String.class ? data instanceof String : data instanceof Boolean) {
                return data;
            }
            throw failure(data, target.getSimpleName());
        }
        if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            if (!(data instanceof Number)) {
                throw failure(data, target.getSimpleName());
            }
            Number number = (Number) data;
            if (target == Integer.class || target == int.class) {
                if (number.doubleValue() < Integer.MIN_VALUE || number.doubleValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + number
                        + ". Did you mean to use a long or double instead of an int?");
                }
                return number.intValue();
            }
            if (target == Long.class || target == long.class) {
                return number.longValue();
            }
            if (target == Float.class || target == float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        if (target.isEnum()) {
            for (Object constant : target.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(data)) {
                    return constant;
                }
            }
            throw failure(data, target.getName());
        }
        if (Map.class.isAssignableFrom(target) || Collection.class.isAssignableFrom(target)) {
            Object plain = toPlain(expectMap(data, target));
            if (!target.isInstance(plain)) {
                throw failure(data, target.getName());
            }
            return plain;
        }
        return toBean(expectMap(data, target), target);
    }

    private static Map<String, Object> expectMap(Object data, Class<?> target) {
        if (!(data instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + data.getClass().getName()
                + " to type " + target.getName());
        }
        return Repo.children(data);
    }

    private static DatabaseException failure(Object data, String target) {
        return new DatabaseException("Failed to convert value of type " + data.getClass().getName() + " to " + target);
    }

    // Properties are the public getters and fields; a setter of any visibility, else the field of
    // that name, takes the value. Keys with no property are skipped, as the SDK does (with a warning)
    private static Object toBean(Map<String, Object> data, Class<?> target) {
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            List<String> known = new ArrayList<>();
            for (Method method : target.getMethods()) {
                if (isGetter(method)) {
                    known.add(propertyName(method.getName()));
                }
            }
            for (Field field : target.getFields()) {
                if (isIncluded(field)) {
                    known.add(field.getName());
                }
            }
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (known.contains(entry.getKey())) {
                    set(bean, target, entry.getKey(), entry.getValue());
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + target.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to deserialize " + target.getName() + ": " + e);
        }
    }

    private static void set(Object bean, Class<?> target, String property, Object data)
            throws ReflectiveOperationException {
        for (Class<?> type = target; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().startsWith("set") && method.getName().length() > 3
                        && method.getParameterTypes().length == 1 && isIncluded(method)
                        && propertyName(method.getName()).equals(property)) {
                    Object value = toObject(data, method.getGenericParameterTypes()[0]);
                    if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                        method.setAccessible(true);
                        method.invoke(bean, value);
                    }
                    return;
                }
            }
        }
        for (Class<?> type = target; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, toObject(data, field.getGenericType()));
                    return;
                }
            }
        }
    }
}
