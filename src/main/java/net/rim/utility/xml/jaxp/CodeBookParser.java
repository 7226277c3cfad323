package net.rim.utility.xml.jaxp;

import net.rim.utility.IntObjectHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that parses the mdscodebook file so that WBXML can encode and decode.
 */
public class CodeBookParser extends DefaultHandler implements TransferRequest {
    /**
     * The outer maps are keyed by code page. Each inner map goes from code value to name.
     */
    private IntObjectHashMap tagTable = new IntObjectHashMap(OUTER_TABLE_SIZE);
    private IntObjectHashMap attrStartTable = new IntObjectHashMap(OUTER_TABLE_SIZE);
    private IntObjectHashMap attrValueTable = new IntObjectHashMap(OUTER_TABLE_SIZE);
    private String codeBookName;
    private long hash;

    // Keeps track of what current page the parser is on.
    private int currentPage = -1;
    private static final int OUTER_TABLE_SIZE = 3;
    private static final int INNER_TABLE_SIZE = 31;

    /**
     * Creates a new CodeBookParser.
     */
    public CodeBookParser() {
        this.codeBookName = null;
    }

    /**
     * Method to get the IntObjectHashMap for the tag table.
     */
    public IntObjectHashMap getTagTable() {
        return tagTable;
    }

    /**
     * Method to get the IntObjectHashMap for the attribute start table.
     */
    public IntObjectHashMap getAttrStartTable() {
        return attrStartTable;
    }

    /**
     * Method to get the IntObjectHashMap for the attribute value table.
     */
    public IntObjectHashMap getAttrValueTable() {
        return attrValueTable;
    }

    /**
     * Method to get the name of the codebook.
     */
    public String getCodeBookName() {
        return codeBookName;
    }

    /**
     * Method to get the hash of the codebook
     */
    public long getHash() {
        return hash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readElement(int context, String eventType, String name, String rawString, Attributes attributes) throws SAXException {
        if (name.equals("mdscodebook")) {
            // Look for the hash and codebook name.
            codeBookName = attributes.getValue("name");
            String hashString = attributes.getValue("hash");

            if (hashString != null) {
                // A 0x prefix means hex. Anything under 18 characters ("0x" plus up to 15 digits)
                // fits Long.parseLong directly. Sixteen digits with the top bit set would
                // overflow, so the digits are parsed as two 8-digit halves. For example,
                // 0xFFFFFFFF00000001 becomes (0xFFFFFFFF << 32) | 1.
                if (hashString.startsWith("0x")) {
                    if (hashString.length() < 18) {
                        hash = Long.parseLong(hashString.substring(2), 16);
                    } else {
                        hash = (Long.parseLong(hashString.substring(2, 10), 16) << 32) | (Long.parseLong(hashString.substring(10), 16));
                    }
                } else {
                    // Without the prefix, the hash is read as a signed decimal long.
                    hash = Long.parseLong(hashString);
                }
            }
        } else {
            // Every element other than mdscodebook, including page, supplies its code in "value",
            // written as 0x-prefixed hex or as decimal.
            String valString = attributes.getValue("value");
            int val = -1;

            if (valString.startsWith("0x")) {
                val = Integer.parseInt(valString.substring(2), 16);
            } else {
                val = Integer.parseInt(valString, 10);
            }

            if (name.equals("page")) {
                currentPage = val;
            } else {
                String nameString = attributes.getValue("name");
                IntObjectHashMap currentTable = null;
                IntObjectHashMap currentPageTable = null;

                if (name.equals("tag")) {
                    currentTable = tagTable;
                } else if (name.equals("attrStart")) {
                    currentTable = attrStartTable;
                } else if (name.equals("attrValue")) {
                    currentTable = attrValueTable;
                } else {
                    // Any element name other than page, tag, attrStart or attrValue stops the
                    // parse.
                    throw new SAXException("Error parsing codebook");
                }

                // The inner table for a page is created the first time that page gets an entry.
                if ((currentPageTable = (IntObjectHashMap) currentTable.get(currentPage)) == null) {
                    currentPageTable = new IntObjectHashMap(INNER_TABLE_SIZE);
                    currentTable.put(currentPage, currentPageTable);
                }

                // A repeated value on the same page replaces the earlier name.
                currentPageTable.put(val, nameString);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readEnd(int context, String eventType, String name, String rawString) {
    }
}
