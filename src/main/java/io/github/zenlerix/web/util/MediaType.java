/*
 * Wraps spring-web's MediaType behind a narrower API. Static parse methods build instances and
 * turn Spring's parse error into this package's InvalidMediaTypeException. The is*Mime checks
 * compare type and subtype exactly and ignore parameters. The String overloads parse first, so a
 * malformed content type throws instead of returning false.
 */
package io.github.zenlerix.web.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 媒体类型，解析与排序交由spring-web的MediaType
 */
public class MediaType {

    private static final Comparator<org.springframework.http.MediaType> SPECIFICITY_AND_QUALITY =
            org.springframework.http.MediaType.SPECIFICITY_COMPARATOR.thenComparing(org.springframework.http.MediaType.QUALITY_VALUE_COMPARATOR);

    private final org.springframework.http.MediaType mediaType;

    private MediaType(org.springframework.http.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static MediaType parseMediaType(String mediaType) {
        try {
            return new MediaType(org.springframework.http.MediaType.parseMediaType(mediaType));
        } catch (org.springframework.http.InvalidMediaTypeException e) {
            // The input text goes into the new message, so callers see which value failed.
            throw new InvalidMediaTypeException(mediaType, e.getMessage());
        }
    }

    public static List<MediaType> parseMediaTypes(String mediaTypes) {
        List<MediaType> types = new ArrayList<MediaType>();
        try {
            // Spring splits the comma-separated list itself; a null or empty string gives an empty
            // list, and one bad entry fails the whole call.
            for (org.springframework.http.MediaType type : org.springframework.http.MediaType.parseMediaTypes(mediaTypes)) {
                types.add(new MediaType(type));
            }
        } catch (org.springframework.http.InvalidMediaTypeException e) {
            throw new InvalidMediaTypeException(mediaTypes, e.getMessage());
        }
        return types;
    }

    /**
     * Sorts the most specific type first, and among equally specific ones the highest quality.
     */
    public static void sortBySpecificityAndQuality(List<MediaType> mediaTypes) {
        // Sorts in place, so the list must be modifiable; the comparison uses the wrapped Spring
        // types.
        mediaTypes.sort((a, b) -> SPECIFICITY_AND_QUALITY.compare(a.mediaType, b.mediaType));
    }

    public static boolean isFormMime(String contentType) {
        MediaType type = parseMediaType(contentType);
        // Parameters do not count, so "multipart/form-data; boundary=x" gives true.
        return type.is("application", "x-www-form-urlencoded") || type.is("multipart", "form-data");
    }

    public static boolean isJsonMime(String contentType) {
        return isJsonMime(parseMediaType(contentType));
    }

    public static boolean isXmlMime(String contentType) {
        return isXmlMime(parseMediaType(contentType));
    }

    public static boolean isPlainMime(String contentType) {
        return isPlainMime(parseMediaType(contentType));
    }

    public static boolean isJsonMime(MediaType type) {
        // The suffix check admits structured types, for example application/problem+json.
        return type.is("application", "json") || type.mediaType.getSubtype().endsWith("+json");
    }

    public static boolean isXmlMime(MediaType type) {
        // Both application/xml and text/xml count, as does a suffix type such as
        // application/atom+xml.
        return type.is("application", "xml") || type.is("text", "xml") || type.mediaType.getSubtype().endsWith("+xml");
    }

    public static boolean isPlainMime(MediaType type) {
        return type.is("text", "plain");
    }

    public static boolean isStreamMime(MediaType type) {
        return type.is("application", "octet-stream");
    }

    /**
     * Spring lower-cases type and subtype when parsing, so "Application/JSON" still matches the
     * lower-case literals passed in here.
     */
    private boolean is(String type, String subtype) {
        return type.equals(mediaType.getType()) && subtype.equals(mediaType.getSubtype());
    }

    /**
     * The charset parameter; null when there is none.
     */
    public Charset getCharset() {
        return mediaType.getCharset();
    }

    /**
     * The type and subtype, as "type/subtype", without parameters.
     */
    public String getType() {
        return mediaType.getType() + "/" + mediaType.getSubtype();
    }
}
