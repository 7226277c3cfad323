package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * SiCodeBook defines tag tokens, attribute tokens, etc. as an implementation
 * of the CodeBook interface.  This class provides the information for
 * the si MIME type.
 */
class SiCodeBook implements CodeBook
{
    /**
     * Static, so all SiCodeBook instances share these tables; only code page 0 is filled.
     */
    public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
    /**
     * Differs from SlCodeBook's 0x06, so each document type has its own identifier.
     */
    public static final byte publicIdentifier = 0x05;

    //initialize the tables for the SiCodeBook.
    static
    {
        //tag table: maps string tag to integer token
        Hashtable tagTable = new Hashtable(7);
        tagTables.put(0, tagTable);

        //attribute start table: maps string attribute/value pair
        //to integer token
        Hashtable attrStartTable = new Hashtable(19);
        attrStartTables.put(0, attrStartTable);

        //attribute value table: maps string attribute value
        //(abbreviation) to integer token
        Hashtable attrValueTable = new Hashtable(7);
        attrValueTables.put(0, attrValueTable);

        // Tokens start at 0x05 because 0x00 to 0x04 are WBXML global tokens such as END and STR_I.
        tagTable.put("si", new Integer(0x05));
        tagTable.put("indication", new Integer(0x06));
        tagTable.put("info", new Integer(0x07));
        tagTable.put("item", new Integer(0x08));

        attrStartTable.put("action=signal-none", new Integer(0x05));
        attrStartTable.put("action=signal-low", new Integer(0x06));
        attrStartTable.put("action=signal-medium", new Integer(0x07));
        attrStartTable.put("action=signal-high", new Integer(0x08));
        attrStartTable.put("action=delete", new Integer(0x09));
        attrStartTable.put("created", new Integer(0x0A));
        attrStartTable.put("href", new Integer(0x0B));
        attrStartTable.put("href=http://", new Integer(0x0C));
        attrStartTable.put("href=http://www.", new Integer(0x0D));
        attrStartTable.put("href=https://", new Integer(0x0E));
        attrStartTable.put("href=https://www.", new Integer(0x0F));
        attrStartTable.put("si-expires", new Integer(0x10));
        attrStartTable.put("si-id", new Integer(0x11));
        attrStartTable.put("class", new Integer(0x12));

        // Value tokens are 0x80 or higher, the WBXML range for attribute values as opposed to
        // attribute starts.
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
        return "text/vnd.wap.si";
    }

    public String getToMIME()
    {
        return "application/vnd.wap.sic";
    }

    public byte getPublicIdentifier()
    {
        return publicIdentifier;
    }

    public String getDocType()
    {
        return "-//ALNOLIO//DTD SI 1.0//EN";
    }
}
