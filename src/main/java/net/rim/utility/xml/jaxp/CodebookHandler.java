/*
 * Builds encoding tables from a codebook XML document as SAX events arrive, filing element and
 * attribute names by code page and token number, with reverse lookups from name to token. A
 * code-page element sets the page number and prefix that every later element or attribute entry
 * uses. A lookup-table element sets the table that the following row elements fill. Value tokens
 * are copied from a lookup table only when an entry names it, so the table has to be complete
 * before that entry. Callers read the results through the getters after parsing.
 */
package net.rim.utility.xml.jaxp;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CodebookHandler extends DefaultHandler {
	/**
	 * Maps a page number to an IntObjectHashMap of token number to "prefix:name"; attrStartTable
	 * has the same shape for attribute entries.
	 */
	private IntObjectHashMap tagTable;
	private IntObjectHashMap attrStartTable;
	private IntObjectHashMap attrValueTable;

	/**
	 * Stays -1 until the first code-page element, so entries that come before one are filed under
	 * page -1.
	 */
	private int currentPage;

	private String _prefix;

	private final static int INITIAL_TAG_CAPACITY = 11;
	private final static int INITIAL_PAGE_CAPACITY = 31;

	private Hashtable typeByName;
	private Hashtable lookupTables;
	private Hashtable tableNames;
	private Hashtable valueTokens;
	private Hashtable currentLookup;
	private Hashtable pageNamespaces;

	/**
	 * Values pack the page into the high 16 bits and the token into the low bits: page 1 with
	 * token 0x05 gives 0x10005, which is 65541.
	 */
	private Hashtable tokenByName = new Hashtable();

	public CodebookHandler() {
		tagTable = new IntObjectHashMap(INITIAL_TAG_CAPACITY);
		attrStartTable = new IntObjectHashMap(INITIAL_TAG_CAPACITY);
		attrValueTable = new IntObjectHashMap(INITIAL_TAG_CAPACITY - 10);

		lookupTables = new Hashtable();
		tableNames = new Hashtable();
		valueTokens = new Hashtable();
		typeByName = new Hashtable();
		pageNamespaces = new Hashtable();

		currentPage = -1;
		_prefix = "";
	}

	public IntObjectHashMap getTagTable() {
		return tagTable;
	}

	public IntObjectHashMap getAttrStartTable() {
		return attrStartTable;
	}

	public IntObjectHashMap getAttrValueTable() {
		return attrValueTable;
	}

	/**
	 * Get the table which maps each qualified name to the lookup table it uses
	 * @return
	 */
	public Hashtable getTableNames() {
		return tableNames;
	}

	public Hashtable getPageNamespaces() {
		return pageNamespaces;
	}

	public String getType(final String name) {
		final String type = (String) typeByName.get(name);
		// Names that were never given a type attribute default to "string".
		return type == null ? "string" : type;
	}

	public int getValueToken(final String qualifiedName, final String value) {
		// Keys are built as name, colon, value, so element "x:y" with value "on" is looked up as
		// "x:y:on"; -1 means no token.
		final Integer token = (Integer) valueTokens.get(qualifiedName + ":" + value);
		return (token != null) ? token.intValue() : -1;
	}

	public int getQualifiedToken(final String qname) {
		final Integer token = (Integer) tokenByName.get(qname);
		return (token != null) ? token.intValue() : -1;
	}

	@Override
	public void startElement(final String uri, final String localName, final String name, final Attributes attributes) throws SAXException {
		final IntObjectHashMap table;
		if (localName.equals("code-page")) {
			// Switch to the given code page
			final String hexNum = attributes.getValue("number");
			int page = -1;
			// A "0x" prefix selects hex and anything else is decimal, so "0x1F" and "31" both give
			// page 31.
			if (hexNum.startsWith("0x")) {
				page = Integer.parseInt(hexNum.substring(2), 16);
			} else {
				page = Integer.parseInt(hexNum, 10);
			}
			_prefix = attributes.getValue("prefix");

			currentPage = page;
			// Maps the prefix to the namespace URI of the code-page element; a later page with the
			// same prefix replaces it.
			pageNamespaces.put(_prefix, uri);
		} else if (localName.equals("element") || localName.equals("attribute")) {
			final String token = attributes.getValue("token");
			if (token == null) {
				// missing token value
				return;
			}
			int tokenAddr = -1;
			if (token.startsWith("0x")) {
				tokenAddr = Integer.parseInt(token.substring(2), 16);
			} else {
				tokenAddr = Integer.parseInt(token, 10);
			}
			String tokenName = attributes.getValue("name");

			if (localName.equals("element")) {
				table = tagTable;
			} else if (localName.equals("attribute")) {
				table = attrStartTable;
				final String prefixVal = attributes.getValue("prefix");
				if (prefixVal != null && prefixVal.length() > 0) {
					// Gives each attribute value its own entry: name "type" with prefix "text"
					// becomes "type=text".
					tokenName += "=" + prefixVal;
				}
			} else {
				throw new SAXException("Error parsing codebook");
			}

			IntObjectHashMap codePage = null;

			// The per-page subtable is created on the first entry for that page.
			if ((codePage = (IntObjectHashMap) table.get(currentPage)) == null) {
				codePage = new IntObjectHashMap(INITIAL_PAGE_CAPACITY);
				table.put(currentPage, codePage);
			}
			codePage.put(tokenAddr, _prefix + ":" + tokenName);

			// Add to tokenByName table - used to map tokens back to token number
			tokenByName.put(_prefix + ":" + tokenName, (currentPage << 16 | tokenAddr));

			final String type = attributes.getValue("type");
			// If type attr present, add it into typeByName
			if (type != null && type.length() > 0) {
				typeByName.put(_prefix + ":" + tokenName, type);
			}

			final String tablename = attributes.getValue("table-name");
			if (tablename != null) {
				// A table name that was not defined earlier is ignored here.
				final Hashtable tv = (Hashtable) lookupTables.get(tablename);
				if (tv != null) {
					tableNames.put(_prefix + ":" + tokenName, tv);
					final Enumeration e = tv.keys();
					while (e.hasMoreElements()) {
						final Integer tokenNum = (Integer) e.nextElement();
						final String value = (String) tv.get(tokenNum);
						// Snapshot taken now: rows added to this table later reach tableNames,
						// which holds the live table, but not valueTokens.
						valueTokens.put(_prefix + ":" + tokenName + ":" + value, tokenNum);
					}
				}
			}
		} else if (localName.equals("lookup-table")) {
			final String tablename = attributes.getValue("name");
			// Reusing an existing table name appends rows to that table instead of replacing it.
			currentLookup = (Hashtable) lookupTables.get(tablename);
			if (currentLookup == null) {
				currentLookup = new Hashtable();
				lookupTables.put(tablename, currentLookup);
			}
		} else if (localName.equals("row")) {
			final String token = attributes.getValue("token");
			if (token == null) {
				// missing token value
				return;
			}
			int tokenValue = -1;
			if (token.startsWith("0x")) {
				tokenValue = Integer.parseInt(token.substring(2), 16);
			} else {
				tokenValue = Integer.parseInt(token, 10);
			}

			final String value = attributes.getValue("value");
			// The token is boxed to an Integer key, which matches the cast when values are copied;
			// a repeated token replaces its value.
			currentLookup.put(tokenValue, value);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String name) {}
}
