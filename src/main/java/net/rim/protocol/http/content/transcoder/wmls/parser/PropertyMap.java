package net.rim.protocol.http.content.transcoder.wmls.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.ippp.binary.ConsoleOut;

/**
 * A <code>PropertyMap</code> is a Hashtable containing multiple values associated with the same key. Multiple values for the same key can be stored by separating them with semicolons. This class
 * provides utility methods for dealing with this convention.
 */

public class PropertyMap extends Hashtable {

    /**
     * Prints every entry, but only when the map itself holds a "dumpProperties" key.
     */
    public void dumpProperties() {
        if (null != getProperty("dumpProperties")) {
            for (Enumeration keys = keys(); keys.hasMoreElements();) {
                String val;
                String key = (String) keys.nextElement();
                if (null == (val = getProperty(key)))
                    ConsoleOut.out.println("Parsing property: <" + key + ">");
                else
                    ConsoleOut.out.println("Parsing property: <" + key + "> = <" + val + ">");
            }
        }
    }

    /**
     * Return the first value associated with the given key, ignoring other values.
     * 
     * @param key
     *            The key. Cannot be null.
     * @return The first value associated with the given key, up to but not including the first occurence of ';', or null if the key is not found.
     */
    public String getFirstValue(String key) {
        String value = (String) get(key);
        // With "a;b;c" stored this returns "a"; a value with no semicolon comes back whole, and a
        // missing key gives null.
        if (null != value) {
            int index = value.indexOf(';');
            if (-1 != index)
                value = value.substring(0, index);
        }
        return value;
    }

    public String getProperty(String key) {
        return (String) get(key);
    }

