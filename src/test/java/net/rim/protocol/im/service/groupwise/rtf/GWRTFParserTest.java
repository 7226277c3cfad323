/*
 * Feeds small RTF documents as ASCII bytes to GWRTFParser, calls parse and compares getText with
 * the expected characters, covering a font switch that picks the code page for hex escapes and a
 * Unicode control word whose fallback must be dropped.
 */
package net.rim.protocol.im.service.groupwise.rtf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class GWRTFParserTest
{
    /** A font switch in RTF's usual form, "\f1 " with its delimiting space, selects the font's code page. */
    @Test
    public void fontSwitchFollowedBySpaceSelectsItsCodePage() throws Exception
    {
        String rtf = "{\\rtf1\\ansi\\ansicpg1252\\deff0{\\fonttbl{\\f0\\fcharset0 Arial;}{\\f1\\fcharset204 Times;}}"
            + "\\f1 \\'cf\\'f0\\'e8\\'e2\\'e5\\'f2\\f0  caf\\'e9\\par}";
        GWRTFParser parser = new GWRTFParser(new ByteArrayInputStream(rtf.getBytes("US-ASCII")));
        parser.parse();
        // The first space after \f0 only ends the control word, so exactly one space separates the
        // two words, and \par gives the closing CR LF.
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442 caf\u00e9\r\n", parser.getText());
    }

    /** A Unicode character is followed by its one-character fallback, a hex escape, which is skipped whole. */
    @Test
    public void unicodeCharacterSkipsItsFallback() throws Exception
    {
        // 8364 decimal is 0x20AC, the expected middle character; the \'80 after it is the
        // fallback, which, if kept, would add a character before B.
        String rtf = "{\\rtf1\\ansi\\ansicpg1252\\deff0{\\fonttbl{\\f0\\fcharset0 Arial;}}\\f0 A\\u8364\\'80B}";
        GWRTFParser parser = new GWRTFParser(new ByteArrayInputStream(rtf.getBytes("US-ASCII")));
        parser.parse();
        assertEquals("A\u20acB", parser.getText());
    }
}
