/*
 * Literal XML markup delimiters held as CharSequence constants, with ALL_TOKENS listing all
 * sixteen; several are prefixes of longer ones, for example "<" of "</", "<!--", "<![CDATA[" and
 * "<?xml".
 */
package net.rim.utility.xml.reader;

public class XmlTokens {
	public static CharSequence XML_DECL = "<?xml";
	public static CharSequence PI_END = "?>";
	public static CharSequence TAG_OPEN = "<";
	public static CharSequence TAG_CLOSE = ">";
	public static CharSequence EMPTY_TAG_END = "/>";
	public static CharSequence END_TAG_OPEN = "</";
	public static CharSequence EQUALS = "=";
	public static CharSequence PERCENT = "%";
	public static CharSequence AMPERSAND = "&";
	public static CharSequence CDATA_START = "<![CDATA[";
	public static CharSequence CDATA_END = "]]>";
	public static CharSequence COMMENT_START = "<!--";
	public static CharSequence COMMENT_END = "-->";
	public static CharSequence DOUBLE_QUOTE = "\"";
	public static CharSequence SINGLE_QUOTE = "'";
	public static CharSequence XMLNS_PREFIX = "xmlns:";

	/**
	 * The array takes the field values once, at class initialization, and the fields are not
	 * final, so assigning a new value to a field later leaves the array holding the earlier token.
	 */
	public static CharSequence[] ALL_TOKENS = new CharSequence[]{
			XML_DECL,  PI_END, TAG_OPEN, TAG_CLOSE, EMPTY_TAG_END, END_TAG_OPEN ,
			EQUALS, PERCENT, AMPERSAND, CDATA_START, CDATA_END,
		    COMMENT_START, COMMENT_END, DOUBLE_QUOTE, SINGLE_QUOTE, XMLNS_PREFIX};
}
