/*
 * Turns XML text into objects and objects into XML text through one shared, preconfigured Jackson
 * XmlMapper, and rethrows Jackson's checked IOException as UncheckedIOException.
 */
package io.github.zenlerix.commons;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * XML转换，交由Jackson的XmlMapper处理
 */
public class Convert {

    /**
     * configure returns the ObjectMapper type, hence the cast; elements with no matching property
     * are skipped instead of failing the read.
     */
    private static final XmlMapper MAPPER = (XmlMapper) new XmlMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T xmlToObject(String xml, Class<T> clazz) {
        try {
            return MAPPER.readValue(xml, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The object as an XML document whose declaration names the charset; formatted adds line
     * breaks and indentation.
     */
    public static String objectToXML(Object object, String charset, boolean formatted) {
        try {
            String xml = (formatted ? MAPPER.writerWithDefaultPrettyPrinter() : MAPPER.writer()).writeValueAsString(object);
            // The charset only goes into the declaration, because the result is a String. With
            // formatted true, a line break separates the declaration from the root element.
            return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + (formatted ? "\n" : "") + xml;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
