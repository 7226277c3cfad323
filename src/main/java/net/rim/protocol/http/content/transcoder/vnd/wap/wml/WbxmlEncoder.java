/*
 * Encodes a stream of parsed WML tags into WBXML bytes. Callers pass tags one at a time to
 * writeElement. It holds text nodes until the next non-text tag, then emits inline strings,
 * variable references, tag tokens and attribute tokens into an in-memory body buffer, using lookup
 * tables built once when the class loads. A DOCTYPE tag sets the public-identifier byte and can
 * switch on strict rejection of unknown tags, while a stack of open tag names checks that end tags
 * match. flush must run last: it writes the four-byte header, whose public-id and charset bytes
 * depend on that state, and then the buffered body.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * One instance encodes one document: wmlVersion, strictTags, tagStack and the body buffer carry
 * over between writeElement calls and nothing here resets them.
 */
public class WbxmlEncoder {
	/**
	 * Closes either an element's content or its attribute list.
	 */
	private static final int TOKEN_END = 0x1;
	/**
	 * Prefix for an inline string; the string's bytes follow and end with a 0 byte, as written by
	 * writeStringBuffer.
	 */
	private static final int TOKEN_STR_I = 0x3;
	/**
	 * Each of the three variable tokens is followed directly by the variable name as a
	 * null-terminated string, with no STR_I. This one is used for the ":e" forms and for bare
	 * variables inside URL-valued attributes.
	 */
	private static final int VAR_ESCAPED_TOKEN = 0x40;
	/**
	 * Used only for the explicit ":u" forms.
	 */
	private static final int VAR_UNESCAPED_TOKEN = 0x41;
	/**
	 * Used for the ":n" forms and for bare variables outside URL-valued attributes.
	 */
	private static final int VAR_PLAIN_TOKEN = 0x42;

	/**
	 * ORed into a tag token when the tag has attributes; the attribute list then ends with
	 * TOKEN_END.
	 */
	private static final int ATTRIBUTES_FLAG = 0x80;
	private static final int TOKEN_BIT_CONTENT_129 = 0x81;
	private static final int TOKEN_BIT_CONTENT_130 = 0x82;

	/**
	 * First header byte, written by flush.
	 */
	private static final int WBXML_VERSION = 0x02;

	/**
	 * IANA MIBenum for ISO-8859-1, written as the charset byte when useIso88591 is set.
	 */
	private static final int ISO_8859_1_MIBENUM = 0x04;

	/**
	 * Default public-identifier byte, kept when no DOCTYPE arrives or its version is not
	 * recognised.
	 */
	private static final int WML_VERSION_1_2 = 0x09;
	private static final int WML_VERSION_1_3 = 0x0a;

	/**
	 * Exact public identifiers; only an exact match with one of these turns on strictTags.
	 */
	private static final String WML_1_0_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.0//EN";
	private static final String WML_1_1_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.1//EN";
	private static final String WML_1_2_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.2//EN";
	private static final String WML_1_3_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.3//EN";

	private static final String ISO_8859_1_NAME = "ISO-8859-1";

	/**
	 * Receives the header and body only when flush runs.
	 */
	private DataOutput output;
	/**
	 * Text tags waiting for the next non-text tag, so that adjacent text nodes merge into one
	 * string before variable parsing.
	 */
	private Vector pendingNodes = new Vector();
	/**
	 * The body is buffered here because the header goes out only in flush, after a DOCTYPE has had
	 * its chance to change wmlVersion.
	 */
	private ByteArrayBuilder encoded = new ByteArrayBuilder();
	/**
	 * Second header byte, which a DOCTYPE may change.
	 */
	private int wmlVersion = WML_VERSION_1_2;
	/**
	 * Once true, unknown tags throw IOException instead of being dropped silently; nothing sets it
	 * back to false.
	 */
	private boolean strictTags;
	/**
	 * Tag name to Integer token. The static block below fills these maps, and they are declared
	 * above it because static initialisers run in textual order.
	 */
	private static HashMap TAG_TOKENS = new HashMap();
	/**
	 * Attribute name to a map from value prefix to Byte attribute-start token; an empty-string key
	 * matches any value.
	 */
	private static HashMap ATTR_TOKENS = new HashMap();
	private static HashMap ATTR_VALUE_TOKENS = new HashMap();
	/**
	 * Names of open tags that have content, unknown names included, popped once per end tag.
	 */
	private Stack tagStack;
	/**
	 * Compared case-insensitively with the encoding attribute of the xml declaration when
	 * checkEncoding is set.
	 */
	private String encodingName;
	/**
	 * Chooses both the charset byte in the header and the byte encoding of every inline string, so
	 * the two always agree.
	 */
	private boolean useIso88591 = false;
	private boolean checkEncoding;

	static {
		initTagTokens();
		initAttributeTokens();
		initAttributeValueTokens();
	}

	/**
	 * Writes nothing; the output is touched only by flush.
	 */
	public WbxmlEncoder(DataOutput output,
		String encodingName,
		boolean useIso88591,
		boolean checkEncoding)
	{
		this.output = output;
		this.encodingName = encodingName;
		this.tagStack = new Stack();
		this.useIso88591 = useIso88591;
		this.checkEncoding = checkEncoding;
	}

