package net.rim.ippp.wap.wbxml.tokens;

import net.rim.ippp.wap.util.CodeTable;

public interface WapDocumentType {
    CodeTable getAttrStartTable();
    CodeTable getAttrValueTable();
    CodeTable getTagTable();
    String getMimeType();
    String getWbxmlMimeType();
    byte getPageId();
    String getPublicId();
}
