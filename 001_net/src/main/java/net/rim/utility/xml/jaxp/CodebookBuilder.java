/*
 * Builds a WBXML-style code book that maps XML element and attribute names to numeric codes,
 * working from a DTD, an XSD or an existing code book definition. Sources come over HTTP via
 * buildCodeBook or loadCodeBook, or straight from a stream or location through the buildFrom
 * methods. DTD and XSD input is reduced to sorted sets of element and attribute names, which
 * convertToIntHashtable numbers into page 0 of the tag and attribute start tables and folds into a
 * 64-bit hash. A build or load must run before outputCodeBook, which writes the tables, the name
 * and the hash as a code book XML document.
 */
package net.rim.utility.xml.jaxp;

import com.sun.org.apache.xerces.internal.impl.dtd.DTDGrammar;
import com.sun.org.apache.xerces.internal.impl.dtd.XMLAttributeDecl;
import com.sun.org.apache.xerces.internal.impl.dtd.XMLElementDecl;
import com.sun.org.apache.xerces.internal.parsers.XMLGrammarPreparser;
import com.sun.org.apache.xerces.internal.util.SymbolTable;
import com.sun.org.apache.xerces.internal.util.XMLGrammarPoolImpl;
import com.sun.org.apache.xerces.internal.xni.grammars.Grammar;
import com.sun.org.apache.xerces.internal.xni.grammars.XMLGrammarDescription;
import com.sun.org.apache.xerces.internal.xni.parser.XMLInputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import net.rim.utility.PageTable;
import net.rim.utility.xml.jaxp.logging.Log;

/**
 * Holds one code book at a time; each build or load overwrites the tables, the name and the hash
 * left by the previous call, so an instance is not meant for concurrent builds.
 */
public class CodebookBuilder implements CodeBook{
	/** Symbol table property id. */
    public static final String SYMBOL_TABLE =
        "http://apache.org/xml/properties/internal/symbol-table";

    /** Grammar pool property id. */
    public static final String GRAMMAR_POOL =
        "http://apache.org/xml/properties/internal/grammar-pool";

    // feature ids

    /** Namespaces feature id (http://xml.org/sax/features/namespaces). */
    protected static final String NAMESPACES_FEATURE =
        "http://xml.org/sax/features/namespaces";

    /** Validation feature id (http://xml.org/sax/features/validation). */
    protected static final String VALIDATION_FEATURE =
        "http://xml.org/sax/features/validation";

    /** Schema validation feature id (http://apache.org/xml/features/validation/schema). */
    protected static final String SCHEMA_VALIDATION_FEATURE =
        "http://apache.org/xml/features/validation/schema";

    /** Schema full checking feature id (http://apache.org/xml/features/validation/schema-full-checking). */
    protected static final String SCHEMA_FULL_CHECKING_FEATURE =
        "http://apache.org/xml/features/validation/schema-full-checking";

    /**
     * Used only as the size passed to the Xerces SymbolTable constructor in buildFromDTD.
     */
    public static final int BIG_PRIME = 2039;

    /** Feature defaults. */
    protected static final boolean SCHEMA_FULL_CHECKING_ENABLED = false;
    /**
     * Each PageTable maps a page number to a Hashtable of name to Integer code; DTD and XSD builds
     * fill only page 0, while a loaded code book may hold several pages.
     */
    private PageTable tagTables = new PageTable();
    private PageTable attrStartTables = new PageTable();
    private PageTable attrValueTables = new PageTable();

    private String codeBookName;

	/**
	 * Zero means no hash is known, which makes getAutoCodebookHash return null and drops the hash
	 * attribute from the output.
	 */
	private long hashValue = 0;

    /** Default constructor. */
    public CodebookBuilder() {
    	
    	codeBookName = null;

    }
    
    @Override
    public PageTable getTagTables()
    {
    	return tagTables;
    }
    
    @Override
    public PageTable getAttrStartTables()
    {
    	return attrStartTables;
    }
    
    @Override
    public PageTable getAttrValueTables()
    {
    	return attrValueTables;
    }

