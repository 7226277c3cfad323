/*
 * Exposes a codebook: int-keyed maps of tag, attribute-start and attribute-value tables, plus MIME
 * types, public identifier and doctype.
 */
package net.rim.utility.xml.jaxp;

import net.rim.utility.IntObjectHashMap;

public interface CodeBook {

    public IntObjectHashMap getTagTables();
    public IntObjectHashMap getAttrStartTables();
    public IntObjectHashMap getAttrValueTables();
    public String getFromMIME();
    public String getToMIME();
    public byte getPublicIdentifier();
    public String getDocType();
}
