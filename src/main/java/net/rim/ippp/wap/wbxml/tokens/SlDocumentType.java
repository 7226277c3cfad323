/*
 * Supplies the token tables and identifiers for a second WAP document type, with page id 0x06. It
 * has the same shape as SiDocumentType: static maps holding one page-0 Hashtable each, filled once
 * at class load and shared by all instances through the getters. WapContentTranscoder registers it
 * so that content of its MIME type is encoded with these tables and labelled with its WBXML type.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

public class SlDocumentType implements WapDocumentType {
    public static IntObjectHashMap attrStartTable = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTable = new IntObjectHashMap(1);
    public static IntObjectHashMap tagTable = new IntObjectHashMap(1);
    public static final byte pageId = 0x06;

    static {
       Hashtable as0 = new Hashtable(3);
       attrStartTable.put(0, as0);
       Hashtable av0 = new Hashtable(13);
       attrValueTable.put(0, av0);
       Hashtable tag0 = new Hashtable(7);
       tagTable.put(0, tag0);
       as0.put("sl", new Integer(0x05));
       av0.put("action=execute-low", new Integer(0x05));
       av0.put("action=execute-high", new Integer(0x06));
       av0.put("action=cache", new Integer(0x07));
       av0.put("href", new Integer(0x08));
       av0.put("href=http://", new Integer(0x09));
       av0.put("href=http://www.", new Integer(0x0A));
       av0.put("href=https://", new Integer(0x0B));
       av0.put("href=https://www.", new Integer(0x0C));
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
        return "text/vnd.wap.sl";
    }

    public String getWbxmlMimeType() {
        // Becomes the outgoing Content-Type when a body arrives labelled with the MIME type above.
        return "application/vnd.wap.slc";
    }

    public byte getPageId() {
        return pageId;
    }
    public String getPublicId() {
        return "-//ALNOLIO//DTD SL 1.0//EN";
    }
}
