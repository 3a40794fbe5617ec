/*
 * Holds how one field of a class is reached by reflection: the Field, an optional setter Method
 * and the owning class. write prefers the setter and falls back to the field, while read always
 * uses the field, so setField must be called before any read and before a write with no setter
 * set.
 */
package io.github.zenlerix.commons.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 字段反射信息
 */
public class ReflectionMetadata {

    private Class<?> targetClass;

    private Field field;

    private Method writeMethod;

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setWriteMethod(Method writeMethod) {
        this.writeMethod = writeMethod;
    }

    /**
     * Writes through the write method when there is one, else straight into the field.
     */
    public void write(Object target, Object value) throws ReflectiveOperationException {
        if (writeMethod != null) {
            // An exception thrown by the setter arrives wrapped in InvocationTargetException.
            writeMethod.invoke(target, value);
            return;
        }
        // setAccessible lets private fields be read and written here; without it, field.set on a
        // private field throws IllegalAccessException.
        field.setAccessible(true);
        field.set(target, value);
    }

    public Object read(Object target) throws ReflectiveOperationException {
        field.setAccessible(true);
        return field.get(target);
    }
}
