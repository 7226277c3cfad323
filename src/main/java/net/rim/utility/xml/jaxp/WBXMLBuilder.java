/*
 * Encodes a DOM document as WBXML: a header of version byte, public identifier and charset, then a
 * string table, then the token stream for the body. Token tables for tags and attribute starts are
 * kept per code page and come from the setters, a CodeBookProvider, the built-in WmlCodeBook, a
 * given CodeBook or a CodebookBuilder, as documentParse chooses. Names with no token are written
 * as LITERAL plus an offset into the string table that addString builds. The body is encoded into
 * a memory buffer first, because the string table precedes it in the output but is complete only
 * afterwards.
 */
package net.rim.utility.xml.jaxp;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.utility.IntObjectHashMap;
import net.rim.web.utilities.base64.Base64;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WBXMLBuilder implements EntityResolver {
	/**
	 * Global tokens valid on every code page; of these the encoder writes only END, STR_I, LITERAL
	 * and PI.
	 */
	public static final int SWITCH_PAGE = 0x00;
	public static final int END = 0x01;
	public static final int ENTITY = 0x02;
	public static final int STR_I = 0x03;
	public static final int LITERAL = 0x04;
	public static final int EXT_I_0 = 0x40;
	public static final int EXT_I_1 = 0x41;
	public static final int EXT_I_2 = 0x42;
	public static final int PI = 0x43;
	public static final int LITERAL_C = 0x44;
	public static final int EXT_T_0 = 0x80;
	public static final int EXT_T_1 = 0x81;
	public static final int EXT_T_2 = 0x82;
	public static final int STR_T = 0x83;
	public static final int LITERAL_A = 0x84;
	public static final int EXT_0 = 0xC0;
	public static final int EXT_1 = 0xC1;
	public static final int EXT_2 = 0xC2;
	public static final int OPAQUE = 0xC3;
	public static final int LITERAL_AC = 0xC4;
	/** Public identifier code for an unknown public identifier: 0x01 */
	public static final byte UNKNOWN_PUBLIC_ID = 0x01;
	/** Public identifier code for -//ALNOLIO//DTD WML 1.0 */
	public static final byte WML_1_0_ID = 0x02;
	/** Public identifier code for -//ALNOLIO//DTD WML 1.1 */
	public static final byte WML_1_1_ID = 0x04;
	/** Public identifier code for -//ALNOLIO//DTD WML 1.2 */
	public static final byte WML_1_2_ID = 0x09;
	/** Public identifier code for any other -//ALNOLIO//DTD WML 1.x */
	public static final byte WML_1_3_ID = 0x0a;

	/** Maps each code page to a table of tag names to tokens */
	private IntObjectHashMap tagTable = new IntObjectHashMap();

	/** Maps each code page to a table of attribute starts to tokens */
	private IntObjectHashMap attrStartTable = new IntObjectHashMap();
	/**
	 * Maps each code page to a table of attribute values to tokens, replaced by every codebook the
	 * same way as the other two tables.
	 */
	private IntObjectHashMap attrValueTable = new IntObjectHashMap();

	/** Base URL used to resolve external entities */
	private URL _url;

	/** Contains the URL of the codebook we're using */
	private String codebookUrl;

	/** Externally provided codebook provider */
	private CodeBookProvider codeBookProvider;

	/**
	 * StringEntry objects in offset order; each entry's offset is the previous entry's offset plus
	 * its byte length plus one for the terminating zero.
	 */
	private List stringTable = new ArrayList();
	/**
	 * Maps each string to its offset so a repeated name is stored once; neither collection is ever
	 * cleared, so an instance keeps its strings across documents.
	 */
	private Map stringOffsets = new HashMap();
	/**
	 * Code page whose tables lookupToken and writeAttribute consult.
	 */
	private int currentPage = 0;

	/**
	 * Bytes taken from the OffsetTrackingOutputStream at the end of documentParse; null until
	 * then.
	 */
	private byte[] tagIndexBytes = null;
	/**
	 * Set only when a CodebookBuilder supplied the tables; a non-null value also lets that
	 * codebook be written to codeBookOut.
	 */
	private String codeBookHash = null;

	/**
	 * The working directory, with backslashes turned into slashes by the static block so it can be
	 * found inside a decoded file: URL.
	 */
	static private String userDir = System.getProperty("user.dir");

	static {
		userDir = userDir.replace('\\', '/');
	}

	public WBXMLBuilder() {
		_url = null;
		codebookUrl = null;
	}

	/**
	 * Generic method to add tag/attribute tables to a hashtable
	 * @param array Array of tokens most likely String, to insert into the hashtable
	 * @return Hashtable containing entries for each value in the passed in array
	 */
	private Hashtable buildTokenTable(final Object[] array) {
		// Sized at 1.5 times the entry count to limit rehashing while the table fills.
		final Hashtable table = new Hashtable((int) (array.length * 1.5));

		// Tokens 0-4 are global tokens, so table tokens begin at 5
		for (int i = 0; i < array.length; i++) {
			// Index i gets token i + 5: {"a", "b"} maps a to 5 and b to 6, and a repeated name
			// keeps its last index.
			table.put(array[i], i + 5);
		}

		return table;
	}

	private int lookupToken(final IntObjectHashMap repository, final String key) {
		Integer retval = null;

		// A page with no table, or a name missing from it, gives 0; 0 is never a table token, so
		// callers read it as not found.
		final Hashtable table = (Hashtable) repository.get(currentPage);
		if (table != null) {
			retval = (Integer) table.get(key);
			if (retval != null) {
				return retval.intValue();
			}
		}

		return 0;
	}

	private int addString(final String str) {
		// A string already stored returns its earlier offset, so repeated names share one entry.
		final Integer previousOffset = (Integer) stringOffsets.get(str);
		if (previousOffset != null) {
			return previousOffset.intValue();
		}
		final StringEntry entry = new StringEntry(this);
		try {
			entry.data = str.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			entry.data = str.getBytes();
		}
		entry.offset = 0;
		if (stringTable.size() > 0) {
			final StringEntry last = (StringEntry) stringTable.get(stringTable.size() - 1);
			// Offsets count the bytes plus one zero terminator: "a" at 0 and "bc" at 2 put the
			// next string at 5.
			entry.offset = last.offset + last.data.length + 1;
		}
		stringTable.add(entry);
		stringOffsets.put(str, entry.offset);
		return entry.offset;
	}

	/**
	 * MultiByteInt are variable length numbers (at least one byte).  The high bit of
	 * every byte except the last one is set (marking another byte to follow), all bytes
	 * are big endian.
	 */
	static void writeMultiByteInt(final OutputStream os, int value) throws IOException {
		// Five 7-bit groups are enough for every non-negative int.
		final byte[] array = new byte[5];
		int i = 0;
		do {
			// Groups are collected least significant first and written in reverse, with the
			// continuation bit on all but the last: 300 gives groups 0x2C and 0x02 and the bytes
			// 0x82 0x2C, while 0 gives the single byte 0x00.
			array[i++] = (byte) (value & 0x7F);
			value >>= 7;
		} while (value != 0);
		while (i > 1) {
			i--;
			os.write(array[i] | 0x80);
		}
		os.write(array[0]);
	}

	private void writeStringTable(final OutputStream os) throws IOException {
		int total = 0;
		final int size = stringTable.size();
		if (size > 0) {
			final StringEntry last = (StringEntry) stringTable.get(stringTable.size() - 1);
			// The total is computed from the last entry the same way addString computes the next
			// offset, so it matches the bytes written below.
			total = last.offset + last.data.length + 1;
		}
		writeMultiByteInt(os, total);
		for (int i = 0; i < size; i++) {
			os.write(((StringEntry) stringTable.get(i)).data);
			// Each entry is followed by the zero terminator its offset already counted.
			os.write(0);
		}
	}

	/**
	 * Sets the tag table to be used while encoding the WBXML
	 * @param tables Contains mapping of code page to table of tag names
	 */
	public void setTagTable(final IntObjectHashMap tables) {
		// Replaces the whole map by reference; the overloads below add or replace single pages in
		// the current map instead.
		tagTable = tables;
	}

	public void setTagTable(final int pageNum, final String[] tagTable) {
		this.tagTable.put(pageNum, buildTokenTable(tagTable));
	}

	public void setTagTable(final Vector codeBookTagTables) {
		// The Vector's position is the code page number; pages beyond the Vector keep their old
		// tables.
		for (int codeBookPage = 0; codeBookPage < codeBookTagTables.size(); codeBookPage++) {
			final Vector codeBookTagTable = (Vector) codeBookTagTables.elementAt(codeBookPage);
			tagTable.put(codeBookPage, buildTokenTable(codeBookTagTable.toArray()));
		}
	}

	/**
	 * Set the attribute start table for encoding WBXML
	 * @param attrStartTable Contains mapping of code page to table of attribute names
	 */
	public void setAttrStartTable(final IntObjectHashMap attrStartTable) {
		this.attrStartTable = attrStartTable;
	}

	public void setAttrStartTable(final int pageNum, final String[] attrStartTable) {
		this.attrStartTable.put(pageNum, buildTokenTable(attrStartTable));
	}

	public void setAttrStartTable(final Vector codeBookStartTables) {
		for (int codeBookPage = 0; codeBookPage < codeBookStartTables.size(); codeBookPage++) {

			final Vector codeBookStartTable = (Vector) codeBookStartTables.elementAt(codeBookPage);
			attrStartTable.put(codeBookPage, buildTokenTable(codeBookStartTable.toArray()));
		}
	}

	/**
	 * Set the attribute value table for encoding WBXML
	 * @param attrValueTable Contains mapping of code page to table of attribute values
	 */
	public void setAttrValueTable(final IntObjectHashMap attrValueTable) {
		this.attrValueTable = attrValueTable;
	}

	public void setAttrValueTable(final int pageNum, final String[] attrValueTable) {
		this.attrValueTable.put(pageNum, buildTokenTable(attrValueTable));
	}

	public byte[] getTagIndexTable() {
		// null until documentParse has finished encoding a body.
		return tagIndexBytes;
	}

	@Override
	public InputSource resolveEntity(final String publicId, final String systemId) throws IOException {

		// The scheme check ignores case; returning null lets the parser open the id itself.
		if (systemId.toLowerCase().startsWith("http://")) {
			// Let the parser fetch http entities itself
			return null;
		}

		// file: ids are resolved against _url using their path below the working directory
		if (systemId.toLowerCase().startsWith("file:")) {
			final String locSystemId = URLDecoder.decode(systemId, "UTF-8");
			// The path below the working directory is resolved against _url: with userDir "/w",
			// the id "file:/w/dtd/a.dtd" becomes "dtd/a.dtd" relative to _url, and a file id
			// outside the working directory fails.
			final int offset = locSystemId.indexOf(userDir);
			if (offset != -1) {
				// The + 1 skips the slash that follows the working directory.
				final String schemaName = locSystemId.substring(offset + userDir.length() + 1);

				final URL tmpURL = new URL(_url, schemaName);
				return new InputSource(tmpURL.openStream());
			} else {
				throw new IOException("Cannot access " + systemId);
			}
		} else {
			// Any other id is resolved against _url; an id with its own scheme ignores _url.
			final URL tmpURL = new URL(_url, systemId);
			return new InputSource(tmpURL.openStream());
		}
	}

	public void setURL(final URL url) {
		_url = url;
	}

	public void setCodebookURL(final String codebookUrl) {
		this.codebookUrl = codebookUrl;
	}

	public String getCodebookURL() {
		return codebookUrl;
	}

	/**
	 * Sets the provider that supplies codebooks by public identifier
	 * @param cbProviderIn
	 */
	public void setCodeBookProvider(final CodeBookProvider cbProviderIn) {
		codeBookProvider = cbProviderIn;
	}

	private void writeProcessingInstruction(final OutputStream os, final ProcessingInstruction pi) throws IOException {
		// The target enters the string table before any byte is written, so its offset is known
		// when LITERAL is emitted.
		final int intData = addString(pi.getTarget());
		// Written as PI, LITERAL with the target's offset, the data as an inline string, then END.
		os.write(PI);
		os.write(LITERAL);
		writeMultiByteInt(os, intData);
		final String data = pi.getData();
		os.write(STR_I);
		os.write(data.getBytes("UTF-8"));
		os.write(0);
		os.write(END);
	}

	private void writeAttributes(final OutputStream os, final Element entity) throws IOException {
		final NamedNodeMap atts = entity.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			final Attr attr = (Attr) atts.item(i);
			writeAttribute(os, attr.getName(), attr.getValue());
		}
		// END closes the attribute list; writeElement calls this only for elements that have
		// attributes.
		os.write(END);
	}

	private void writeAttribute(final OutputStream os, final String name, final String value) throws IOException {
		final Hashtable attrStarts = (Hashtable) attrStartTable.get(currentPage);
		String attrValue = null;
		Integer retvalStart = null;
		Integer retvalAttr = null;

		// If there are attribute starts, traverse the list
		if (attrStarts != null) {
			// The token for the bare name is the fallback if no longer start matches below.
			retvalStart = (Integer) attrStarts.get(name);
			attrValue = value;

			// build string for iterating attribute value
			final StringBuilder sb = new StringBuilder(name);

			sb.append('=').append(value);
			// index counts down from the full "name=value" and stops before the bare name, so the
			// shortest start tried is "name=".
			int index = sb.length();

			// Get the entire string, then search backwards till start found then save the remaining as attrValue
			while (index > name.length()) {
				// Search table for start of WML-Attribute="Value" plus remainder of tags
				retvalAttr = (Integer) attrStarts.get(sb.substring(0, index));

				if (retvalAttr != null) { // value found
					attrValue = sb.substring(index);
					break;
				}
				index--;
			}
		}

		// An attribute start that includes part of the value is preferred over the plain name
		if (retvalAttr != null) {
			retvalStart = retvalAttr;
		}

		if (retvalStart != null) {
			os.write(retvalStart.intValue());
		} else {
			// Use the totalReturn int to hold the address
			// in the string table where the string is,
			// The writeStringTable (which is called later)
			// writes length and string into the encoded WBXML file.
			final int totalReturn = addString(name);
			// Without a start table for the page, or without any match, the attribute name goes
			// out as LITERAL plus its string table offset.
			os.write(LITERAL);
			writeMultiByteInt(os, totalReturn);

			// no token found, so the whole value is written as an inline string
			attrValue = value;
		}

		// An empty remainder writes no STR_I, so a start token that covers the whole value stands
		// alone.
		if (attrValue.length() > 0) {
			os.write(STR_I);
			os.write(attrValue.getBytes("UTF-8"));
			os.write(0);
		}
	}

	private void writeEntityReference(final OffsetTrackingOutputStream os, final EntityReference er) throws IOException {
		// Entity children are written inline like element content, with no END and no enter and
		// exit calls of their own.
		final NodeList children = er.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			switch (child.getNodeType()) {
				case Node.CDATA_SECTION_NODE:
					os.write(STR_I);
					os.write(child.getNodeValue().getBytes("UTF-8"));
					os.write(0);
					break;
				case Node.PROCESSING_INSTRUCTION_NODE:
					writeProcessingInstruction(os, (ProcessingInstruction) child);
					break;
				case Node.ELEMENT_NODE:
					writeElement(os, (Element) child);
					break;
				case Node.TEXT_NODE:
					os.write(STR_I);
					os.write(child.getNodeValue().getBytes("UTF-8"));
					os.write(0);
					break;
				case Node.ENTITY_REFERENCE_NODE:
					writeEntityReference(os, (EntityReference) child);
					break;
				default: // Not handled
					;
			}
		}
	}

	/**
	 * Writes an element, its attributes and its content.
	 * @param os
	 * @param entity
	 * @throws IOException
	 */
	private void writeElement(final OffsetTrackingOutputStream os, final Element entity) throws IOException {
		final String tagName = entity.getTagName();

		// recordNode runs before the tag byte for every element, whether tokenized or literal.
		os.recordNode();

		int totalReturn = lookupToken(tagTable, tagName);

		int strByte = -1;
		// 0 means the current page has no token for this name.
		if (totalReturn == 0) {
			// Use the totalReturn int to hold the address
			// in the string table where the string is,
			// The writeStringTable (which is called later)
			// writes length and string into the encoded WBXML file.
			strByte = addString(tagName);
			// LITERAL is 0x04, so the flag bits below combine with it as with any table token.
			totalReturn = LITERAL;

		}
		final boolean hasAttributes = entity.hasAttributes();
		final boolean hasChildren = entity.hasChildNodes();
		if (hasAttributes) {
			// Bit 0x80 says attributes follow and bit 0x40 says content follows: token 0x05 with
			// both becomes 0xC5.
			totalReturn |= 0x80;
		}
		if (hasChildren) {
			totalReturn |= 0x40;
		}

		os.write(totalReturn);
		if (strByte != -1) {
			// The string table offset follows the tag byte only for literal tags.
			writeMultiByteInt(os, strByte);
		}

		if (hasAttributes) {
			writeAttributes(os, entity);
		}

		if (hasChildren) {

			final NodeList childNodes = entity.getChildNodes();

			// enterNode and exitNode bracket the children, and exitNode runs after END is written.
			os.enterNode();
			for (int i = 0; i < childNodes.getLength(); i++) {
				final Node childNode = childNodes.item(i);
				switch (childNode.getNodeType()) {
					case Node.CDATA_SECTION_NODE:
						os.write(STR_I);
						os.write(childNode.getNodeValue().getBytes("UTF-8"));
						os.write(0);
						break;
					case Node.PROCESSING_INSTRUCTION_NODE:
						writeProcessingInstruction(os, (ProcessingInstruction) childNode);
						break;
					case Node.ELEMENT_NODE:
						writeElement(os, (Element) childNode);
						break;
					case Node.TEXT_NODE:
						os.write(STR_I);
						os.write(childNode.getNodeValue().getBytes("UTF-8"));
						os.write(0);
						break;
					case Node.ENTITY_REFERENCE_NODE:
						writeEntityReference(os, (EntityReference) childNode);
						break;
					default: // Not handled
						;
				}
			}
			// END closes the content; an element with no children gets no END, because its 0x40
			// bit is clear.
			os.write(END);
			os.exitNode();
		}
	}

	/**
	 * Parse an XML serialized representation from the specified input stream into
	 * a WBXML serailized output stream.
	 * @param inputStream Input XML byte stream.
	 * @param outputStream Output WBXML byte stream.
	 * @param useCodeBook indicate if to use codeBook
	 * @param useRegisteredCodeBook indicate if to use the WML codebook or the provider's codebook for the public identifier.
	 * @param codeBookOut OutputStream to write the automatically generated codebook out.
	 * @param codeBook An externally-supplied codebook used to compile the WBXML.
	 * @throws IOException if there is an error reading or writing from the specified
	 * streams.
	 * @throws org.xml.sax.SAXException if the input stream does not contain valid XML data
	 */
	public void parse(final InputStream inputStream, final OutputStream outputStream, final boolean useCodeBook, final boolean useRegisteredCodeBook, final OutputStream codeBookOut, final CodeBook codeBook) {
		try {
			final DOMParser parser;

			// The Xerces DOMParser that the JDK carries internally.
			parser = new DOMParser();
			// With the external DTD, external entities and validation switched off, the parse
			// reads only the given stream.
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://xml.org/sax/features/validation", false);
			final InputSource inputSource = new InputSource(inputStream);

			parser.setEntityResolver(this);
			parser.parse(inputSource);

			final Document doc = parser.getDocument();

			documentParse(doc, outputStream, useCodeBook, useRegisteredCodeBook, codeBookOut, codeBook);
		} catch (final Throwable t) {
			// Any failure, checked or not, leaves unchanged and undeclared, so callers that need
			// SAXException or IOException must catch Exception or Throwable.
			throw sneakyThrow(t);
		}
	}

	public void documentParse(final Document doc, final OutputStream outputStream) {
		// Without codebook options only tables set earlier through the setters are used, and with
		// none set every tag is written as LITERAL.
		documentParse(doc, outputStream, false, false, null, null);
	}

	/**
	 * Parse a Document object to WBXML and write the result to an OutputStream
	 * @param doc Document object produced by some Xml parser
	 * @param outputStream Output WBXML stream to write
	 * @param useCodeBook Retrieve a codebook based on a DTD/Schema/Resource
	 * @param useRegisteredCodeBook Retrive the codebook registered using the specific public identifier
	 * @param codeBookOut Write the codebook created to this stream
	 * @param codeBook Use the provided codebook to encode the document.
	 */
	public void documentParse(final Document doc, final OutputStream outputStream, final boolean useCodeBook, final boolean useRegisteredCodeBook, final OutputStream codeBookOut, final CodeBook codeBook) {
		try {
			String systemId = null;
			String publicId = null;

			// A DOCTYPE supplies both ids; without one both stay null.
			final DocumentType docType = doc.getDoctype();

			if (docType != null) {
				systemId = docType.getSystemId();
				publicId = docType.getPublicId();
			}

			// If we didn't find a systemId from DOCTYPE, try looking up the schema location
			if ((systemId == null) && (publicId == null)) {
				final Element e = doc.getDocumentElement();
				// DOM returns an empty string for a missing attribute, which has no space and is
				// skipped below.
				final String schemaLocation = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
				if (schemaLocation != null) {
					final int index = schemaLocation.indexOf(' ');
					if (index != -1) {
						systemId = schemaLocation.substring(index + 1);
					}
				}
			}

			byte publicIdentifier = WBXMLBuilder.UNKNOWN_PUBLIC_ID;

			// Registered codebooks apply only when the caller asks for them; otherwise the
			// identifier stays UNKNOWN_PUBLIC_ID.
			if (useRegisteredCodeBook) {
				if ((publicId != null) && publicId.startsWith("-//ALNOLIO//DTD WML 1.")) {
					switch (publicId.charAt(23)) {
						case '0':
							publicIdentifier = WBXMLBuilder.WML_1_0_ID;
							break;
						case '1':
							publicIdentifier = WBXMLBuilder.WML_1_1_ID;
							break;
						case '2':
							publicIdentifier = WBXMLBuilder.WML_1_2_ID;
							break;
						// Any character other than '0', '1' or '2' maps to WML_1_3_ID.
						default:
							publicIdentifier = WBXMLBuilder.WML_1_3_ID;
					}
				} else if ((publicId != null) && (codeBookProvider != null)) {
					// A provider codebook sets the tables and its own identifier; if that
					// identifier is one of the WML ones, the next step replaces its tables with
					// WmlCodeBook's.
					final CodeBook cb = codeBookProvider.getCodeBook(publicId);
					if (cb != null) {
						publicIdentifier = cb.getPublicIdentifier();
						setTagTable(cb.getTagTables());
						setAttrStartTable(cb.getAttrStartTables());
						setAttrValueTable(cb.getAttrValueTables());
					}
				}
			}

			// Checked after the registered branch, so every WML identifier, however it was
			// reached, encodes with the built-in WML tables.
			if ((WBXMLBuilder.WML_1_0_ID == publicIdentifier) || (WBXMLBuilder.WML_1_1_ID == publicIdentifier) || (WBXMLBuilder.WML_1_2_ID == publicIdentifier) || (WBXMLBuilder.WML_1_3_ID == publicIdentifier)) {
				// use Default Wml codeBook
				setTagTable(WmlCodeBook.tagTable);
				setAttrStartTable(WmlCodeBook.attrStartTable);
				setAttrValueTable(WmlCodeBook.attrValueTable);
			} else if ((UNKNOWN_PUBLIC_ID == publicIdentifier) && useCodeBook) {
				// otherwise, try to retrieve the codebook
				if (codeBook != null) {
					// A CodeBook passed in takes priority over building or loading one.
					setTagTable(codeBook.getTagTables());
					setAttrStartTable(codeBook.getAttrStartTables());
					setAttrValueTable(codeBook.getAttrValueTables());
				} else if ((codebookUrl == null) && (systemId != null)
						&& systemId.startsWith("http://")) {
					// build from DTD

					final CodebookBuilder cBuilder = new CodebookBuilder();
					// Built from an http system id only while no codebook URL is set; the id is
					// then kept as codebookUrl, so a later document on this instance takes the
					// loading branch instead.
					cBuilder.buildCodeBook(systemId);
					setTagTable(cBuilder.getTagTables());
					setAttrStartTable(cBuilder.getAttrStartTables());
					setAttrValueTable(cBuilder.getAttrValueTables());
					codeBookHash = cBuilder.getAutoCodebookHash();
					if ((codeBookHash != null) && (codeBookOut != null)) {
						cBuilder.outputCodeBook(codeBookOut);
					}
					codebookUrl = systemId;

				} else if (codebookUrl != null) { // retreive the codebook from url

					final CodebookBuilder cBuilder = new CodebookBuilder();

					// file: codebooks are read from the local file
					if (codebookUrl.startsWith("file:")) {
						FileInputStream codebookFile = null;
						try {
							// A file: codebook URL is read from disk through a File made from its
							// URI, and the stream is closed in the finally; other URLs go to
							// loadCodeBook.
							final File f = new File(new URI(codebookUrl));
							codebookFile = new FileInputStream(f);
							cBuilder.buildFromCodebook(codebookUrl, codebookFile);
						} catch (final URISyntaxException use) {
							// A malformed file: URL surfaces as IOException carrying the syntax
							// error text.
							throw new IOException(use.toString());
						} finally {
							if (codebookFile != null) {
								codebookFile.close();
							}
						}
					} else {
						cBuilder.loadCodeBook(codebookUrl);
					}

					codeBookHash = cBuilder.getAutoCodebookHash();
					// The codebook is written out only when the builder produced a hash and the
					// caller gave a stream.
					if ((codeBookHash != null) && (codeBookOut != null)) {
						cBuilder.outputCodeBook(codeBookOut);
					}
					setTagTable(cBuilder.getTagTables());
					setAttrStartTable(cBuilder.getAttrStartTables());
					setAttrValueTable(cBuilder.getAttrValueTables());

				}
			}

			// Encode WBXML header
			outputStream.write(0x03);
			// The header bytes reach outputStream before anything else, and the public identifier
			// takes exactly one byte.
			outputStream.write(publicIdentifier);
			outputStream.write(0x6A); // UTF-8

			// Use this to encode the WBXML tags and attributes until we know
			// how big the string table will be, then write the whole stream
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The tracking stream writes through the DataOutputStream into this buffer, which
			// holds the bytes until flushed into baos.
			final BufferedOutputStream bos = new BufferedOutputStream(baos);
			final DataOutputStream dos = new DataOutputStream(bos);
			final OffsetTrackingOutputStream os = new OffsetTrackingOutputStream(dos);

			// This is a complete, well-formed Document
			final NodeList children = doc.getChildNodes();

			final int totalNodes = children.getLength();
			for (int i = 0; i < totalNodes; i++) {
				final Node curNode = children.item(i);
				// At top level only processing instructions and elements are encoded; comments and
				// the DOCTYPE are dropped.
				switch (curNode.getNodeType()) {
					case Node.PROCESSING_INSTRUCTION_NODE:
						writeProcessingInstruction(os, (ProcessingInstruction) curNode);
						break;
					case Node.ELEMENT_NODE:
						writeElement(os, (Element) curNode);
						break;
					default: // Not handled in WBXML
						;
				}
			}

			// Taken after the whole body is encoded, so the index covers every element written
			// above.
			tagIndexBytes = os.toByteArray();
			// Base64 turns the index into text that fits a zero-terminated string table entry; it
			// becomes the last entry, so no body offset points at it, and the string table is
			// written before the bos flush moves the body into baos and on to outputStream.
			final String encodedIndex = new String(Base64.encode(tagIndexBytes));

			// Append the Base64 tag index to the string table
			addString("X-RIM-TBL:" + encodedIndex);

			// Write the string table
			writeStringTable(outputStream);

			// now write out the bytes in the byte stream
			bos.flush();

			// Write out the buffered (generated) data to originally provided output stream
			outputStream.write(baos.toByteArray());
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public String getCodeBookHash() {
		return codeBookHash;
	}

	public static void main(final String[] args) {
		// Two arguments encode without a codebook; a third that is an http or file: URL loads that
		// codebook, and any other third argument is a path that receives a codebook built from the
		// document's DTD or schema.
		if (args.length < 2) {
			System.out.println("Usage WBXMLBuilder file.xml file.wbxml [http://.../inputcb.xml | file:...inputcb.xml | outputcb.wbxml]");
			System.out.println("inputcb.xml - Use this codebook to encode the wbxml file (Must use http or file to retrieve)");
			System.out.println("outputcb.wbxml - Output this codebook that is generated automatically by DTD/XSD");
			return;

		}
		InputStream fs = null;
		OutputStream fos = null;
		OutputStream fout = null;
		try {
			final WBXMLBuilder wbxmlbuilder = new WBXMLBuilder();
			fs = new FileInputStream(args[0]);
			fos = new FileOutputStream(args[1]);
			if (args.length == 3) {
				if (args[2].startsWith("http://") || args[2].startsWith("file:")) {
					wbxmlbuilder.setCodebookURL(args[2]);
					wbxmlbuilder.parse(fs, fos, true, false, null, null);
				} else {
					fout = new FileOutputStream(args[2]);
					wbxmlbuilder.parse(fs, fos, true, false, fout, null); // building codebook
				}
			} else {
				wbxmlbuilder.parse(fs, fos, false, false, null, null);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/** Rethrows any throwable unchanged without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as it is; callers write
		// throw sneakyThrow(t) only to satisfy the compiler, since the method never returns.
		throw (T) thrown;
	}
}
