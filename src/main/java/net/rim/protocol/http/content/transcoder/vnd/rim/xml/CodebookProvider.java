/*
 * Supplies a codebook's int-keyed tag, attribute and string tables with its MIME types, doctype
 * token and public identifier.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import net.rim.utility.IntObjectHashMap;

public interface CodebookProvider {
	public IntObjectHashMap getTagTable();
	public IntObjectHashMap getAttrTable();
	public IntObjectHashMap getStringTable();
	public String getMimeType();
	public String getCompiledMimeType();
	public byte getDocTypeToken();
	public String getPublicId();
}
