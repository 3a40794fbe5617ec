/*
 * Null-tolerant array checks, where a null array counts as empty and gives index -1, and contains
 * reduces to indexOf.
 */
package io.github.zenlerix.commons.collection;

/**
 * 数组工具
 */
public class ArrayUtil {

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    public static int indexOf(Object[] array, Object value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            // A null value matches the first null element; otherwise equals decides, so
            // indexOf(["a","b"], "b") is 1.
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
