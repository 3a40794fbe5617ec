/*
 * Example: ("foo", "no slash") gives the message Invalid mime type "foo": no slash, and a null
 * type keeps the message alone.
 */
package io.github.zenlerix.web.util;

/**
 * 媒体类型无效
 */
public class InvalidMediaTypeException extends IllegalArgumentException {

    private static final long serialVersionUID = 3924731356296523214L;

    public InvalidMediaTypeException(String mediaType, String message) {
        super(mediaType == null ? message : "Invalid mime type \"" + mediaType + "\": " + message);
    }
}
