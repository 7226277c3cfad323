/*
 * Interface for per-page token tables, plus the source and target MIME types, public identifier
 * and document type.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import net.rim.utility.IntObjectHashMap;

public interface CodeBook
{
	IntObjectHashMap getTagTables();
	IntObjectHashMap getAttrStartTables();
	IntObjectHashMap getAttrValueTables();
	String getFromMIME();
	String getToMIME();
	byte getPublicIdentifier();
	String getDocType();

}
