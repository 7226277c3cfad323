package net.rim.ippp.xml.codebook;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.proxy.core.util.KindIndex;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a codebook document's code-page, element, attribute, lookup-table and row elements. It
 * builds per-page token tables and reverse maps keyed by "prefix:name".
 */
public class CodebookParser extends DefaultHandler
{

    /**
     * CodebookParser
     * 
     * Parses a codebook file and stores its token tables
     */
    public CodebookParser()
    {
        elementCodes = new KindIndex(ELEMENT_BITS);
        attributeCodes = new KindIndex(ELEMENT_BITS);
        prefixCodes = new KindIndex(1);
        lookupTables = new Hashtable<>();
        attributeLookups = new Hashtable<>();
        valueCodes = new Hashtable<>();
        types = new Hashtable<>();
        namespaces = new Hashtable<>();
        // Until the first code-page element, entries go on page -1.
        currentPage = -1;
        currentPrefix = "";
    }

    /**
     * getElementCodes
     *
     * Returns the element code table, keyed by code page
     *
     */
    public KindIndex getElementCodes()
    {
        return elementCodes;
    }

    /**
     * getAttributeCodes
     *
     * Returns the attribute code table, keyed by code page
     *
     */
    public KindIndex getAttributeCodes()
    {
        return attributeCodes;
    }

    public KindIndex getPrefixCodes()
    {
        return prefixCodes;
    }

    public Hashtable<String, Hashtable<Integer, String>> getAttributeLookups()
    {
        return attributeLookups;
    }

    public Hashtable<String, String> getNamespaces()
    {
        return namespaces;
    }

    /**
     * getType
     *
     * Returns an attribute's type
     *
     */
    public String getType(String attribute)
    {
        String result = (String)types.get(attribute);
        if(result == null)
            result = "string";
        return result;
    }

    /**
     * getCode
     *
     * Returns a token that should be used to encode the given value
     * of the given attribute.
     *
     */
    public int getCode(String attribute, String value)
    {
        // The attribute must already be "prefix:name"; for example, "p:a" with "x" looks up
        // "p:a:x".
        Integer code = (Integer)valueCodes.get(attribute + ":" + value);
        if(code != null)
            return code.intValue();
        else
            return -1;
    }

    /**
     * getToken
     *
     * Returns a token that represents the token decription string
     *
     */
    public int getToken(String desc)
    {
        // Returns (page << 16) | token as stored by startElement, or -1 if the key is unknown.
        Integer code = (Integer)tokens.get(desc);
        if(code != null)
            return code.intValue();
        else
            return -1;
    }