    /**
     * Formats the hash as lower-case hex with no padding, for example 0x100000002 when the tag
     * hash is 1 and the attribute hash is 2.
     */
    public String getAutoCodebookHash() {
    	return hashValue == 0 ? null : "0x" + Long.toHexString(hashValue);
    }

    /**
     * Fetch a DTD or XSD by URL and build a code book from it
     *
     * @param codeBookName URL of the DTD or XSD, also used as the code book name
     */
    public void buildCodeBook(String codeBookName) throws IOException {
    
          
    		// A fresh client and state are made on every call, so cookies and connections are not
    		// shared between fetches.
    		HttpClient httpClient = new HttpClient();
    		
    		HttpState httpState = new HttpState();

    		HostConfiguration hostConfig = new HostConfiguration();

    		httpClient.setState(httpState);
    		URL url = new URL(codeBookName);
    		
    		
    		// url.getPort() is -1 when the URL has no explicit port, and the host configuration is
    		// given that value as it stands.
    		hostConfig.setHost(url.getHost(),url.getPort(),url.getProtocol());

    		// The request is sent as a path plus optional query relative to the host
    		// configuration, so any URL fragment is left out.
    		String fileAndQuery = url.getPath();
    		String query = url.getQuery();
    		
    		if (query != null)
    			fileAndQuery += "?"+query;
    		

    		GetMethod getMethod = new GetMethod(fileAndQuery);
    		getMethod.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
    		getMethod.setFollowRedirects(true);
    		getMethod.addRequestHeader("User-Agent", "Acme MDS/4.0");
    		getMethod.addRequestHeader("Accept","*/*");
    		
    		
    		httpClient.executeMethod(hostConfig, getMethod);
  
    		// A missing Content-Type header leaves the text/plain default, which sends the choice
    		// to the file extension check below.
    		Header contentTypeHeader = getMethod.getResponseHeader("Content-Type");
    		String contentType = "text/plain";
    		if (contentTypeHeader != null) {
    			contentType = contentTypeHeader.getValue();
    			// Strip off any additional parameters (including charset)
    			int semicolonIndex;
    			// Cuts the value at the first semicolon, so "application/xml-dtd; charset=UTF-8"
    			// compares equal to "application/xml-dtd".
    			if ((semicolonIndex = contentType.indexOf(';')) != -1) {
    				contentType = contentType.substring(0, semicolonIndex);
    			}
    		}

    		int response = getMethod.getStatusLine().getStatusCode();
    		// Any status other than 200 returns without logging and without touching the current
    		// tables or name.
    		if (response == HttpStatus.SC_OK) {
    			InputStream responseBody = getMethod.getResponseBodyAsStream();

    			
    			// Special handler for files with no HTTP headers
				if (contentType.equals("text/plain")) {
					// Servers that label a file text/plain (or send no type) get the type guessed
					// from the path suffix: .dtd is treated as a DTD, .xml and .xsd as XML Schema.
					String path = url.getPath();
					if (path.endsWith(".dtd"))
						contentType = "application/xml-dtd";
					else if (path.endsWith(".xml") || path.endsWith(".xsd"))
						contentType = "text/xml";
				}
				
				// The name is set before the format is known, so an unrecognised content type
				// still replaces the name while leaving the old tables in place.
				this.codeBookName = codeBookName;
				// The DTD stream is wrapped with codeBookName as the system id, which lets Xerces
				// resolve relative references in the DTD against the fetched URL.
				if(contentType.equals("application/xml-dtd") ) {
					InputStream xis = responseBody;
					XMLInputSource inputSource = new XMLInputSource(null,codeBookName,null,xis,"UTF-8");
					buildFromDTD(codeBookName,inputSource);
				} else if (contentType.equals("text/xml")) {
					buildFromXSD(codeBookName,responseBody);
				} else 
				Log.log(2,"Unknown contentType for DTD/XSD");
    		}

    }
    
