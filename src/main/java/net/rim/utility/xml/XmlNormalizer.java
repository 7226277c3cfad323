/*
 * Turns indented XML into one line with a single regular-expression pass plus a trim; null passes
 * through unchanged.
 */
package net.rim.utility.xml;

/**
 * Normalizes XML text for logging: the whitespace between tags is dropped, so a document is
 * written on one line.
 */
public class XmlNormalizer
{
    public static String normalize(String xml)
    {
        if (xml == null)
        {
            return null;
        }
        // Only whitespace runs between '>' and '<' are removed, so "<a>\n  <b/>\n</a>" becomes
        // "<a><b/></a>" while the spaces in "<a> x </a>" stay.
        return xml.replaceAll(">\\s+<", "><").trim();
    }
}
