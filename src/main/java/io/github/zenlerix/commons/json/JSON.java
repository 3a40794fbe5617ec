/*
 * Converts between JSON text and objects through one shared Jackson ObjectMapper, wrapping its
 * checked IOException in UncheckedIOException so callers need no try block.
 */
package io.github.zenlerix.commons.json;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换，交由Jackson处理
 */
public class JSON {

    /**
     * Unknown JSON fields are ignored rather than rejected, so extra keys in the input do not fail
     * toBean.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String toJSONObjectString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
