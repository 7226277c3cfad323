package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import net.rim.utility.IntHashtable;

public interface CodeBook
{
	/**
	 * Each table is keyed by code page; each entry maps names to Integer tokens.
	 */
	IntHashtable getTagTables();
	IntHashtable getAttrStartTables();
	IntHashtable getAttrValueTables();
	String getFromMIME();
	String getToMIME();
	byte getPublicIdentifier();
	String getDocType();

}
