package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * SlCodeBook defines tag tokens, attribute tokens, etc. as an implementation
 * of the CodeBook interface.  This class provides the information for
 * the sl MIME type.
 */
class SlCodeBook implements CodeBook
{
    /**
     * Static tables shared by every SlCodeBook; only code page 0 is filled.
     */
    public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
    /**
     * 0x06 here against 0x05 in SiCodeBook, one identifier per document type.
     */
    public static final byte publicIdentifier = 0x06;

    //initialize the tables for the SlCodeBook.
    static
    {
        //tag table: maps string tag to integer token
        Hashtable tagTable = new Hashtable(3);
        tagTables.put(0, tagTable);

        //attribute start table: maps string attribute/value pair
        //to integer token
        Hashtable attrStartTable = new Hashtable(13);
        attrStartTables.put(0, attrStartTable);

        //attribute value table: maps string attribute value
        //(abbreviation) to integer token
        Hashtable attrValueTable = new Hashtable(7);
        attrValueTables.put(0, attrValueTable);

        // The SL document has a single element, so its tag table holds one token.
        tagTable.put("sl", new Integer(0x05));

        // Each action value gets its own token; href alone is 0x08, and the URL-prefixed forms run
        // up to 0x0C.
        attrStartTable.put("action=execute-low", new Integer(0x05));
        attrStartTable.put("action=execute-high", new Integer(0x06));
        attrStartTable.put("action=cache", new Integer(0x07));
        attrStartTable.put("href", new Integer(0x08));
        attrStartTable.put("href=http://", new Integer(0x09));
        attrStartTable.put("href=http://www.", new Integer(0x0A));
        attrStartTable.put("href=https://", new Integer(0x0B));
        attrStartTable.put("href=https://www.", new Integer(0x0C));

        // Same value tokens as SiCodeBook, all at 0x80 or above as WBXML attribute values require.
        attrValueTable.put(".com/", new Integer(0x85));
        attrValueTable.put(".edu/", new Integer(0x86));
        attrValueTable.put(".net/", new Integer(0x87));
        attrValueTable.put(".org/", new Integer(0x88));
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
        return "text/vnd.wap.sl";
    }

    public String getToMIME()
    {
        return "application/vnd.wap.slc";
    }

    public byte getPublicIdentifier()
    {
        return publicIdentifier;
    }

    public String getDocType()
    {
        return "-//ALNOLIO//DTD SL 1.0//EN";
    }
}
