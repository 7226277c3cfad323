/*
 * Checks SimplifiedRE.toStandardRegex, which turns an access-control pattern with * and ?
 * wildcards into a Java regular expression. Matching uses String.matches, so the whole text must
 * match.
 */
package net.rim.shared.service.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The wildcard rules of the access-control URL patterns. */
public class SimplifiedRETest
{
    private static boolean matches(String pattern, String text)
    {
        // String.matches requires the whole text to match; that is why file12.txt fails against
        // file?.txt, where ? stands for exactly one character.
        return text.matches(SimplifiedRE.toStandardRegex(pattern));
    }

    @Test
    public void wildcardsMatchRunsAndSingleCharacters()
    {
        // * becomes .* and each literal dot is escaped.
        assertEquals(".*\\.example\\.com", SimplifiedRE.toStandardRegex("*.example.com"));
        assertTrue(matches("http://*.example.com/*", "http://www.example.com/a/b"));
        assertFalse(matches("http://*.example.com/*", "http://www.example.org/a"));
        assertTrue(matches("file?.txt", "file1.txt"));
        assertFalse(matches("file?.txt", "file12.txt"));
    }

    @Test
    public void escapedWildcardsAndMetacharactersAreLiteral()
    {
        // A backslash before a wildcard makes it literal, so a\*b matches only the text a*b.
        assertTrue(matches("a\\*b", "a*b"));
        assertFalse(matches("a\\*b", "axb"));
        assertTrue(matches("q\\?", "q?"));
        // Regex metacharacters in a pattern stay literal, so a+b does not match aab.
        assertFalse(matches("a+b", "aab"));
        assertTrue(matches("(x)[y]", "(x)[y]"));
    }
}
