/*
 * Percent-encodes URI strings in two ways after trimming. encode escapes only the characters in a
 * fixed ASCII set and passes everything else through. encodeNonUSASCII escapes spaces and writes
 * every non-ASCII character as its UTF-8 bytes. Both emit each byte as % plus two upper-case hex
 * digits.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.BitSet;

/**
 * Utility class to percent encode a URI
 */
public class URIEncoderUtil
{
    /*
     * Characters to percent-escape:
     * {}[]<>|~#^ \`"
     */
    public final static BitSet unsafeChars = new BitSet(256);
    // End Characters to percent-escape
    
    static {
    	// encode consults this set for every character; chars above 255 are never set, so they
    	// pass through encode unchanged.
    	unsafeChars.set('{');
        unsafeChars.set('}');
        unsafeChars.set('[');
        unsafeChars.set(']');
        unsafeChars.set('<');
        unsafeChars.set('>');
        unsafeChars.set('|');
        unsafeChars.set('~');
        unsafeChars.set('#');
        unsafeChars.set('^');
        unsafeChars.set(' ');
        unsafeChars.set('\\');
        unsafeChars.set('`');
        unsafeChars.set('"');
    }

    
    public static String encode(String s) {
    	// Null and empty strings come back as they are, before trimming; a string of only spaces
    	// trims to empty and returns empty.
    	if (s == null || s.length() == 0)
    		return s;    	
    	
    	//removes whitespaces from beginning and end.
    	s = s.trim();
    	
    	int len = s.length();
    		
    	StringBuffer escapedURL = new StringBuffer(len);  // guess
    	char ch;
    	int i = 0;
    	while (i < len) {
    		ch = s.charAt(i);
    		// Example: a b#c becomes a%20b%23c; % itself is not in the set, so already-escaped
    		// input is not escaped again.
    		if (unsafeChars.get(ch)) {
    			writeByte(escapedURL, ch);
    		} else {
    			escapedURL.append(ch);
    		}
    		i++;
    	}
    	return escapedURL.toString();
    }
    
    public static String encodeNonUSASCII(String s) {
    	if (s == null || s.length() == 0)
    		return s;
    	
    	//removes whitespaces from beginning and end.
    	s = s.trim();
    	
    	int len = s.length();
    	
    	StringBuffer escapedURL = new StringBuffer(len);  // guess
    	char ch;
    	int i = 0;
    	while (i < len) {
    		ch = s.charAt(i);
    		// A valid surrogate pair is joined into one code point, written as four UTF-8 bytes,
    		// and both chars are consumed; a lone surrogate falls to the next branch and is
    		// written as three bytes.
    		if (Character.isHighSurrogate(ch) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) {
    			writeUTF8Char(escapedURL, Character.toCodePoint(ch, s.charAt(i + 1)));
    			i++;
    		} else if (ch > 127) {
    			writeUTF8Char(escapedURL, ch);
    		} else if (ch == ' ') {
    			// Space is the only ASCII character escaped here; characters that encode escapes,
    			// such as # or {, pass through.
    			writeByte(escapedURL, ch);
    		} else {
    			escapedURL.append(ch);
    		}
    		i++;
    	}
    	return escapedURL.toString();
    }
    
    private static void writeByte(StringBuffer b, int ch) {
    	// 0xF == 1111
    	char hi = Character.toUpperCase(Character.forDigit((ch >> 4) & 0xF, 16));
    	char lo = Character.toUpperCase(Character.forDigit(ch & 0xF, 16));
    	b.append('%');
    	b.append(hi);
    	b.append(lo);
    }
    
    private static void writeUTF8Char(StringBuffer b, int ch){
    	// 0x3F == 111111 
    	// 0xF = 1111
    	if(ch <= 0x7F){
    		writeByte(b, ch);
    	} else if( ch <= 0x7FF ){
    		// Two-byte form, e.g. U+00E9: 0xC0|3 is C3 and 0x80|0x29 is A9, giving %C3%A9.
    		writeByte(b, 0xC0 | (ch >> 0x6));  //110xxxxx
    		writeByte(b, 0x80 | (ch & 0x3F)); // 10xxxxxx
    	} else if( ch <= 0xFFFF ){
    		// Three-byte form, e.g. U+20AC gives %E2%82%AC.
    		writeByte(b, 0xE0 | (ch >> 0xC));  // 1110xxxx
    		writeByte(b, 0x80 | ( (ch >> 0x6) & 0x3F));  // 10xxxxxx
    		writeByte(b, 0x80 | (ch & 0x3F)); // 10xxxxxx
    	} else {
    		// Four-byte form for code points above 0xFFFF, with uuuuu holding bits 16 to 20;
    		// U+1F600 gives %F0%9F%98%80.
    		int uuuuu = ch >> 16;
    		writeByte(b, (0xf0 | uuuuu >> 2)); //11110uuu
    		writeByte(b, (0x80 | ((uuuuu & 0b00000000000000000000000000000011) << 4) | ( (ch >> 0x0C) & 0x0000000F))); //10uuzzzz
    		writeByte(b, (0x80 | ( (ch >> 0x6) & 0x3F))); // 10yyyyyy
    		writeByte(b, (0x80 | (ch & 0x3F)));  // 10xxxxxx
    	}
    }
}
