package io.github.zenlerix.commons;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isBlank(String str) {
        // trim removes every character up to U+0020, so tabs and control characters count as
        // blank.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String defaultIfBlank(String str, String defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Only the first character changes: "name" gives "Name".
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * The text before the last separator; "" when the separator is absent.
     */
    public static String substringBeforeLast(String str, String separator) {
        if (str == null) {
            return null;
        }
        int index = str.lastIndexOf(separator);
        // "a.b.list" with "." gives "a.b"; "list" gives "", meaning no part before.
        return index < 0 ? "" : str.substring(0, index);
    }

    /**
     * The text after the last separator; the whole text when the separator is absent.
     */
    public static String substringAfterLast(String str, String separator) {
        if (str == null) {
            return null;
        }
        int index = str.lastIndexOf(separator);
        // Skips the whole separator, which may be several characters: "a.b.list" gives "list".
        return index < 0 ? str : str.substring(index + separator.length());
    }
}
