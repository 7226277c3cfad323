/*
 * Supplies the token tables and identifiers for one WAP document type, with page id 0x05. A static
 * block fills three maps keyed by code page. Each map holds a single Hashtable at page 0 that maps
 * strings to integer tokens. The getters return these same static maps, so every instance and
 * every caller shares them and can change them. WapContentTranscoder registers an instance under
 * its MIME type and public id to choose the WBXML output type.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

public class SiDocumentType implements WapDocumentType {
    public static IntObjectHashMap attrStartTable = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTable = new IntObjectHashMap(1);
    public static IntObjectHashMap tagTable = new IntObjectHashMap(1);
    public static final byte pageId = 0x05;

    static {
        // Only page 0 is populated in each table.
        Hashtable as0 = new Hashtable(7);
        attrStartTable.put(0, as0);
        Hashtable av0 = new Hashtable(19);
        attrValueTable.put(0, av0);
        Hashtable tag0 = new Hashtable(7);
        tagTable.put(0, tag0);
        as0.put("si", new Integer(0x05));
        as0.put("indication", new Integer(0x06));
        as0.put("info", new Integer(0x07));
        as0.put("item", new Integer(0x08));
        av0.put("action=signal-none", new Integer(0x05));
        av0.put("action=signal-low", new Integer(0x06));
        av0.put("action=signal-medium", new Integer(0x07));
        av0.put("action=signal-high", new Integer(0x08));
        av0.put("action=delete", new Integer(0x09));
        av0.put("created", new Integer(0x0A));
        av0.put("href", new Integer(0x0B));
        av0.put("href=http://", new Integer(0x0C));
        av0.put("href=http://www.", new Integer(0x0D));
        av0.put("href=https://", new Integer(0x0E));
        av0.put("href=https://www.", new Integer(0x0F));
        av0.put("si-expires", new Integer(0x10));
        av0.put("si-id", new Integer(0x11));
        av0.put("class", new Integer(0x12));
        // The tag table maps domain suffix strings to values 0x85–0x88.
        tag0.put(".com/", new Integer(0x85));
        tag0.put(".edu/", new Integer(0x86));
        tag0.put(".net/", new Integer(0x87));
        tag0.put(".org/", new Integer(0x88));
     }

     public IntObjectHashMap getAttrStartTable() {
         return attrStartTable;
     }

     public IntObjectHashMap getAttrValueTable() {
         return attrValueTable;
     }

     public IntObjectHashMap getTagTable() {
         return tagTable;
     }

    public String getMimeType() {
        return "text/vnd.wap.si";
    }

    public String getWbxmlMimeType() {
        return "application/vnd.wap.sic";
    }

    public byte getPageId() {
        return pageId;
        }
    public String getPublicId() {
        // This string is one of the three keys WapContentTranscoder registers the type under.
        return "-//ALNOLIO//DTD SI 1.0//EN";
    }
}
