package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

/**
 * Supplies one document type's token tables, MIME types and public identifier.
 */
public interface CodebookProvider {
	public CodePageMap getTagTable();
	public CodePageMap getAttrTable();
	public CodePageMap getStringTable();
	public String getMimeType();
	public String getCompiledMimeType();
	public byte getDocTypeToken();
	public String getPublicId();
}
