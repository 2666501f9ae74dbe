// Stand-in for the Firebase Realtime Database (not served): maps Java objects to tree values and back,
// following the rules of Firebase's CustomClassMapper.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects are written as: String, Boolean; integral numbers as Long, other numbers as Double;
 * Map (string keys) and List; enums by name; other classes as beans (public getters getX/isX and
 * public fields, named by @PropertyName, skipped by @Exclude). Reading fills beans through setters
 * (any visibility) or fields of those properties, using the no-argument constructor.
 */
final class ClassMapper {
    private ClassMapper() {}

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- writing

    /** A Java object as a plain value: null, String, Boolean, Long, Double, Map or List. */
    @SuppressWarnings("unchecked")
    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            boolean integral = d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE;
            return integral ? (Object) (long) d : (Object) d;
        }
        if (o instanceof Number) {
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) throw new DatabaseException("Characters are not supported, please use Strings");
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), serialize(e.getValue()));
            }
            return out;
        }
        if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) o) out.add(serialize(item));
            return out;
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) return enumName((Enum<?>) o);
        if (o instanceof Class) throw new DatabaseException("Classes are not supported");
        return bean(o.getClass()).serialize(o);
    }

    /** A Java object as a tree node (the form written to the store). */
    static Object toNode(Object o) {
        return Nodes.fromPlain(serialize(o));
    }

    private static String enumName(Enum<?> e) {
        try {
            PropertyName name = e.getDeclaringClass().getField(e.name()).getAnnotation(PropertyName.class);
            return name != null ? name.value() : e.name();
        } catch (NoSuchFieldException ex) {
            return e.name();
        }
    }

    // ---------------------------------------------------------------- reading

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        return (T) deserialize(node, type, Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, GenericTypeIndicator<T> indicator) {
        Type superType = indicator.getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)
                || !((ParameterizedType) superType).getRawType().equals(GenericTypeIndicator.class)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superType);
        }
        Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        return (T) deserialize(node, type, Collections.emptyMap());
    }

    private static Object deserialize(Object node, Type type, Map<TypeVariable<?>, Type> vars) {
        if (node == null) return null;
        if (type instanceof Class) return toClass(node, (Class<?>) type, vars);
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                if (!String.class.equals(resolve(args[0], vars))) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                return toMap(node, raw, args[1], vars);
            }
            if (Collection.class.isAssignableFrom(raw)) return toCollection(node, raw, args[0], vars);
            Map<TypeVariable<?>, Type> beanVars = new HashMap<>();
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length; i++) beanVars.put(params[i], resolve(args[i], vars));
            return bean(raw).deserialize(node, beanVars);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        return deserialize(node, resolve(type, vars), vars);
    }

    /** Type variables by their binding (or bound), wildcards by their upper bound. */
    private static Type resolve(Type type, Map<TypeVariable<?>, Type> vars) {
        if (type instanceof TypeVariable) {
            Type bound = vars.get(type);
            return bound != null ? bound : resolve(((TypeVariable<?>) type).getBounds()[0], vars);
        }
        if (type instanceof WildcardType) return resolve(((WildcardType) type).getUpperBounds()[0], vars);
        return type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toClass(Object node, Class<?> c, Map<TypeVariable<?>, Type> vars) {
        if (c == Object.class) return Nodes.toPlain(node);
        if (c == String.class) {
            if (node instanceof String) return node;
            throw convertError(node, "String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
            throw convertError(node, "boolean");
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return toNumber(node, c);
        if (c == Character.class || c == char.class) throw new DatabaseException("Deserializing values to char is not supported");
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (c.isEnum()) {
            if (!(node instanceof String)) throw convertError(node, c.getName());
            for (Object constant : c.getEnumConstants()) {
                if (enumName((Enum<?>) constant).equals(node)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (Map.class.isAssignableFrom(c)) return toMap(node, c, Object.class, vars);
        if (Collection.class.isAssignableFrom(c)) return toCollection(node, c, Object.class, vars);
        return bean(c).deserialize(node, vars);
    }

    private static Object toNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) throw convertError(node, c.getSimpleName());
        Number n = (Number) node;
        double d = n.doubleValue();
        if (c == Integer.class || c == int.class || c == Short.class || c == short.class
                || c == Byte.class || c == byte.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            int i = n instanceof Long ? (int) n.longValue() : (int) d;
            if (c == Short.class || c == short.class) return (short) i;
            if (c == Byte.class || c == byte.class) return (byte) i;
            return i;
        }
        if (c == Long.class || c == long.class) {
            if (n instanceof Long) return n;
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            return (long) d;
        }
        if (c == Double.class || c == double.class) return d;
        if (c == Float.class || c == float.class) return (float) d;
        if (c == Number.class) return n;
        throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
    }

    private static DatabaseException convertError(Object node, String target) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + target);
    }

    @SuppressWarnings("unchecked")
    private static Object toMap(Object node, Class<?> raw, Type valueType, Map<TypeVariable<?>, Type> vars) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + node.getClass());
        }
        Map<String, Object> out = raw.isAssignableFrom(HashMap.class) ? new HashMap<>()
                : raw.isAssignableFrom(TreeMap.class) ? new TreeMap<>()
                : (Map<String, Object>) newInstance(raw);
        for (Map.Entry<String, Object> e : Nodes.children(node).entrySet()) {
            out.put(e.getKey(), deserialize(e.getValue(), valueType, vars));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object toCollection(Object node, Class<?> raw, Type itemType, Map<TypeVariable<?>, Type> vars) {
        Object plain = node instanceof Map ? Nodes.toPlain(node) : node;
        Collection<Object> out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
                : raw.isAssignableFrom(LinkedHashSet.class) ? new LinkedHashSet<>()
                : (Collection<Object>) newInstance(raw);
        if (plain instanceof List) {
            // Items of a list node keep their index; a missing index reads as null.
            Map<String, Object> children = Nodes.children(node);
            for (int i = 0; i < ((List<?>) plain).size(); i++) {
                out.add(deserialize(children.get(Integer.toString(i)), itemType, vars));
            }
        } else if (node instanceof Map) {
            for (Object child : Nodes.children(node).values()) out.add(deserialize(child, itemType, vars));
        } else {
            throw new DatabaseException("Expected a List while deserializing, but got a " + node.getClass());
        }
        return out;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create an instance of " + c.getName(), e);
        }
    }

    // ---------------------------------------------------------------- beans

    private static Bean bean(Class<?> c) {
        return BEANS.computeIfAbsent(c, Bean::new);
    }

    private static final class Bean {
        final Class<?> clazz;
        final Constructor<?> ctor;
        final Map<String, String> properties = new LinkedHashMap<>(); // lower-case name -> name
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> c) {
            clazz = c;
            Constructor<?> found;
            try {
                found = c.getDeclaredConstructor();
                found.setAccessible(true);
            } catch (NoSuchMethodException e) {
                found = null; // only reading needs it
            }
            ctor = found;
            for (Method m : c.getMethods()) {
                if (!isGetter(m)) continue;
                String name = propertyName(m);
                addProperty(name);
                m.setAccessible(true);
                if (getters.put(name, m) != null) {
                    throw new DatabaseException("Found conflicting getters for name: " + m.getName());
                }
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (f.getDeclaringClass() != Object.class && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !f.isAnnotationPresent(Exclude.class)) {
                    addProperty(propertyName(f));
                }
            }
            // Setters and fields of any visibility serve the properties found above.
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (!isSetter(m)) continue;
                    String name = propertyName(m);
                    String known = properties.get(name.toLowerCase(Locale.US));
                    if (known == null) continue;
                    if (!known.equals(name)) {
                        throw new DatabaseException("Found setter with invalid case-sensitive name: " + m.getName());
                    }
                    Method existing = setters.get(name);
                    if (existing == null) {
                        m.setAccessible(true);
                        setters.put(name, m);
                    } else if (!isOverride(m, existing)) {
                        throw new DatabaseException("Found a conflicting setters with name: " + m.getName()
                                + " (conflicts with " + existing.getName() + " defined on "
                                + existing.getDeclaringClass().getName() + ")");
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    String name = propertyName(f);
                    if (properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)) {
                        f.setAccessible(true);
                        fields.put(name, f);
                    }
                }
            }
            if (properties.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + c.getName());
            }
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US));
            }
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    Method getter = getters.get(name);
                    value = getter != null ? getter.invoke(o) : fields.get(name).get(o);
                } catch (InvocationTargetException e) {
                    throw new DatabaseException("Failed to read property " + name + " of " + clazz.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Failed to read property " + name + " of " + clazz.getName(), e);
                }
                out.put(name, ClassMapper.serialize(value));
            }
            return out;
        }

        Object deserialize(Object node, Map<TypeVariable<?>, Type> vars) {
            if (!(node instanceof Map)) {
                throw new DatabaseException("Can't convert object of type " + node.getClass().getName()
                        + " to type " + clazz.getName());
            }
            if (ctor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor."
                        + " If you are using ProGuard, make sure these constructors are not stripped.");
            }
            Map<TypeVariable<?>, Type> allVars = withSuperclassVars(vars);
            try {
                Object instance = ctor.newInstance();
                for (Map.Entry<String, Object> e : Nodes.children(node).entrySet()) {
                    String name = e.getKey();
                    Method setter = setters.get(name);
                    Field field = fields.get(name);
                    // Firebase's mapper logs a "No setter/field" warning for a key with no
                    // property; this stub logs nothing.
                    if (setter != null) {
                        Object value = ClassMapper.deserialize(e.getValue(), setter.getGenericParameterTypes()[0], allVars);
                        setter.invoke(instance, value);
                    } else if (field != null) {
                        field.set(instance, ClassMapper.deserialize(e.getValue(), field.getGenericType(), allVars));
                    } // keys without a property are skipped
                }
                return instance;
            } catch (InvocationTargetException e) {
                throw new DatabaseException("Failed to fill " + clazz.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to fill " + clazz.getName(), e);
            }
        }

        /** Adds the bindings a class gives to its superclasses' type parameters (class A extends B<String>). */
        private Map<TypeVariable<?>, Type> withSuperclassVars(Map<TypeVariable<?>, Type> vars) {
            Map<TypeVariable<?>, Type> all = new HashMap<>(vars);
            for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
                Type sup = k.getGenericSuperclass();
                if (sup instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                    TypeVariable<?>[] params = k.getSuperclass().getTypeParameters();
                    for (int i = 0; i < params.length; i++) all.put(params[i], resolve(args[i], all));
                }
            }
            return all;
        }
    }

    private static boolean isGetter(Method m) {
        String n = m.getName();
        boolean named = n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2;
        return named && m.getDeclaringClass() != Object.class && Modifier.isPublic(m.getModifiers())
                && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
                && m.getParameterCount() == 0 && !m.isBridge() && !m.isSynthetic()
                && !m.isAnnotationPresent(Exclude.class);
    }

    private static boolean isSetter(Method m) {
        return m.getName().startsWith("set") && m.getName().length() > 3
                && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                && m.getReturnType() == void.class && m.getParameterCount() == 1
                && !m.isBridge() && !m.isSynthetic() && !m.isAnnotationPresent(Exclude.class);
    }

    /** A setter of a superclass that the subclass setter found first overrides. */
    private static boolean isOverride(Method base, Method override) {
        return base.getDeclaringClass().isAssignableFrom(override.getDeclaringClass())
                && base.getDeclaringClass() != override.getDeclaringClass()
                && base.getName().equals(override.getName())
                && java.util.Arrays.equals(base.getParameterTypes(), override.getParameterTypes());
    }

    private static String propertyName(Field f) {
        PropertyName a = f.getAnnotation(PropertyName.class);
        return a != null ? a.value() : f.getName();
    }

    private static String propertyName(Method m) {
        PropertyName a = m.getAnnotation(PropertyName.class);
        if (a != null) return a.value();
        String n = m.getName();
        char[] chars = n.substring(n.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