    /**
     * Load a codebook definition XML 
     *
     * @param codeBookName Name of code book 
     */
    public void loadCodeBook(String codeBookName) throws IOException {
    
          
		// Same HTTP fetch as buildCodeBook, but the body is always parsed as a code book
		// definition whatever its content type.
		HttpClient httpClient = new HttpClient();
		
		HttpState httpState = new HttpState();

		HostConfiguration hostConfig = new HostConfiguration();

		httpClient.setState(httpState);
		
		 URL url = new URL(codeBookName);
		
		
		hostConfig.setHost(url.getHost(),url.getPort(),url.getProtocol());

		String fileAndQuery = url.getPath();
		String query = url.getQuery();
		
		if (query != null)
			fileAndQuery += "?"+query;
		

		GetMethod getMethod = new GetMethod(fileAndQuery);
		getMethod.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
		getMethod.setFollowRedirects(true);
		getMethod.addRequestHeader("User-Agent", "Acme MDS/4.0");
		getMethod.addRequestHeader("Accept","*/*");
		
		
		httpClient.executeMethod(hostConfig, getMethod);
		
	
		int response = getMethod.getStatusLine().getStatusCode();
		if (response == HttpStatus.SC_OK) {
	
			// Non-200 responses skip this call, leaving the existing code book untouched with
			// nothing logged.
			buildFromCodebook(codeBookName, getMethod.getResponseBodyAsStream());


		}

    }
    
    /**
     * Private utility method to convert a tree of keys to a numeric mapping hashtable
     *
     * @param tags Tree set of tag key values
     * @param attrs Tree set of attr values
     */
    private void convertToIntHashtable(TreeSet tags, TreeSet attrs) {
    	// The TreeSets iterate in natural String order, so codes follow alphabetical order: tags
    	// {"a","b"} become a=5 and b=6.
    	Hashtable tagHashtable = new Hashtable();
		Iterator iter = tags.iterator();
		// Tag codes run from 5 up to 0x3F, so at most 59 tags are numbered and later names in sort
		// order are dropped silently.
		int i = 5;
		int hash = 0;
		while (iter.hasNext()) {
			if (i >= 0x40)
				break;
			String tagName = (String) iter.next();
			// The hash XORs the String hashCodes of only the names that received codes, so it
			// changes whenever the numbered set changes but not with their order.
			hash ^= tagName.hashCode();
			Integer codeForTag = new Integer(i);
			tagHashtable.put(tagName,codeForTag);
			i++;
		}
		// The Hashtable is stored into the existing PageTable objects, so references returned
		// earlier by the getters see the new page 0.
		tagTables.put(0,tagHashtable);
		Hashtable attrHashtable = new Hashtable();
		iter = attrs.iterator();
		// Attribute codes start at 5, run to 0x3F, then jump to 0x45 and stop before 0x80, giving
		// at most 118 attribute names.
		i = 5;
		int hash2 = 0;
		while (iter.hasNext()) {
			if (i >= 0x80)
				break;
			String attrName = (String) iter.next();
			hash2 ^= attrName.hashCode();
			Integer codeForAttr = new Integer(i);
			attrHashtable.put(attrName,codeForAttr); 
			i++;
			// After assigning 0x3F the counter reaches 0x40 and is moved to 0x45, so codes 0x40
			// through 0x44 are never handed out.
			if (i == 0x40)
				i = 0x45;
		}
		attrStartTables.put(0,attrHashtable);
		// The tag hash goes in the upper 32 bits with its sign bit cleared; for example a tag hash
		// of -1 becomes 0x7FFFFFFF00000000.
		hashValue = ((long) (hash & 0x7fffffff)) << 32;
		// Masking with 0xFFFFFFFF stops sign extension of a negative attribute hash from
		// overwriting the tag bits above it.
		hashValue |= ((long) hash2 & 0x00000000ffffffffL);
		
		// Page 0 of the attribute value tables is always present but empty, because DTD and XSD
		// input supplies no attribute value codes.
		attrValueTables.put(0,new Hashtable());
		
    }
    