    /**
     * Split the value associated with the given key into vector. May throw assorted exceptions.
     * 
     * @param key
     *            The key. Cannot be null.
     * @param stripSpaces
     *            If true, spaces and tabs will be removed from string values.
     * @return a vector containing String objects, possibly empty ones.
     */
    public Vector splitValues(String key, boolean stripSpaces) {
        // Every failure, including the offset errors below, leaves through rethrowUnchecked, so
        // callers get checked exceptions without a throws clause.
        try {
            Vector elementVector = new Vector();

            String value = getProperty(key);
            if (null != value) {
                for (;;) {
                    String element;
                    int index = value.indexOf(';');
                    boolean last = -1 == index;
                    if (last) {
                        // The element is the entire string; this is the last pass.
                        index = value.length();
                    }
                    /*
                     * See if this element is "<key>Offset=<number>". The number tells at which vector element the following strings go; the vector is padded with empty strings up
                     * to that offset.
                     */
                    element = value.substring(0, index);
                    int offsetIndex = element.indexOf('=');
                    // Only an element whose name is exactly the key plus "Offset" is a directive;
                    // for key K, "a;KOffset=3;b;c" yields [a, "", "", b, c].
                    if (-1 != offsetIndex && element.substring(0, offsetIndex).equals(key + "Offset")) {
                        int offset;
                        try {
                            element = element.substring(offsetIndex + 1, element.length());
                            offset = Integer.parseInt(element);
                        } catch (NumberFormatException e) {
                            throw new Exception(TranscoderLogger.getResource("INTEGER_PROPERTY_OFFSET_PARSING") + " '" + element + "'" + " for " + key);
                        }
                        // OK, see if we're at the correct offset in the
                        // result vector. We expect them to be in sequence.
                        int delta = offset - elementVector.size();
                        // Offsets may only move forward; one below the current size is rejected
                        // rather than overwriting earlier elements.
                        if (0 > delta)
                            throw new Exception(TranscoderLogger.getResource("PROPERTY_OFFSET") + " '" + offset + "' for " + key + " " + TranscoderLogger.getResource("LESS_THAN_COUNT") + " '"
                                    + elementVector.size() + "'");
                        // The directive itself adds no element, only padding.
                        for (; 0 < delta; --delta)
                            elementVector.addElement("");
                    } else if (!stripSpaces)
                        elementVector.addElement(element);
                    else {
                        int length = element.length();
                        // Only spaces and tabs are removed, and from anywhere in the element, not
                        // just its ends.
                        StringBuffer strippedString = new StringBuffer(length);
                        for (int i = 0; i < length; ++i) {
                            char c = element.charAt(i);
                            switch (c) {
                                case ' ':
                                case '\t':
                                    break;
                                default:
                                    strippedString.append(c);
                                    break;
                            }
                        }
                        elementVector.addElement(strippedString.toString());
                    }
                    if (last)
                        break;
                    // Continue with the text after this semicolon; two adjacent semicolons yield
                    // an empty element.
                    value = value.substring(index + 1, value.length());
                }
            }
            return elementVector;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads one line ended by a line feed, then cuts the comment, expands %NAME% references and
     * trims. Returns null at end of stream.
     */
    private String readLogicalLine(InputStream is) throws IOException {
        int c;
        StringBuffer string = new StringBuffer();
        for (;;) {
            // Each byte becomes one char of the same code, so multi-byte encodings are not
            // decoded. Carriage returns are dropped anywhere in the line.
            c = is.read();
            if (c < 0) {
                if (0 == string.length())
                    return null;
                break;
            }
            // Ignore carriage returns.
            if ('\r' == c)
                continue;
            // Leave the loop if we see a line feed.
            if ('\n' == c)
                break;
            // Otherwise (anything besides line feed), add to the current line.
            string.append((char) c);
        }
        String line = new String(string);
        // First of all, strip out comment.
        {
            // Comments are cut before substitution, so a '#' inside a substituted value is kept.
            int commentStart = line.indexOf('#');
            if (-1 != commentStart)
                line = line.substring(0, commentStart);
        }
        // Replace embedded %A%, %B%, %C%, %D%, %N%, etc. with
        // the value of these properties (A, B, C, D, N, etc.)
        // If they are not defined, however, then just zap them.
        int searchPosition = 0;
        // With A=x defined, "p%A%q" becomes "pxq", "p%%q" becomes "p%q" and an undefined "%Z%"
        // vanishes. A lone '%' is left as it is.
        for (;;) {
            // Find the first % symbol.
            int beginReplacePos = line.indexOf('%', searchPosition);
            if (-1 == beginReplacePos)
                break;
            // OK, found the beginning of a replacable expression; look for the
            // terminating %.
            int endReplacePos = line.indexOf('%', beginReplacePos + 1);
            if (-1 == endReplacePos)
                break;
            // OK, we found the substitution limits:
            // line = pre + "%" + substitution + "%" + suf
            String pre = line.substring(0, beginReplacePos), suf = line.substring(endReplacePos + 1, line.length());
            // Empty substitution is special; a %%-sequence stands for a
            // single % in the output string. Go past it.
            if (endReplacePos == beginReplacePos + 1) {
                // The single '%' now sits at beginReplacePos, so resuming at endReplacePos keeps
                // it from pairing with a later '%'.
                line = pre + '%' + suf;
                searchPosition = endReplacePos;
                continue;
            }
            // If we find the expression between %'s, replace it.
            // Leave the embedded text alone.
            String substitute = line.substring(beginReplacePos + 1, endReplacePos);
            // Values come from properties loaded so far, so a reference sees only sections read
            // earlier or already in the map.
            String replace = getProperty(substitute);
            if (null == replace) {
                line = pre + suf;
                // Resume where the reference was, since the text after it has shifted left into
                // that spot.
                searchPosition = beginReplacePos;
                continue;
            }
            line = pre + replace + suf;
            // Resume after the inserted value, so '%' signs inside it are never expanded.
            searchPosition = beginReplacePos + replace.length();
        }
        // Trim the leading and trailing white space.
        int len = line.length();
        int firstNonWhiteSpaceChar;
        // Any char at or below space, control characters included, counts as white space.
        for (firstNonWhiteSpaceChar = 0; firstNonWhiteSpaceChar < len; ++firstNonWhiteSpaceChar)
            if (line.charAt(firstNonWhiteSpaceChar) > ' ')
                break;
        int lastNonWhiteSpaceChar;
        for (lastNonWhiteSpaceChar = len - 1; lastNonWhiteSpaceChar >= 0; --lastNonWhiteSpaceChar)
            if (line.charAt(lastNonWhiteSpaceChar) > ' ')
                break;
        if (firstNonWhiteSpaceChar > lastNonWhiteSpaceChar)
            return "";
        return line.substring(firstNonWhiteSpaceChar, lastNonWhiteSpaceChar + 1);
    }

    /**
     * Each [name] line starts a key; the following non-blank lines are joined with ';' into its
     * value. Failures, including the IOExceptions for bad lines, propagate unchecked.
     */
    public void load(String fName, InputStream is) {
        try {
            int lineNumber = 0;
            String sectionInfo = null, data = null;
            for (;;) {
                String thisLine = readLogicalLine(is);
                // Counted after the read, so lineNumber is the 1-based number of the line just
                // read.
                ++lineNumber;

                // The last section is only stored here, since no header follows it.
                if (null == thisLine) {
                    // Be sure to store away the last set of data.
                    if (null != sectionInfo && null != data)
                        put(sectionInfo, data);
                    return;
                }
                // If it's a blank line, droppit into the bin!
                // There may be comments, which we filtered out.
                if (0 == thisLine.length()) {
                    continue;
                }
                // New data section start? Store the current section and
                // start the new one.
                if ('[' == thisLine.charAt(0)) {
                    int endSectionInfoPos = thisLine.indexOf(']');
                    // The first ']' must be the last char; "[a]b" and "[a]b]" are both rejected.
                    if (endSectionInfoPos != thisLine.length() - 1)
                        throw new IOException(fName + "(" + lineNumber + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + thisLine + "'");
                    // sectionInfo is the key -- it's the stuff between the brackets.
                    // data continues any value already stored for that key.
                    if (null != sectionInfo && null != data)
                        put(sectionInfo, data);
                    sectionInfo = thisLine.substring(1, endSectionInfoPos);
                    // Starting from the stored value means a section named twice appends to it
                    // instead of replacing it.
                    data = getProperty(sectionInfo);
                    continue;
                }
                // Data lines before any section header have no key and are rejected.
                if (null == sectionInfo)
                    throw new IOException(fName + "(" + lineNumber + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + thisLine + "'");
                // Otherwise, store all the lines separated by semicolons.
                // If this is the first line, then it's stored as is.
                if (null == data)
                    data = thisLine;
                else
                    data += ';' + thisLine;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, and the erased cast lets any
        // Throwable, checked or not, propagate unchanged. The return type only lets callers write
        // throw.
        throw (T) thrown;
    }

}
