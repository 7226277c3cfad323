/*
 * Contract for a WBXML document type: its token tables, MIME types, page id and public id.
 */
package net.rim.ippp.wap.wbxml.tokens;

import net.rim.utility.IntObjectHashMap;

public interface WapDocumentType {
    IntObjectHashMap getAttrStartTable();
    IntObjectHashMap getAttrValueTable();
    IntObjectHashMap getTagTable();
    String getMimeType();
    String getWbxmlMimeType();
    byte getPageId();
    String getPublicId();
}
