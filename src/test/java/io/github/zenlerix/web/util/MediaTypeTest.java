/*
 * Checks how MediaType sorts content types into families, parses a type and its charset, and
 * orders Accept entries.
 */
package io.github.zenlerix.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MediaTypeTest {

    @Test
    void contentTypeFamiliesAllowParametersAndSuffixes() {
        // A family check ignores parameters such as boundary or charset, and a "+json" or "+xml"
        // suffix counts as that family.
        assertTrue(MediaType.isFormMime("multipart/form-data; boundary=xyz"));
        assertTrue(MediaType.isFormMime("application/x-www-form-urlencoded;charset=UTF-8"));
        assertFalse(MediaType.isFormMime("application/json"));
        assertTrue(MediaType.isJsonMime("application/problem+json;charset=UTF-8"));
        assertFalse(MediaType.isJsonMime("text/plain"));
        assertTrue(MediaType.isXmlMime("text/xml"));
        assertTrue(MediaType.isXmlMime("application/atom+xml"));
        assertTrue(MediaType.isPlainMime("text/plain; charset=GBK"));
        assertFalse(MediaType.isPlainMime("text/html"));
        assertTrue(MediaType.isStreamMime(MediaType.parseMediaType("application/octet-stream")));
    }

    @Test
    void typeIsTypeSlashSubtypeAndCharsetComesFromItsParameter() {
        // getType() drops the parameters and keeps only type/subtype, while the charset parameter
        // becomes a Charset.
        MediaType type = MediaType.parseMediaType("application/json;charset=GBK");
        assertEquals("application/json", type.getType());
        assertEquals("GBK", type.getCharset().name());
        // With no charset parameter, getCharset() returns null rather than a default.
        assertNull(MediaType.parseMediaType("text/html").getCharset());
    }

    @Test
    void mostSpecificThenHighestQualityComesFirst() {
        List<MediaType> types = MediaType.parseMediaTypes("*/*, text/*, text/plain;q=0.5");
        MediaType.sortBySpecificityAndQuality(types);
        assertEquals("text/plain", types.get(0).getType());
        assertEquals("*/*", types.get(2).getType());
        // When entries are equally specific, the higher q wins, so json at 0.8 comes before xml at
        // 0.5.
        types = MediaType.parseMediaTypes("application/xml;q=0.5, application/json;q=0.8");
        MediaType.sortBySpecificityAndQuality(types);
        assertEquals("application/json", types.get(0).getType());
    }
}
