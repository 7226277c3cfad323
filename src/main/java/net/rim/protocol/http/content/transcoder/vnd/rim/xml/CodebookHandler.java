package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills three page maps from a codebook document and folds every entry name into two running
 * hashes.
 */
public class CodebookHandler extends DefaultHandler {

	private IntObjectHashMap tagTable;
	private IntObjectHashMap attrStartTable;
	private IntObjectHashMap attrValueTable;

	private static final long HASH_MASK = 0x0FFFFFFFFl;

	private int tagHash = 0;
	private int attrHash = 0;

	private String codebookName;
	private int currentPage;

	public CodebookHandler() {
		this.tagTable = new IntObjectHashMap();
		this.attrStartTable = new IntObjectHashMap();
		this.attrValueTable = new IntObjectHashMap();
		this.currentPage = -1; // Pages must be explicitly specified
		this.codebookName = null;
	}

	public IntObjectHashMap getTagTable() {
		return (tagTable);
	}

	public IntObjectHashMap getAttrStartTable() {
		return (attrStartTable);
	}

	public IntObjectHashMap getAttrValueTable() {
		return (attrValueTable);
	}

	public String getCodebookName() {
		return (codebookName);
	}

	/**
	 * Packs the tag hash into the high 32 bits and the attribute hash into the low 32. The sign
	 * bit of tagHash is cleared in the field itself, so the result is never negative. For example,
	 * tag 0x80000001 and attr -1 give 0x00000001FFFFFFFF.
	 */
	public long getCombinedHash() {
		long longTagHash, longAttrHash;

		// Make sure the tag hash is positive before it becomes the high word
		tagHash = tagHash & 0x7FFFFFFF;

		longTagHash = tagHash;

		// The mask stops sign extension; a negative attrHash would otherwise set every high bit
		// and wipe out the tag hash.
		longAttrHash = attrHash & HASH_MASK;

		return (longTagHash << 32 | longAttrHash);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		int codeValue;
		Hashtable page;
		IntObjectHashMap table;
		String codeName, codeValueStr;

		// The root element has no value attribute, so it has to return before the value is parsed.
		if (localName.equals("mdscodebook")) {
			// Remember the codebook name
			codebookName = atts.getValue("name");

			return;
		}

		// The code value is always present, so fetch and convert it to
		// an int
		codeValueStr = atts.getValue("value");

		try {
			// Allow for values of the form 0x<hexvalue>
			if (codeValueStr.startsWith("0x")) {
				codeValue = Integer.parseInt(codeValueStr.substring(2), 16);
			} else {
				codeValue = Integer.parseInt(codeValueStr, 10);
			}
		} catch (final NumberFormatException nfe) {
			throw new SAXException("Error parsing codebook");
		}

		// A page element only switches the current page, and later entries go under it until the
		// next page element.
		if (localName.equals("page")) {
			// Remember the current core page
			currentPage = codeValue;
		} else {
			codeName = atts.getValue("name");

			// Since the name is present, we can hash it
			if (localName.equals("tag")) {
				table = tagTable;
				// XOR makes the hash independent of entry order, but the same name listed twice
				// cancels itself out. Start and value names share attrHash.
				tagHash ^= codeName.hashCode();
			} else if (localName.equals("attrStart")) {
				table = attrStartTable;
				attrHash ^= codeName.hashCode();
			} else if (localName.equals("attrValue")) {
				table = attrValueTable;
				attrHash ^= codeName.hashCode();
			} else {
				throw new SAXException("Error parsing codebook");
			}

			// If this is our first time seeing the current page being there,
			// create a table for it and put it in the page map.
			if ((page = (Hashtable) table.get(currentPage)) == null) {
				page = new Hashtable();
				table.put(currentPage, page);
			}

			// A repeated name on the same page keeps the last value.
			page.put(codeName, new Integer(codeValue));
		}
	}
}
