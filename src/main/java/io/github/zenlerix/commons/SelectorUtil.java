package io.github.zenlerix.commons;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * 通配符选择器
 */
public class SelectorUtil {

    /**
     * Matches the text against a pattern with '*' (any run of characters) and '?' (one character).
     */
    public static boolean match(String pattern, String text, boolean caseSensitive) {
        // The library takes the text first and then the pattern, the reverse of this method's
        // order. "?" matches exactly one character.
        return FilenameUtils.wildcardMatch(text, pattern, caseSensitive ? IOCase.SENSITIVE : IOCase.INSENSITIVE);
    }
}
