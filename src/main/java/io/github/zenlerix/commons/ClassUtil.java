/*
 * Reflection helpers for mapping a primitive to its wrapper, walking a class's superclass chain,
 * creating an instance through the no-argument constructor, and loading a class through the
 * thread's context loader; each is an independent static call and they share no state.
 */
package io.github.zenlerix.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * 类工具
 */
public class ClassUtil {

    /**
     * The wrapper class of a primitive type, else the class itself.
     */
    public static Class<?> getNonPrimitiveType(Class<?> clazz) {
        // Null and every reference type, arrays included, come back unchanged, so Integer.class
        // passes through while int.class becomes Integer.class.
        if (clazz == null || !clazz.isPrimitive()) {
            return clazz;
        }
        if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == float.class) {
            return Float.class;
        } else if (clazz == short.class) {
            return Short.class;
        } else if (clazz == byte.class) {
            return Byte.class;
        } else if (clazz == char.class) {
            return Character.class;
        }
        // void.class is the one primitive left after the eight checks, so it maps to Void.class.
        return Void.class;
    }

    /**
     * The superclass chain of the class, nearest first.
     */
    public static List<Class<?>> getSuperclasses(Class<?> clazz) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // getSuperclass gives null for Object, interfaces and primitives, so those yield an empty
        // list, and String.class yields [Object.class]. A null class throws NullPointerException.
        for (Class<?> superclass = clazz.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
            classes.add(superclass);
        }
        return classes;
    }

    public static <T> T newInstance(Class<T> clazz) throws ReflectiveOperationException {
        // Needs a no-argument constructor: a missing one throws NoSuchMethodException, and an
        // exception thrown by the constructor arrives wrapped in InvocationTargetException.
        return clazz.getDeclaredConstructor().newInstance();
    }

    /**
     * Loads through the thread context class loader; null when the class is not found.
     */
    public static Class<?> loadClass(String className) {
        try {
            // Passing true runs the class's static initializers as it loads.
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