    public void buildFromXSD(String codeBookName, InputStream xis) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);

		this.codeBookName = codeBookName;
		try {
			// These three features stop the parser from loading external entities or external
			// DTDs, so only the given document is read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			TreeSet tags = new TreeSet();
			TreeSet attrs = new TreeSet();
			XsdNameCollector collector = new XsdNameCollector(tags,attrs);
			// With no stream, the parser opens codeBookName itself as a system id URI.
			if (xis == null)
				parser.parse(codeBookName,collector);
			else
				parser.parse(xis,collector);
			
			// Only reached after a full parse; any exception below is logged and swallowed,
			// leaving the earlier tables unchanged.
			convertToIntHashtable(tags,attrs);
		}

		catch (SAXParseException err) {
			Log.logStackTraceOfThrowable(err);
		} catch (SAXException e) {
			Log.logStackTraceOfThrowable(e);
		} catch (ParserConfigurationException pce) {
			Log.logStackTraceOfThrowable(pce);
		} catch (Exception e) {
			Log.logStackTraceOfThrowable(e);
		}

		return;
    }

    /**
     * Method implements importing the a codebook
     *
     * @param codeBookName the name of the code book to load 
     * @param xis the CodeBook to load
     */
    public void buildFromCodebook(String codeBookName, InputStream xis) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);

		
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			CodebookHandler handler = new CodebookHandler();
			if (xis == null)
				parser.parse(codeBookName,handler);
			else
				parser.parse(xis,handler);
			
			// The tables and hash are replaced only after the parse succeeds, so a failed load
			// keeps the previous code book; these assignments swap in new PageTable objects that
			// earlier getter results no longer track.
			tagTables = handler.getTagTables();
			attrStartTables = handler.getAttrStartTables();
			attrValueTables = handler.getAttrValueTables();
			
			hashValue = handler.getHashValue();
			this.codeBookName = codeBookName;
				
			
		}

		catch (SAXParseException err) {
			Log.logStackTraceOfThrowable(err);
		} catch (SAXException e) {
			Log.logStackTraceOfThrowable(e);
		} catch (ParserConfigurationException pce) {
			Log.logStackTraceOfThrowable(pce);
		} catch (Exception e) {
			Log.logStackTraceOfThrowable(e);
		}

		return;
    }
    
    public void buildFromDTD(String codeBookName, InputStream xis) {
    	
    	
    	// Wraps the raw stream with codeBookName as the system id and a UTF-8 encoding before
    	// delegating to the XMLInputSource overload.
    	XMLInputSource inputSource = new XMLInputSource(null,codeBookName,null,xis,"UTF-8");
    	buildFromDTD(codeBookName,inputSource);
    }

    /**
     * Build the code book from a DTD
     *
     * @param codeBookName the name of the code book, also the DTD location if xis is null
     * @param xis input source for the DTD, or null to open codeBookName
     */
    public void buildFromDTD(String codeBookName, XMLInputSource xis) {

		// set parser features
		boolean schemaFullChecking = SCHEMA_FULL_CHECKING_ENABLED;

		// Set the code book name
		this.codeBookName = codeBookName;
		// Create a symbol table.
		SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
		
		// The DTD is preparsed into a grammar object rather than validating any instance document,
		// so only the declarations are read.
		XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
		
		// create grammar pool object
		XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

		String schemaLanguage = XMLGrammarDescription.XML_DTD;
		preparser.registerPreparser(schemaLanguage, null);
		preparser.setProperty(GRAMMAR_POOL, grammarPool);
		preparser.setFeature(NAMESPACES_FEATURE, true);
		preparser.setFeature(VALIDATION_FEATURE, true);
		preparser.setFeature(SCHEMA_VALIDATION_FEATURE, true);
		preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE, schemaFullChecking);
		
		try {
			// If the location cannot be opened, stringToXIS logs and returns null, and the
			// preparse then fails into the catch below.
			if (xis == null)
				xis = stringToXIS(codeBookName);
			
			Grammar gram = preparser.preparseGrammar(XMLGrammarDescription.XML_DTD, xis);
			TreeSet tags = new TreeSet();
			TreeSet attrs = new TreeSet();
			
			// The cast holds because the grammar was preparsed as XML_DTD.
			DTDGrammar grammar = (DTDGrammar) gram;
			// Collect the names of all elements and their attributes
				for (int eldefIndex = grammar.getFirstElementDeclIndex();
				eldefIndex != -1;
				eldefIndex = grammar.getNextElementDeclIndex(eldefIndex)) {
						XMLElementDecl decl = new XMLElementDecl();
						grammar.getElementDecl(eldefIndex,decl);
						// Only the local part is kept, so a prefixed and an unprefixed declaration
						// with the same local name collapse into one TreeSet entry.
						String elementName = decl.name.localpart;
						tags.add(elementName);
						
						// Attribute declarations are walked per element, but all attribute names
						// share one set, so an attribute declared on several elements gets a
						// single code.
						for (int attdefIndex = grammar.getFirstAttributeDeclIndex(eldefIndex);
				    	    attdefIndex != -1;
				      	    attdefIndex = grammar.getNextAttributeDeclIndex(attdefIndex)) {
				      	    	XMLAttributeDecl attrDecl = new XMLAttributeDecl();
				      	    	grammar.getAttributeDecl(attdefIndex,attrDecl);
				      	    	attrs.add(attrDecl.name.localpart);
				      	    }
						
				}
			 // Runs only when the whole grammar was read; a failure anywhere above leaves the
			 // tables and hash as they were.
			 convertToIntHashtable(tags,attrs);

		} catch (Exception e) {
			Log.logStackTraceOfThrowable(e);
		}

		
     }
    
    public void outputCodeBook(OutputStream output) throws IOException {
    	StringBuffer outStr = new StringBuffer();
    	String docType = "http://www.codebooks.example/go/mobile/MDSCodeBook1.dtd";
    	outStr.append("<?xml version=\"1.0\"?>\r\n");
    	outStr.append("<!DOCTYPE mdscodebook SYSTEM \"");
    	outStr.append(docType);
    	outStr.append("\">\r\n");
    	// The hash attribute is written only when the last build or load produced a non-zero hash.
    	if (getAutoCodebookHash() != null) {
    		outStr.append("<mdscodebook name=\"").append(codeBookName).append("\" " + "hash=\"");
    		outStr.append(getAutoCodebookHash()).append("\">\r\n");
    	} else
    		outStr.append("<mdscodebook name=\"").append(codeBookName).append("\" >\r\n");
		
    	int i = 0;
    	
    	// Page numbers are copied out and sorted so pages appear in ascending order; entries
    	// within a page follow Hashtable enumeration order, which is unspecified.
    	int[] keysets = new int[tagTables.size()];
    	
    	tagTables.keys(keysets);
    	Arrays.sort(keysets);
    
    	while (i < keysets.length) {
    		 outStr.append("<page value=\"").append(keysets[i]).append("\" >\r\n");
    	  	Hashtable keyValues = (Hashtable) tagTables.get(keysets[i]);
    	  	
    	  	if (keyValues != null) {
    	  		Enumeration keys = keyValues.keys();
    	  		while (keys.hasMoreElements()) {
    	  			String key = (String) keys.nextElement();
    	  			Integer value = (Integer) keyValues.get(key);
    	  			outStr.append("<tag name=\"").append(key).append("\" value=\"").append(value.toString());
    	  			outStr.append("\" />\r\n");
    	  		}
    	  	}
    	  	outStr.append("</page>\r\n");
    	  	
    	  	i++;
    	}
    	
    
    	
    	i = 0;
    	
    	// Same page layout as the tags, emitted as attrStart elements.
    	keysets = new int[attrStartTables.size()];
    	
    	attrStartTables.keys(keysets);
    	Arrays.sort(keysets);
    	
    	while (i < keysets.length) {
    		 outStr.append("<page value=\"").append(keysets[i]).append("\" >\r\n");
    	  	Hashtable keyValues = (Hashtable) attrStartTables.get(keysets[i]);
    	  	
    	  	if (keyValues != null) {
    	  		Enumeration keys = keyValues.keys();
    	  		while (keys.hasMoreElements()) {
    	  			String key = (String) keys.nextElement();
    	  			Integer value = (Integer) keyValues.get(key);
    	  			outStr.append("<attrStart name=\"").append(key).append("\" value=\"").append(value.toString());
    	  			outStr.append("\" />\r\n");
    	  		}
    	  	}
    	  	outStr.append("</page>\r\n");
    	  	
    	  	i++;
    	}
    	
    	
    	i = 0;
    	
    	// Same page layout again, emitted as attrValue elements; after a DTD or XSD build this is
    	// a single empty page 0.
    	keysets = new int[attrValueTables.size()];
    	
    	attrValueTables.keys(keysets);
    	Arrays.sort(keysets);
    	
    	while (i < keysets.length) {
    		 outStr.append("<page value=\"").append(keysets[i]).append("\" >\r\n");
    	  	Hashtable keyValues = (Hashtable) attrValueTables.get(keysets[i]);
    	  	
    	  	if (keyValues != null) {
    	  		Enumeration keys = keyValues.keys();
    	  		while (keys.hasMoreElements()) {
    	  			String key = (String) keys.nextElement();
    	  			Integer value = (Integer) keyValues.get(key);
    	  			outStr.append("<attrValue name=\"").append(key).append("\" value=\"").append(value.toString());
    	  			outStr.append("\" />\r\n");
    	  		}
    	  	}
    	  	outStr.append("</page>\r\n");
    	  	
    	  	i++;
    	}
    	
    	
    	
    	// The whole document is built in memory and written with one call, encoded by
    	// String.getBytes with the platform default charset.
    	outStr.append("</mdscodebook>\r\n");
    	
    	output.write(outStr.toString().getBytes());
    	
    
    }
    
    /**
     * Create an input source by opening the given location as a URL.
     *
     * @param location  URL of the document
     *
     * @return a new input source, or null if the URL can't be opened.
     *
     */
    private static XMLInputSource stringToXIS(String location) {

        InputStream inputStream;

        try {
            // Opens the location with java.net.URL, so it must be a full URL such as a file: or
            // http: address, not a bare path.
            inputStream = new URL(location).openStream();
        } catch (Exception e) {
            Log.logStackTraceOfThrowable(e);
            // Returning null instead of throwing leaves the caller to fail later on the missing
            // input source.
            return null;
        }

        return new XMLInputSource(null, location, null, inputStream, "UTF-8");

    } // stringToXIS(String):XMLInputSource


    /** Main program entry point. */
    public static void main(String argv[]) {
    	// The format is chosen from the argument suffix alone; "dtd" and "xsd" are matched without
    	// a leading dot.
    	if (argv.length == 1) {
    		try {
    			CodebookBuilder ja = new CodebookBuilder();
    			ByteArrayOutputStream codebook = new ByteArrayOutputStream();
    			
    			if (argv[0].endsWith("dtd")) {
    				// The cast selects the XMLInputSource overload, so the DTD is opened from the
    				// URL by stringToXIS.
    				ja.buildFromDTD(argv[0], (XMLInputSource)null);
    				ja.outputCodeBook(codebook);
    				System.out.println(codebook.toString());
    			} else if (argv[0].endsWith("xsd")) {
    				ja.buildFromXSD(argv[0],null);
    				ja.outputCodeBook(codebook);
    				System.out.println(codebook.toString());
    			} else if (argv[0].endsWith("xml")) {
    				ja.loadCodeBook(argv[0]);
    				ja.outputCodeBook(codebook);
    				System.out.println(codebook.toString());
    			} else System.out.println("Don't know what format it is..");
    		} catch (IOException e) {
    			e.printStackTrace();
    			return;
    		}
    	} else {
    		// Printed when the argument count is not exactly one.
    		System.out.println("Usage CodeBookBuilder XSDURL|DTDURL|CodebookURL");
    	}
    }

    /**
     * Retrieve MIME type for codebook definitions
     * @return MIME type for codebook definitions
     */
    @Override
    public String getFromMIME()
    {
    	// No MIME type is configured for built code books, so callers get null.
    	return null;
    }
    
    /**
     * Retrieve MIME type for tokens
     * @return MIME type for tokens
     */
    @Override
    public String getToMIME()
    {
    	return null;
    }
    
    /**
     * Retrieve public identifier to be used for encoder
     * @return public identifier to be used for encoder
     */
    @Override
    public byte getPublicIdentifier()
    {
    	// Always reports public identifier 1, whatever the source of the code book.
    	return (byte)1;
    }

    @Override
    public String getDocType()
    {
    	// No DOCTYPE is exposed through the interface, even though outputCodeBook writes its own
    	// fixed DOCTYPE.
    	return null;
    }
 
} // class CodebookBuilder
