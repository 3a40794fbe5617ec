package io.github.zenlerix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings read from the file config.properties at the class-path root.
 */
public class PropertiesSupport {

    public static final String FILE_NAME = "config.properties";

    /**
     * Read once when the class initializes; later changes to the file are not seen.
     */
    private static final Properties PROPERTIES = load();

    private static Properties load() {
        Properties properties = new Properties();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Some threads have no context loader; this class's own loader is used then.
        if (classLoader == null) {
            classLoader = PropertiesSupport.class.getClassLoader();
        }
        try (InputStream in = classLoader.getResourceAsStream(FILE_NAME)) {
            // A missing file leaves the set empty, so every get returns null.
            if (in != null) {
                // Read as UTF-8 instead of the ISO-8859-1 that Properties uses for streams.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // A read failure fails class initialization.
            throw new IllegalStateException("Cannot read " + FILE_NAME, e);
        }
        return properties;
    }

    /**
     * The value of the key; null when the file does not hold it.
     */
    public static String get(String key) {
        return PROPERTIES.getProperty(key);
    }
}
