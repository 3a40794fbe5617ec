package io.github.zenlerix.commons.io;

import java.io.IOException;
import java.io.Reader;

/**
 * 流工具
 */
public class StreamUtil {

    /**
     * The whole text of the reader.
     */
    public static String read(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        // Copies up to 4096 chars per read until -1 marks the end; the reader is not closed here,
        // so the caller owns it.
        while ((n = reader.read(buffer)) != -1) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }
}