	/**
	 * Dispatches on the kind of tag. Text is deferred, pending text is written first, processing
	 * instructions, comments and DOCTYPE change state only, and element tags become token bytes in
	 * the body.
	 */
	public void writeElement(Tag tag) throws IOException {
		if (tag.isTextTag()) {
			// A text tag reaches the output only when a later non-text tag arrives, whether an
			// element, end tag, comment or DOCTYPE.
			pendingNodes.addElement(tag);
		} else {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < pendingNodes.size(); i++) {
				Tag pendingNode;
				pendingNode = (Tag) pendingNodes.elementAt(i);

				// Writes out accumulated text nodes.
				if (!pendingNode.isCData()) {
					text.append(pendingNode.getText());
				} else {
					// Plain text collected before a CDATA node is written first so the output
					// keeps document order.
					if (text.length() != 0) {
						writeTextWithVariables(text.toString(), 0, false);
						text.setLength(0);
					}
					// Example: pending CDATA "a", CDATA "b" and text "c" produce the inline
					// strings "a", "b " and "c", because only the second CDATA is followed by a
					// non-CDATA node.
					StringBuffer cdata = new StringBuffer(pendingNode.getText());

					// Appends a space unless the next pending node is also CDATA.
					if ((i + 1 >= pendingNodes.size())
						|| !((Tag) pendingNodes.elementAt(i + 1)).isCData())
					{
						cdata.append(" ");
					}
					// Passing false makes writeStringBuffer prefix STR_I; an empty CDATA that gets
					// no space writes nothing at all.
					writeStringBuffer(cdata, false);
				}
			}

			// Writes out a trailing text node if one exists.
			if (text.length() != 0) {
				writeTextWithVariables(
					text.toString(),
					0,
					false);
			}

			// Cleared only after everything pending has been written.
			pendingNodes.clear();

			String tagName = tag.getTagName();
			// Null for any name outside the WML table, which includes "?xml", "!--" and
			// "!doctype".
			Object tagToken = TAG_TOKENS.get(tagName);
			if (tag.isEndTag()) {
				// The stack is popped for every end tag, known or not. A known end tag must equal
				// the most recently opened name, and that name may be an unknown one, otherwise
				// IOException is thrown.
				String endTagName = tagStack.isEmpty() ? null : (String) tagStack.pop();
				if (tagToken != null) {
					if (endTagName == null || !endTagName.equals(tagName)) {
						throw new IOException("</"+ tagName + "> " +
							TranscoderLogger.getResource("INVALID_WML_TAG"));
					}
					// A single END byte closes the element's content.
					encoded.writeByte(TOKEN_END);
				} else {
					// When not strict, an unknown end tag writes nothing, just as its start tag
					// wrote no token.
					if (strictTags) {
						throw
							new IOException("</"+ tagName + "> " +
								TranscoderLogger.getResource("INVALID_WML_TAG"));
					}
				}
				return;
			} else {
				// Processing instructions, comments and null names produce no bytes.
				if (tagName == null
					|| tagName.charAt(0) == '?'
				    || tagName.equals("!--"))
				{
					 // Look at xml encoding attribute.
					 if ("?xml".equals(tagName)) {
						String enc = tag.getAttribute("encoding");
						// Checked only when the flag is on and the declaration carries an encoding
						// attribute.
						if (checkEncoding && enc != null) {
							if (!encodingName.equalsIgnoreCase(enc)) {
								throw new WmlEncodingException(enc);
							}
						}
					 }
					 return;
				}
				else if (tag.getTagName().equals("!doctype")) {
					// Picks the WML version from the DTD public identifier.
					Iterator itr = tag.attributeNames();
					String dtdId = null;
					int wmlIdIndex = -1;
					while (itr.hasNext()) {
						String id = (String) itr.next();
						// The first identifier containing "DTD WML " wins and any later ones are
						// ignored.
						if (dtdId != null) {
							continue;
						}
						int index;
						if ((index = id.indexOf("DTD WML ")) != -1) {
							dtdId = id;
							wmlIdIndex = index;
						}
					}
					if (dtdId != null) {
						int nextIndex = dtdId.indexOf("//", wmlIdIndex);
						if (nextIndex != -1) {
							// The version sits between "DTD WML " (8 chars) and the next "//". For
							// "-//ALNOLIO//DTD WML 1.3//EN", "DTD WML " starts at 13, so
							// substring(21, 24) is "1.3".
							String version = dtdId.substring(wmlIdIndex + 8, nextIndex);
							// Only versions 1.0 to 1.3 are recognised; any other version leaves
							// wmlVersion unchanged. Versions 1.0 and 1.1 store 0x02 and 0x04
							// through constants that share those values.
							if (version.equals("1.0")) {
								wmlVersion = WBXML_VERSION;
								// An identifier with a different owner prefix but the same version
								// still sets the version, but it leaves strictTags as it was.
								if (WML_1_0_PUBLIC_ID.equals(dtdId)) {
									strictTags = true;
								}
							} else if (version.equals("1.1")) {
								wmlVersion = ISO_8859_1_MIBENUM;
								if (WML_1_1_PUBLIC_ID.equals(dtdId)) {
									strictTags = true;
								}
							} else if (version.equals("1.2")) {
								wmlVersion = WML_VERSION_1_2;
								if (WML_1_2_PUBLIC_ID.equals(dtdId)) {
									strictTags = true;
								}
							} else if (version.equals("1.3")) {
								wmlVersion = WML_VERSION_1_3;
								if (WML_1_3_PUBLIC_ID.equals(dtdId)) {
									strictTags = true;
								}
							}
						}
					}
					 return;
				}
			}

			int tokenBits = 0;
			// Self-closing tags get no END byte, so only tags with content set the content bit and
			// are pushed.
			if (!tag.isSelfClosing()) {
				tokenBits |= 0x40; // element has content
				tagStack.push(tagName);
			}

			if (tag.hasAttributes()) {
				tokenBits |= ATTRIBUTES_FLAG;
				if (tagToken != null) {
					// Example: <card id="c1"> writes 0x27 | 0x40 | 0x80 = 0xE7, then the attribute
					// bytes, then END.
					encoded.writeByte(((Integer) tagToken).intValue() | tokenBits);
				} else {
					if (strictTags) {
						throw
						new IOException("<" + tag.getTagName() +"> " +
						 TranscoderLogger.getResource("INVALID_WML_TAG"));
					}
					// When not strict, the whole tag and its attributes are dropped; its name was
					// already pushed, so its end tag still pops correctly.
					return;
				}

				for (Iterator itr = tag.attributeNames(); itr.hasNext(); /*empty*/) {
					String attributeName = (String) itr.next();
					// An unknown attribute name throws whether or not strictTags is set.
					HashMap attributeValuesToTokens =
						(HashMap) ATTR_TOKENS.get(attributeName);
					if (attributeValuesToTokens == null) {
						throw
							new IOException(TranscoderLogger.getResource("NULL_TOKENVALUE")
							 + " " + attributeName);
					}

					Iterator checker = attributeValuesToTokens.keySet().iterator();
					int matchLength = -1;
					Byte attributeValueToken = null;
					String attributeValue = tag.getAttribute(attributeName);
					while (checker.hasNext()) {
						String attributeValuePrefix = (String) checker.next();
						if (attributeValuePrefix.length() > matchLength &&
							attributeValue.startsWith(attributeValuePrefix))
						{
							matchLength = attributeValuePrefix.length();
							attributeValueToken =
								(Byte) attributeValuesToTokens.get(attributeValuePrefix);
						}
					}

					// Reached when no key is a prefix of the value, for example method="put",
					// since that map holds only "get" and "post".
					if (attributeValueToken == null) {
							throw
								new IOException(TranscoderLogger.getResource("NULL_TOKENVALUE")
								 + " " + attributeName);
					}
					// The start token goes before the rest of the value, which is written from
					// matchLength onward.
					encoded.writeByte(attributeValueToken.byteValue());

					boolean isUrl = false;
					// These start tokens cover onpick, onenterbackward, onenterforward, ontimer,
					// src and href, whose values are URLs; a bare $var inside them is written with
					// the escaped variable token.
					switch(attributeValueToken.byteValue()) {
						case (byte)0x24:
						case (byte)0x25:
						case (byte)0x26:
						case (byte)0x27:
						case (byte)0x32:
						case (byte)0x4a:
						case (byte)0x4b:
						case (byte)0x4c:
						case (byte)0x58:
						case (byte)0x59:
							isUrl = true;
						default:
					}
					// The part of the value already covered by the token is skipped. For
					// emptyok="true" nothing remains, and a remainder made only of spaces also
					// writes nothing.
					writeTextWithVariables(attributeValue, matchLength, isUrl);
				}
				// Closes the attribute list; for a tag with content, its children follow.
				encoded.writeByte(TOKEN_END);
			} else {
				if (tagToken != null) {
					// With no attributes only the content bit can be set, for example <br/> gives
					// 0x26 and <p> gives 0x60.
					encoded.writeByte(((Integer) tagToken).intValue() | tokenBits);
				} else {
					// When not strict, an unknown tag without attributes writes nothing, but it
					// may already be on the stack.
					if (strictTags) {
						throw
							new IOException("<" + tag.getTagName() + "> " +
								TranscoderLogger.getResource("INVALID_WML_TAG"));
					}
				}
			}
		}
	}

	/**
	 * Call once, after the last writeElement. The header is version 0x02, the public-identifier
	 * byte, the charset MIBenum and a string-table length of 0. The body follows, so text tags
	 * still pending at this point are not part of the output.
	 */
	public void flush() throws IOException {
		// Writes out encoded WML header.
		output.writeByte(WBXML_VERSION);
		output.writeByte(wmlVersion);
		if (useIso88591) {
			output.writeByte(ISO_8859_1_MIBENUM);
		} else {
			// 0x6a is 106, the IANA MIBenum for UTF-8.
			output.writeByte(0x6a); // UTF-8 mib
		}
		// The string table is always empty, so the body never refers to it.
		output.writeByte(0x0);

		// Writes out parsed data.
		output.write(encoded.toByteArray());
	}

	/**
	 * Writes one inline string. An empty buffer writes nothing, not even STR_I. When
	 * variableOutput is true the caller has just written a variable token and the name follows it
	 * directly.
	 */
	private void writeStringBuffer(
		StringBuffer buffer,
		boolean variableOutput)
	throws IOException
	{
		if (buffer.length() == 0) {
			return;
		}

		if (!variableOutput) {
			encoded.writeByte(TOKEN_STR_I);
		}

		try {
			// The same flag picks the header's charset byte, so the bytes written here match what
			// the header declares.
			if (useIso88591) {
				encoded.write(buffer.toString().getBytes(
					ISO_8859_1_NAME));
			} else {
				encoded.write(buffer.toString().getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException uee) {
			// Wraps the checked encoding failure so callers handle a single exception type.
			throw new IOException(uee.toString());
		}
		// Null terminator of the inline string.
		encoded.writeByte(0);
		// Clearing the buffer lets callers reuse the same StringBuffer for the next run of text or
		// the next variable name.
		buffer.setLength(0);
	}

	/**
	 * Builds, for each attribute, its prefix-to-token map. Attributes that have a "" key accept
	 * any value. Those without one, such as method, mode, emptyok or cache-control, accept only
	 * values that begin with one of their keys.
	 */
	private static void initAttributeTokens() {
		HashMap acceptCharsetValuesToTokens = new HashMap();
		acceptCharsetValuesToTokens.put("", new Byte((byte) 0x05));
		ATTR_TOKENS.put("accept-charset", acceptCharsetValuesToTokens);

		HashMap accesskeyValuesToTokens = new HashMap();
		accesskeyValuesToTokens.put("", new Byte((byte) 0x5e));
		ATTR_TOKENS.put("accesskey", accesskeyValuesToTokens);

		HashMap alignValuesToTokens = new HashMap();
		alignValuesToTokens.put("", new Byte((byte)0x52));
		alignValuesToTokens.put("bottom", new Byte((byte) 0x06));
		alignValuesToTokens.put("center", new Byte((byte) 0x07));
		alignValuesToTokens.put("left", new Byte((byte) 0x08));
		alignValuesToTokens.put("middle", new Byte((byte) 0x09));
		alignValuesToTokens.put("right", new Byte((byte) 0x0a));
		alignValuesToTokens.put("top", new Byte((byte) 0x0b));
		ATTR_TOKENS.put("align", alignValuesToTokens);

		HashMap altValuesToTokens = new HashMap();
		altValuesToTokens.put("", new Byte((byte) 0x0c));
		ATTR_TOKENS.put("alt", altValuesToTokens);

		HashMap cacheControlValuesToTokens = new HashMap();
		cacheControlValuesToTokens.put("no-cache", new Byte((byte) 0x64));
		ATTR_TOKENS.put("cache-control", cacheControlValuesToTokens);

		HashMap classValuesToTokens = new HashMap();
		classValuesToTokens.put("", new Byte((byte) 0x54));
		ATTR_TOKENS.put("class", classValuesToTokens);

		HashMap columnsValuesToTokens = new HashMap();
		columnsValuesToTokens.put("", new Byte((byte) 0x53));
		ATTR_TOKENS.put("columns", columnsValuesToTokens);

		HashMap contentValuesToTokens = new HashMap();
		contentValuesToTokens.put("", new Byte((byte) 0x0d));
		// A value starting with this whole prefix gets 0x5C, and only the text after "charset=" is
		// written as a string.
		contentValuesToTokens.put("application/vnd.wap.wmlc;charset=", new Byte((byte) 0x5C));
		ATTR_TOKENS.put("content", contentValuesToTokens);

		HashMap domainValuesToTokens = new HashMap();
		domainValuesToTokens.put("", new Byte((byte) 0x0f));
		ATTR_TOKENS.put("domain", domainValuesToTokens);

		HashMap emptyokValuesToTokens = new HashMap();
		emptyokValuesToTokens.put("false", new Byte((byte) 0x10));
		emptyokValuesToTokens.put("true", new Byte((byte) 0x11));
		ATTR_TOKENS.put("emptyok", emptyokValuesToTokens);

		HashMap enctypeValuesToTokens = new HashMap();
		enctypeValuesToTokens.put("", new Byte((byte) 0x5f));
		enctypeValuesToTokens.put("application/x-www-form-urlencoded", new Byte((byte)0x60));
		enctypeValuesToTokens.put("multipart/form-data", new Byte((byte) 0x61));
		ATTR_TOKENS.put("enctype", enctypeValuesToTokens);

		HashMap formatValuesToTokens = new HashMap();
		formatValuesToTokens.put("", new Byte((byte) 0x12));
		ATTR_TOKENS.put("format", formatValuesToTokens);

		HashMap foruaValuesToTokens = new HashMap();
		foruaValuesToTokens.put("false", new Byte((byte) 0x56));
		foruaValuesToTokens.put("true", new Byte((byte) 0x57));
		ATTR_TOKENS.put("forua", foruaValuesToTokens);

		HashMap heightValuesToTokens = new HashMap();
		heightValuesToTokens.put("", new Byte((byte) 0x13));
		ATTR_TOKENS.put("height", heightValuesToTokens);

		HashMap hrefValuesToTokens = new HashMap();
		hrefValuesToTokens.put("", new Byte((byte) 0x4a));
		hrefValuesToTokens.put("http://", new Byte((byte) 0x4b));
		hrefValuesToTokens.put("https://", new Byte((byte) 0x4c));
		ATTR_TOKENS.put("href", hrefValuesToTokens);

		HashMap hspaceValuesToTokens = new HashMap();
		hspaceValuesToTokens.put("", new Byte((byte) 0x14));
		ATTR_TOKENS.put("hspace", hspaceValuesToTokens);

		HashMap httpEquivValuesToTokens = new HashMap();
		httpEquivValuesToTokens.put("", new Byte((byte) 0x5a));
		// Matching uses case-sensitive startsWith, so "content-type" in lower case falls back to
		// the "" token 0x5a.
		httpEquivValuesToTokens.put("Content-Type", new Byte((byte) 0x5b));
		httpEquivValuesToTokens.put("Expires", new Byte((byte) 0x5d));
		ATTR_TOKENS.put("http-equiv", httpEquivValuesToTokens);

		HashMap idValuesToTokens = new HashMap();
		idValuesToTokens.put("", new Byte((byte) 0x55));
		ATTR_TOKENS.put("id", idValuesToTokens);

		HashMap ivalueValuesToTokens = new HashMap();
		ivalueValuesToTokens.put("", new Byte((byte) 0x15));
		ATTR_TOKENS.put("ivalue", ivalueValuesToTokens);

		HashMap inameValuesToTokens = new HashMap();
		inameValuesToTokens.put("", new Byte((byte) 0x16));
		ATTR_TOKENS.put("iname", inameValuesToTokens);

		HashMap labelValuesToTokens = new HashMap();
		labelValuesToTokens.put("", new Byte((byte) 0x18));
		ATTR_TOKENS.put("label", labelValuesToTokens);

		HashMap localsrcValuesToTokens = new HashMap();
		localsrcValuesToTokens.put("", new Byte((byte) 0x19));
		ATTR_TOKENS.put("localsrc", localsrcValuesToTokens);

		HashMap maxlengthValuesToTokens = new HashMap();
		maxlengthValuesToTokens.put("", new Byte((byte) 0x1a));
		ATTR_TOKENS.put("maxlength", maxlengthValuesToTokens);

		HashMap methodValueToTokens = new HashMap();
		methodValueToTokens.put("get", new Byte((byte) 0x1b));
		methodValueToTokens.put("post", new Byte((byte) 0x1c));
		ATTR_TOKENS.put("method", methodValueToTokens);

		HashMap modeValueToTokens = new HashMap();
		modeValueToTokens.put("nowrap", new Byte((byte) 0x1d));
		modeValueToTokens.put("wrap", new Byte((byte) 0x1e));
		ATTR_TOKENS.put("mode", modeValueToTokens);

		HashMap multipleValuesToTokens = new HashMap();
		multipleValuesToTokens.put("false", new Byte((byte) 0x1f));
		multipleValuesToTokens.put("true", new Byte((byte) 0x20));
		ATTR_TOKENS.put("multiple", multipleValuesToTokens);

		HashMap nameValuesToTokens = new HashMap();
		nameValuesToTokens.put("", new Byte((byte) 0x21));
		ATTR_TOKENS.put("name", nameValuesToTokens);

		HashMap newcontextValuesToTokens = new HashMap();
		newcontextValuesToTokens.put("false", new Byte((byte) 0x22));
		newcontextValuesToTokens.put("true", new Byte((byte) 0x23));
		ATTR_TOKENS.put("newcontext", newcontextValuesToTokens);

		HashMap onenterbackwardValuesToTokens = new HashMap();
		onenterbackwardValuesToTokens.put("", new Byte((byte) 0x25));
		ATTR_TOKENS.put("onenterbackward", onenterbackwardValuesToTokens);

		HashMap onenterforwardValuesToTokens = new HashMap();
		onenterforwardValuesToTokens.put("", new Byte((byte) 0x26));
		ATTR_TOKENS.put("onenterforward", onenterforwardValuesToTokens);

		HashMap onpickValuesToTokens = new HashMap();
		onpickValuesToTokens.put("", new Byte((byte) 0x24));
		ATTR_TOKENS.put("onpick", onpickValuesToTokens);

		HashMap ontimerValueToTokens = new HashMap();
		ontimerValueToTokens.put("", new Byte((byte) 0x27));
		ATTR_TOKENS.put("ontimer", ontimerValueToTokens);

		HashMap optionalValuesToTokens = new HashMap();
		optionalValuesToTokens.put("false", new Byte((byte) 0x28));
		optionalValuesToTokens.put("true", new Byte((byte) 0x29));
		ATTR_TOKENS.put("optional", optionalValuesToTokens);

		HashMap pathValuesToTokens = new HashMap();
		pathValuesToTokens.put("", new Byte((byte) 0x2a));
		ATTR_TOKENS.put("path", pathValuesToTokens);

		HashMap schemeValuesToTokens = new HashMap();
		schemeValuesToTokens.put("", new Byte((byte) 0x2e));
		ATTR_TOKENS.put("scheme", schemeValuesToTokens);

		HashMap sendrefererValuesToTokens = new HashMap();
		sendrefererValuesToTokens.put("false", new Byte((byte) 0x2f));
		sendrefererValuesToTokens.put("true", new Byte((byte) 0x30));
		ATTR_TOKENS.put("sendreferer", sendrefererValuesToTokens);

		HashMap sizeValuesToTokens = new HashMap();
		sizeValuesToTokens.put("", new Byte((byte) 0x31));
		ATTR_TOKENS.put("size", sizeValuesToTokens);

		HashMap srcValuesToTokens = new HashMap();
		srcValuesToTokens.put("", new Byte((byte) 0x32));
		srcValuesToTokens.put("http://", new Byte((byte) 0x58));
		srcValuesToTokens.put("https://", new Byte((byte) 0x59));
		ATTR_TOKENS.put("src", srcValuesToTokens);

		HashMap orderedValuesToTokens = new HashMap();
		orderedValuesToTokens.put("true", new Byte((byte) 0x33));
		orderedValuesToTokens.put("false", new Byte((byte) 0x34));
		ATTR_TOKENS.put("ordered", orderedValuesToTokens);

		HashMap tabindexValuesToTokens = new HashMap();
		tabindexValuesToTokens.put("", new Byte((byte) 0x35));
		ATTR_TOKENS.put("tabindex", tabindexValuesToTokens);

		HashMap titleValuesToTokens = new HashMap();
		titleValuesToTokens.put("", new Byte((byte) 0x36));
		ATTR_TOKENS.put("title", titleValuesToTokens);

		HashMap typeValuesToTokens = new HashMap();
		typeValuesToTokens.put("", new Byte((byte) 0x37));
		typeValuesToTokens.put("accept", new Byte((byte) 0x38));
		typeValuesToTokens.put("delete", new Byte((byte) 0x39));
		typeValuesToTokens.put("help", new Byte((byte) 0x3a));
		typeValuesToTokens.put("password", new Byte((byte) 0x3b));
		// For type, event names are prefixes like any other key; for example type="onpick" gives
		// 0x3c and leaves no remaining text.
		typeValuesToTokens.put("onpick", new Byte((byte) 0x3c));
		typeValuesToTokens.put("onenterbackward", new Byte((byte) 0x3d));
		typeValuesToTokens.put("onenterforward", new Byte((byte) 0x3e));
		typeValuesToTokens.put("ontimer", new Byte((byte) 0x3f));
		typeValuesToTokens.put("options", new Byte((byte) 0x45));
		typeValuesToTokens.put("prev", new Byte((byte) 0x46));
		typeValuesToTokens.put("reset", new Byte((byte) 0x47));
		typeValuesToTokens.put("text", new Byte((byte) 0x48));
		// Example: type="vnd.foo" gives 0x49 followed by the inline string "foo".
		typeValuesToTokens.put("vnd.", new Byte((byte) 0x49));
		ATTR_TOKENS.put("type", typeValuesToTokens);

		HashMap valueValuesToTokens = new HashMap();
		valueValuesToTokens.put("", new Byte((byte) 0x4d));
		ATTR_TOKENS.put("value", valueValuesToTokens);

		HashMap vspaceValuesToTokens = new HashMap();
		vspaceValuesToTokens.put("", new Byte((byte) 0x4e));
		ATTR_TOKENS.put("vspace", vspaceValuesToTokens);

		HashMap widthValuesToTokens = new HashMap();
		widthValuesToTokens.put("", new Byte((byte) 0x4f));
		ATTR_TOKENS.put("width", widthValuesToTokens);

		HashMap xmlLangValuesToTokens = new HashMap();
		xmlLangValuesToTokens.put("", new Byte((byte) 0x50));
		ATTR_TOKENS.put("xml:lang", xmlLangValuesToTokens);

		HashMap xmlSpaceValuesToTokens = new HashMap();
		xmlSpaceValuesToTokens.put("preserve", new Byte((byte) 0x62));
		xmlSpaceValuesToTokens.put("default", new Byte((byte) 0x63));
		ATTR_TOKENS.put("xml:space", xmlSpaceValuesToTokens);
	}

	private static void initAttributeValueTokens() {
		ATTR_VALUE_TOKENS.put(".com/", new Byte((byte) 0x85));
		ATTR_VALUE_TOKENS.put(".edu/", new Byte((byte) 0x86));
		ATTR_VALUE_TOKENS.put(".net/", new Byte((byte) 0x87));
		ATTR_VALUE_TOKENS.put(".org/", new Byte((byte) 0x88));
		ATTR_VALUE_TOKENS.put("accept", new Byte((byte) 0x89));
		ATTR_VALUE_TOKENS.put("bottom", new Byte((byte) 0x8A));
		ATTR_VALUE_TOKENS.put("clear", new Byte((byte) 0x8B));
		ATTR_VALUE_TOKENS.put("delete", new Byte((byte) 0x8C));
		ATTR_VALUE_TOKENS.put("help", new Byte((byte) 0x8D));
		ATTR_VALUE_TOKENS.put("http://", new Byte((byte) 0x8E));
		ATTR_VALUE_TOKENS.put("http://www.", new Byte((byte) 0x8F));
		ATTR_VALUE_TOKENS.put("https://", new Byte((byte) 0x90));
		ATTR_VALUE_TOKENS.put("https://www.", new Byte((byte) 0x91));
		ATTR_VALUE_TOKENS.put("middle", new Byte((byte) 0x93));
		ATTR_VALUE_TOKENS.put("nowrap", new Byte((byte) 0x94));
		ATTR_VALUE_TOKENS.put("onenterbackward", new Byte((byte) 0x96));
		ATTR_VALUE_TOKENS.put("onenterforward", new Byte((byte) 0x97));
		ATTR_VALUE_TOKENS.put("onpick", new Byte((byte) 0x95));
		ATTR_VALUE_TOKENS.put("ontimer", new Byte((byte) 0x98));
		ATTR_VALUE_TOKENS.put("options", new Byte((byte) 0x99));
		ATTR_VALUE_TOKENS.put("password", new Byte((byte) 0x9A));
		ATTR_VALUE_TOKENS.put("reset", new Byte((byte) 0x9B));
		ATTR_VALUE_TOKENS.put("text", new Byte((byte) 0x9D));
		ATTR_VALUE_TOKENS.put("top", new Byte((byte) 0x9E));
		ATTR_VALUE_TOKENS.put("unknown", new Byte((byte) 0x9F));
		ATTR_VALUE_TOKENS.put("wrap", new Byte((byte) 0xA0));
		ATTR_VALUE_TOKENS.put("Www.", new Byte((byte) 0xA1));
	}

	/**
	 * Every token lies between 0x1b and 0x3f, so ORing in the 0x40 content bit and the 0x80
	 * attributes bit never alters the token's own bits.
	 */
	private static void initTagTokens() {
		TAG_TOKENS.put("a", new Integer(0x1c));
		TAG_TOKENS.put("anchor", new Integer(0x22));
		TAG_TOKENS.put("access", new Integer(0x23));
		TAG_TOKENS.put("b", new Integer(0x24));
		TAG_TOKENS.put("big", new Integer(0x25));
		TAG_TOKENS.put("br", new Integer(0x26));
		TAG_TOKENS.put("card", new Integer(0x27));
		TAG_TOKENS.put("do", new Integer(0x28));
		TAG_TOKENS.put("em", new Integer(0x29));
		TAG_TOKENS.put("fieldset", new Integer(0x2a));
		TAG_TOKENS.put("go", new Integer(0x2b));
		TAG_TOKENS.put("head", new Integer(0x2c));
		TAG_TOKENS.put("i", new Integer(0x2d));
		TAG_TOKENS.put("img", new Integer(0x2e));
		TAG_TOKENS.put("input", new Integer(0x2f));
		TAG_TOKENS.put("meta", new Integer(0x30));
		TAG_TOKENS.put("noop", new Integer(0x31));
		TAG_TOKENS.put("p", new Integer(0x20));
		TAG_TOKENS.put("postfield", new Integer(0x21));
		TAG_TOKENS.put("pre", new Integer(0x1b));
		TAG_TOKENS.put("prev", new Integer(0x32));
		TAG_TOKENS.put("onevent", new Integer(0x33));
		TAG_TOKENS.put("optgroup", new Integer(0x34));
		TAG_TOKENS.put("option", new Integer(0x35));
		TAG_TOKENS.put("refresh", new Integer(0x36));
		TAG_TOKENS.put("select", new Integer(0x37));
		TAG_TOKENS.put("setvar", new Integer(0x3e));
		TAG_TOKENS.put("small", new Integer(0x38));
		TAG_TOKENS.put("strong", new Integer(0x39));
		TAG_TOKENS.put("table", new Integer(0x1f));
		TAG_TOKENS.put("td", new Integer(0x1d));
		TAG_TOKENS.put("template", new Integer(0x3b));
		TAG_TOKENS.put("timer", new Integer(0x3c));
		TAG_TOKENS.put("tr", new Integer(0x1e));
		TAG_TOKENS.put("u", new Integer(0x3d));
		TAG_TOKENS.put("wml", new Integer(0x3f));
	}

	/**
	 * Splits text into inline strings, variable references and decoded entities with a character
	 * state machine. It reads from startPosition, and isUrl picks the token for variables that
	 * carry no explicit escaping mode. Example: "Hi $(name:e) x" writes STR_I "Hi " 0, then 0x40
	 * "name" 0, then STR_I " x" 0.
	 */
	protected void writeTextWithVariables(String text, int startPosition,
		boolean isUrl) throws IOException
	{
		final int writeStateWhiteSpace = 0x01;
		final int writeStateDollar = 0x02;
		final int writeStateName = 0x03;
		final int writeStateLeftParen = 0x04;
		final int writeStateColon = 0x05;
		final int writeStateUnderscore = 0x06;
		// After ':' the escaping mode is read letter by letter; ')' may end it early.
		final int writeStateEscE = 0x07;
		final int writeStateEscEs = 0x08;
		final int writeStateEscEsc = 0x09;
		final int writeStateEscEsca = 0x0a;
		final int writeStateEscEscap = 0x0b;
		final int writeStateEscEscape = 0x0c;
		final int writeStateUnescU = 0x0d;
		final int writeStateUnescUn = 0x0e;
		final int writeStateUnescUne = 0x0f;
		final int writeStateUnescUnes = 0x10;
		final int writeStateUnescUnesc = 0x11;
		final int writeStateNoescN = 0x12;
		final int writeStateNoescNo = 0x13;
		final int writeStateNoescNoe = 0x14;
		final int writeStateNoescNoes = 0x15;
		final int writeStateNoescNoesc = 0x16;
		final int writeStateEscaped = 0x17;
		final int startState = writeStateWhiteSpace;

		int i, length;
		// Only the space character is skipped here, not tabs or newlines; text made only of spaces
		// writes nothing.
		for (i = startPosition, length = text.length(); i < length; i++) {
			if (text.charAt(i) != ' ') {
				break;
			}
		}
		if (i == length) {
			return;
		}

		// stringBuffer holds literal text and variableBuffer holds a variable name;
		// writeStringBuffer empties each one after writing it.
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer variableBuffer = new StringBuffer();
		char ch;
		int state = startState;
		for (; i < length; i++) {
			ch = text.charAt(i);

			switch (state) {
			// Plain-text state, which every complete variable or entity returns to.
			case writeStateWhiteSpace:
				if (ch == '$') {
					// Pending text is flushed before the variable so order is kept; "a$$b" writes
					// "a" and then "$b" as two separate strings.
					writeStringBuffer(stringBuffer, false);
					state = writeStateDollar;
				} else if (ch == '&') {
					writeStringBuffer(stringBuffer, false);
					stringBuffer.append(ch);
					state = writeStateEscaped;
				} else {
					stringBuffer.append(ch);
				}
				break;
			case writeStateDollar:
				if (ch == '$') {
					// "$$" stands for a literal '$'.
					stringBuffer.append('$');
					state = writeStateWhiteSpace;
				} else if (ch == '(') {
					state = writeStateLeftParen;
				} else if (((ch >= 'A') && (ch <= 'Z')) ||
					(ch >= 'a') && (ch <= 'z') || (ch == '_'))
				{
					// A bare name must start with a letter or underscore, so "$1" throws a parse
					// error.
					variableBuffer.append(ch);
					state = writeStateName;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateName:
				// A '$' right after a name ends that variable and starts the next one; "$a$b"
				// writes two variable references back to back.
				if (ch == '$') {
					if (isUrl) {
						encoded.writeByte(VAR_ESCAPED_TOKEN);
					} else {
						encoded.writeByte(VAR_PLAIN_TOKEN);
					}
					writeStringBuffer(variableBuffer, true);
					state = writeStateDollar;
				} else if (((ch >= 'a') && (ch <= 'z')) ||
					((ch >= 'A') && (ch <= 'Z')) ||
						((ch >= '0') && (ch <= '9')) ||
							(ch == '_'))
				{
					variableBuffer.append(ch);
				} else {
					// The character that ends a bare name stays as literal text; "$x/y" writes
					// variable x and then the string "/y".
					if (isUrl) {
						encoded.writeByte(VAR_ESCAPED_TOKEN);
					} else {
						encoded.writeByte(VAR_PLAIN_TOKEN);
					}

					writeStringBuffer(variableBuffer, true);
					stringBuffer.append(ch);
					// An '&' right after a name starts entity collection.
					if (ch == '&') {
						state = writeStateEscaped;
					} else {
						state = writeStateWhiteSpace;
					}
				}
				break;
			// After "$(" the first character must start a name.
			case writeStateLeftParen:
				if (((ch >= 'A') && (ch <= 'Z')) ||
					((ch >= 'a') && (ch <= 'z')) ||
						(ch == '_'))
				{
					variableBuffer.append(ch);
					state = writeStateColon;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateColon:
				if (((ch >= 'A') && (ch <= 'Z')) ||
					((ch >= 'a') && (ch <= 'z')) ||
						((ch >= '0') && (ch <= '9')) ||
							ch == '_')
				{
					variableBuffer.append(ch);
				} else if (ch == ':') {
					state = writeStateUnderscore;
				} else if (ch == ')') {
					if (isUrl) {
						encoded.writeByte(VAR_ESCAPED_TOKEN);
					} else {
						encoded.writeByte(VAR_PLAIN_TOKEN);
					}
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			// The first letter of the mode picks escape, unescape or noescape, matched
			// case-insensitively.
			case writeStateUnderscore:
				if ((ch == 'E') || (ch == 'e')) {
					state = writeStateEscE;
				} else if ((ch == 'U') || (ch == 'u')) {
					state = writeStateUnescU;
				} else if ((ch == 'N') || (ch == 'n')) {
					state = writeStateNoescN;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			// An explicit mode overrides isUrl. Any prefix of "escape" closed by ')' counts, so
			// "$(n:e)" and "$(n:esc)" both write 0x40 "n" 0.
			case writeStateEscE:
				if ((ch == 'S') || (ch == 's')) {
					state = writeStateEscEs;
				} else if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateEscEs:
				if ((ch == 'C') || (ch == 'c')) {
					state = writeStateEscEsc;
				} else if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateEscEsc:
				if ((ch == 'A') || (ch == 'a')) {
					state = writeStateEscEsca;
				} else if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateEscEsca:
				if ((ch == 'P') || (ch == 'p')) {
					state = writeStateEscEscap;
				} else if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateEscEscap:
				if ((ch == 'E') || (ch == 'e')) {
					state = writeStateEscEscape;
				} else if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateEscEscape:
				if (ch == ')') {
					encoded.writeByte(VAR_ESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			// Any prefix of "unesc" closed by ')' writes the unescaped token 0x41.
			case writeStateUnescU:
				if ((ch == 'N') || (ch == 'n')) {
					state = writeStateUnescUn;
				} else if (ch == ')') {
					encoded.writeByte(VAR_UNESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateUnescUn:
				if ((ch == 'E') || (ch == 'e')) {
					state = writeStateUnescUne;
				} else if (ch == ')') {
					encoded.writeByte(VAR_UNESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateUnescUne:
				if ((ch == 'S') || (ch == 's')) {
					state = writeStateUnescUnes;
				} else if (ch == ')') {
					encoded.writeByte(VAR_UNESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateUnescUnes:
				if ((ch == 'C') || (ch == 'c')) {
					state = writeStateUnescUnesc;
				} else if (ch == ')') {
					encoded.writeByte(VAR_UNESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateUnescUnesc:
				if (ch == ')') {
					encoded.writeByte(VAR_UNESCAPED_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			// Any prefix of "noesc" closed by ')' writes the plain token 0x42.
			case writeStateNoescN:
				if ((ch == 'O') || (ch == 'o')) {
					state = writeStateNoescNo;
				} else if (ch == ')') {
					encoded.writeByte(VAR_PLAIN_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateNoescNo:
				if ((ch == 'E') || (ch == 'e')) {
					state = writeStateNoescNoe;
				} else if (ch == ')') {
					encoded.writeByte(VAR_PLAIN_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateNoescNoe:
				if ((ch == 'S') || (ch == 's')) {
					state = writeStateNoescNoes;
				} else if (ch == ')') {
					encoded.writeByte(VAR_PLAIN_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateNoescNoes:
				if ((ch == 'C') || (ch == 'c')) {
					state = writeStateNoescNoesc;
				} else if (ch == ')') {
					encoded.writeByte(VAR_PLAIN_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			case writeStateNoescNoesc:
				if (ch == ')') {
					encoded.writeByte(VAR_PLAIN_TOKEN);
					writeStringBuffer(variableBuffer, true);
					state = writeStateWhiteSpace;
				} else {
					throw new IOException(
						TranscoderLogger.getResource("PARSE_ERROR")
						 + " " + state);
				}
				break;
			// Collects an entity that starts with '&'. Letters continue it, ';' ends it, and any
			// other character abandons it and keeps the text collected so far as literal.
			case writeStateEscaped:
				stringBuffer.append(ch);
				if (ch == ';') {
					String unescapedString =
						WmlTokenizer.decodeEntity(stringBuffer.toString());
					// Any character other than a letter before `;` ends collection and keeps the
					// text literal. For example, `&#65;` stays as written because `#` is not a
					// letter, and `$` after `&` does not start a variable.
					if (unescapedString == null) {
						throw new IOException(
							TranscoderLogger.getResource("PARSE_ERROR_IN_ELEMENT")
							 + state + ": " + stringBuffer.toString());
					} else {
						// The decoded text becomes its own inline string; "a&amp;b" writes "a",
						// then whatever decodeEntity returns for "&amp;", then "b".
						stringBuffer = new StringBuffer(unescapedString);
						writeStringBuffer(stringBuffer, false);
					}
					state = writeStateWhiteSpace;
				} else if (!(((ch >= 'A') && (ch <= 'Z')) ||
					((ch >= 'a') && (ch <= 'z'))))
				{
					// Not a valid sequence.
					state = writeStateWhiteSpace;
				}
				break;
			}
		}

		// Settles the state left when the text runs out.
		switch (state) {
		// An unfinished entity such as a trailing "&amp" with no ';' is written literally, along
		// with any plain text.
		case writeStateEscaped:
		case writeStateWhiteSpace:
			writeStringBuffer(stringBuffer, false);
			break;
		// A trailing bare variable, as in "Hi $name", ends the text validly.
		case writeStateName:
			if (isUrl) {
				encoded.writeByte(VAR_ESCAPED_TOKEN);
			} else {
				encoded.writeByte(VAR_PLAIN_TOKEN);
			}
			writeStringBuffer(variableBuffer, true);
			break;
		// Any other state means an unfinished "$" or "$(" form, such as "cost $" or "$(x:e", which
		// throws an IOException.
		default:
			throw new IOException(TranscoderLogger.getResource("PARSE_ERROR_UNEXPECTED_EOS")
				 + " "+ state);
		}
	}
}