    /**
     * startElement
     *
     * Handles the starting of an element
     * 
     * When we see a code-page element we switch to that code-page
     * When we see a element element we need to add a new element
     * When we see an attribute element we need to add a new attribute
     * 
     */
    public void startElement(String uri, String localName, String qName, Attributes a)
        throws SAXException
    {
        
        if (localName.equals("code-page")) {
            // The number attribute is required; "0x1F" is read as hex 31, anything else as
            // decimal.
            String number = a.getValue("number");
            int iNumber = -1;
            if (number.startsWith("0x")) {
                number = number.substring(2);
                iNumber = Integer.parseInt(number, 16);
            } else {
                iNumber = Integer.parseInt(number, 10);
            }

            // The prefix attribute is required, because Hashtable rejects the null key in the put
            // below.
            currentPrefix = a.getValue("prefix");
     
            // set as current code page
            currentPage = iNumber;

            // Value based namespace information
            namespaces.put(currentPrefix,uri);

        } else if (localName.equals("element") || localName.equals("attribute")) { 

            String token = a.getValue("token");
            // Elements and attributes without a token are skipped entirely.
            if(token == null)
                return;
            // convert token number to int
            int tn = -1;
            if (token.startsWith("0x")){
                token = token.substring(2);
                tn = Integer.parseInt(token,16);
            } else {
                tn = Integer.parseInt(token,10);
            }

            String name = a.getValue("name");
            KindIndex codes = null;

            if (localName.equals("element")) {
                codes = elementCodes;
            } else if (localName.equals("attribute")){
                codes = attributeCodes;
                
                // Append the prefix
                String attrPrefix = a.getValue("prefix");
                if((attrPrefix != null) && (attrPrefix.length() > 0)){
                     // For example, name "a" with prefix "b" becomes "a=b" in every key below.
                     name = name + "=" + attrPrefix;
                }
            } else {
                throw new SAXException("Error parsing codebook");
            }

              
            String type = null;
            KindIndex table = null;
            KindIndex page = null;

            
            // Pages are created lazily on the first token seen for them.
            page = (KindIndex)codes.get(currentPage);
            if(page == null){
                page = new KindIndex(ATTRIBUTE_BITS);
                codes.put(currentPage,page);
            }

            // A repeated token on the same page overwrites the earlier name.
            page.put(tn, currentPrefix+":"+name);

            // Packs the page into the upper bits: page 2, token 0x0A gives 0x2000A. A repeated
            // name keeps the last entry.
            tokens.put(currentPrefix+":"+name, (currentPage << 16) | tn);
            
            type = a.getValue("type");
            // Only non-empty types are stored, so getType otherwise falls back to "string".
            if(type != null && type.length() > 0){
                types.put(currentPrefix+":"+name, type);
            }

            String tableName = a.getValue("table-name");
            // The lookup-table must appear earlier in the document, or the link is skipped. Rows
            // added afterwards appear in attributeLookups, which shares the table, but not in
            // valueCodes, which is filled only here.
            if(tableName != null){
                Hashtable<Integer, String> lookup = lookupTables.get(tableName);
                if(lookup != null){
                    attributeLookups.put(currentPrefix+":"+name, lookup);

                    Enumeration<Integer> en = lookup.keys();
                    while(en.hasMoreElements()){
                        Integer code = (Integer)en.nextElement();
                        String lookupValue = (String)lookup.get(code);
                        // If two codes share a value, the one enumerated last wins.
                        valueCodes.put(currentPrefix+":"+name+":"+lookupValue, code);
                    }
                }
            }
        } else if (localName.equals("lookup-table")) {
            String name = a.getValue("name");

            // Reusing a table name appends rows to the existing table.
            currentLookup = lookupTables.get(name);
            if(currentLookup == null){
                currentLookup = new Hashtable<>();
                lookupTables.put(name, currentLookup);
            }

        } else if (localName.equals("row")) {
            // A row must follow a lookup-table element and needs a value attribute, because
            // Hashtable rejects null values.
            String token = a.getValue("token");
            if(token == null)
                return;

            // convert token number to int
            int tn = -1;
            if (token.startsWith("0x")){
                token = token.substring(2);
                tn = Integer.parseInt(token,16);
            } else {
                tn = Integer.parseInt(token,10);
            }

            String value = a.getValue("value");

            currentLookup.put(tn, value);
        }
    }

    /**
     * endElement
     *
     * Nothing is done when an element ends.
     *
     */
    
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
    }
    
    private KindIndex elementCodes;       // Allows access to element codes
    private KindIndex attributeCodes;     // Allows access to attribute codes
    private KindIndex prefixCodes;

    private int currentPage;              // Current code page indicator
    private String currentPrefix;
    
    private final static int ELEMENT_BITS = 11;
    private final static int ATTRIBUTE_BITS = 31;

    private Hashtable<String, String> types;
    private Hashtable<String, Hashtable<Integer, String>> lookupTables;
    private Hashtable<String, Hashtable<Integer, String>> attributeLookups;
    private Hashtable<String, Integer> valueCodes;
    private Hashtable<String, Integer> tokens = new Hashtable<>();
    private Hashtable<Integer, String> currentLookup;
    private Hashtable<String, String> namespaces;
}
