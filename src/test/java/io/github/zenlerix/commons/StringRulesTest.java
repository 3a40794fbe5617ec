/*
 * Checks the StringUtil and SelectorUtil rules the framework relies on: splitting a dotted method
 * path at its last dot, wildcard matching with and without case, and what counts as blank.
 */
package io.github.zenlerix.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringRulesTest {

    @Test
    void methodPathSplitsAtTheLastDotAndHasNoClassPartWithoutOne() {
        // "a.b.UserHandle.list" splits at its last dot into class part "a.b.UserHandle" and method
        // "list".
        assertEquals("a.b.UserHandle", StringUtil.substringBeforeLast("a.b.UserHandle.list", "."));
        assertEquals("list", StringUtil.substringAfterLast("a.b.UserHandle.list", "."));
        // With no dot, the part before is "" rather than the whole text, while the part after is
        // the whole text, so a bare name has an empty class part.
        assertEquals("", StringUtil.substringBeforeLast("list", "."));
        assertEquals("list", StringUtil.substringAfterLast("list", "."));
    }

    @Test
    void wildcardsMatchRunsAndSingleCharacters() {
        assertTrue(SelectorUtil.match("application/*", "application/json", false));
        // Case-insensitive matching lets an upper-case pattern match lower-case text; the same
        // call with case sensitivity on fails below.
        assertTrue(SelectorUtil.match("APPLICATION/*", "application/json", false));
        assertFalse(SelectorUtil.match("APPLICATION/*", "application/json", true));
        assertTrue(SelectorUtil.match("/static/?.css", "/static/a.css", true));
        // '?' stands for exactly one character, so "ab" does not fit "?.css".
        assertFalse(SelectorUtil.match("/static/?.css", "/static/ab.css", true));
        assertFalse(SelectorUtil.match("text/*", "application/json", false));
    }

    @Test
    void blankMeansNullEmptyOrWhitespace() {
        assertTrue(StringUtil.isBlank(" \t"));
        // A whitespace-only string counts as blank, so the default is returned.
        assertEquals("x", StringUtil.defaultIfBlank(" ", "x"));
        assertEquals("Name", StringUtil.capitalize("name"));
    }
}
