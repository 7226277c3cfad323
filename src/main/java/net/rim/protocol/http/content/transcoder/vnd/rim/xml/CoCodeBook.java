/*
 * Maps CO document text to integer tokens for converting text/vnd.wap.co into
 * application/vnd.wap.coc. A static initializer runs once at class initialisation and fills code
 * page 0 of three static maps: one for tags, one for attribute starts and one for attribute
 * values. Each page is a Hashtable from String to Integer. The getters return those same static
 * maps, not copies, so every instance and every caller shares one set of tables.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

class CoCodeBook implements CodeBook
{
    public final static byte publicIdentifier = 7; //CO 1.0
    public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);

    static
    {
        // Populate the Cache Operation Tag table tokens (code page 0).
        tagTables.put(0, new Hashtable(7));
        Hashtable codePage = (Hashtable)tagTables.get(0);
        codePage.put("co", new Integer(5));
        codePage.put("invalidate-object", new Integer(6));
        codePage.put("invalidate-service", new Integer(7));

        // Populate the Cache Operation Attribute Start Tokens (code page 0).
        attrStartTables.put(0, new Hashtable(11));
        Hashtable attrStartPage0 = (Hashtable)attrStartTables.get(0);
        attrStartPage0.put("uri", new Integer(5));
        attrStartPage0.put("uri=http://", new Integer(6));
        attrStartPage0.put("uri=http://www.", new Integer(7));
        attrStartPage0.put("uri=https://", new Integer(8));
        attrStartPage0.put("uri=https://www.", new Integer(9));

        // Populate the Cache Operation Tag Attribute Value Tokens (code page 0).
        attrValueTables.put(0, new Hashtable(7));
        Hashtable attrValuePage0 = (Hashtable)attrValueTables.get(0);
        attrValuePage0.put(".com/", new Integer(133));
        attrValuePage0.put(".edu/", new Integer(134));
        attrValuePage0.put(".net/", new Integer(135));
        attrValuePage0.put(".org/", new Integer(136));
    }

    public IntObjectHashMap getTagTables()
    {
        return tagTables;
    }

    public IntObjectHashMap getAttrStartTables()
    {
        return attrStartTables;
    }

    public IntObjectHashMap getAttrValueTables()
    {
        return attrValueTables;
    }

    public String getFromMIME()
    {
        return "text/vnd.wap.co";
    }

    public String getToMIME()
    {
        return "application/vnd.wap.coc";
    }

    /**
     * Returns the static byte 7, which is the same for every instance.
     */
    public byte getPublicIdentifier()
    {
        return publicIdentifier;
    }

    public String getDocType()
    {
        return "-//ALNOLIO//DTD CO 1.0//EN";
    }
}
