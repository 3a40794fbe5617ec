package io.github.zenlerix.commons.reflect;

import java.lang.reflect.Field;

/**
 * 字段反射工具
 */
public class ReflectField {

    /**
     * The field declared by the object's class under that name; null when it has none.
     */
    public static Field getDeclaredField(Object object, String name) {
        try {
            // Looks only at the object's own class; a field it inherits gives null.
            return object.getClass().getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * The fields declared by the class itself, not those it inherits.
     */
    public static Field[] getDeclaredFields(Class<?> clazz) {
        // Includes private fields but not inherited ones; the order is not defined.
        return clazz.getDeclaredFields();
    }
}
