/*
 * Builds and writes out codebook tables that map XML element and attribute names to small integer
 * codes. Input is a DTD, a schema read as plain XML, or an existing codebook document. That input
 * is either fetched over HTTP by buildCodeBook or loadCodeBook, or passed straight to a build
 * method. The DTD and schema paths collect sorted name sets and hand them to
 * convertToIntHashtable, which fills page 0 of each table map and derives autoCodebookHash. The
 * codebook path takes its tables and hash from a CodeBookParser. outputCodeBook then serializes
 * whatever tables and source name the last build left in the shared fields.
 */
package net.rim.utility.xml.jaxp;

import com.sun.org.apache.xerces.internal.impl.dtd.DTDGrammar;
import com.sun.org.apache.xerces.internal.impl.dtd.XMLAttributeDecl;
import com.sun.org.apache.xerces.internal.impl.dtd.XMLElementDecl;
import com.sun.org.apache.xerces.internal.parsers.XMLGrammarPreparser;
import com.sun.org.apache.xerces.internal.util.SymbolTable;
import com.sun.org.apache.xerces.internal.util.XMLGrammarPoolImpl;
import com.sun.org.apache.xerces.internal.xni.XMLResourceIdentifier;
import com.sun.org.apache.xerces.internal.xni.grammars.Grammar;
import com.sun.org.apache.xerces.internal.xni.grammars.XMLGrammarDescription;
import com.sun.org.apache.xerces.internal.xni.grammars.XMLGrammarPool;
import com.sun.org.apache.xerces.internal.xni.parser.XMLEntityResolver;
import com.sun.org.apache.xerces.internal.xni.parser.XMLInputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.jaxp.logging.JaxpLog;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import net.rim.shared.service.log.LogService;

/**
 * This class builds codebooks from a DTD, XSD or MDSCodeBook XML description.
 * Codes below 5 are reserved.
 */
public class CodebookBuilder implements CodeBook {

	public static final String SYMBOL_TABLE = "http://apache.org/xml/properties/internal/symbol-table";

	/**
	 * Property URI under which buildFromDTD installs its grammar pool on the preparser.
	 */
	public static final String GRAMMAR_POOL = "http://apache.org/xml/properties/internal/grammar-pool";

	protected static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";

	protected static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";

	protected static final String SCHEMA_FEATURE = "http://apache.org/xml/features/validation/schema";

	protected static final String SCHEMA_FULL_CHECKING_FEATURE = "http://apache.org/xml/features/validation/schema-full-checking";

	/**
	 * Size given to the SymbolTable created in buildFromDTD.
	 */
	public static final int BIG_PRIME = 2039;



	/**
	 * Full schema checking stays off for the DTD preparser.
	 */
	protected static final boolean SCHEMA_FULL_CHECKING_DEFAULT = false;



	/**
	 * Written as the mdscodebook name attribute by outputCodeBook; while still null, StringBuilder
	 * appends the text null.
	 */
	private String codebookSource;
	/**
	 * Each table map goes from page number to a Hashtable of name to Integer code; generated
	 * codebooks fill only page 0, while buildFromCodebook swaps in whole maps.
	 */
	private IntObjectHashMap tagTables = new IntObjectHashMap();
	private IntObjectHashMap attrStartTables = new IntObjectHashMap();
	private IntObjectHashMap attrValueTables = new IntObjectHashMap();
	/**
	 * Tag-name XOR hash in the high 32 bits with the sign bit cleared, attribute XOR hash in the
	 * low 32 bits; 0 means no hash.
	 */
	private long autoCodebookHash = 0;

	/**
	 * Constructor.
	 */
	public CodebookBuilder() {
		codebookSource = null;
	}

	public IntObjectHashMap getTagTables() {
		return tagTables;
	}

	public IntObjectHashMap getAttrStartTables() {
		return attrStartTables;
	}

	public IntObjectHashMap getAttrValueTables() {
		return attrValueTables;
	}

	public String getAutoCodebookHash() {
		// Zero reads as no hash, so a combined hash of exactly 0 also yields null; e.g. 0x1234
		// becomes "0x1234".
		return autoCodebookHash == 0 ? null : "0x" + Long.toHexString(autoCodebookHash);
	}

	/**
	 * Fetches the URL by HTTP GET and dispatches on Content-Type to the DTD or schema builder. A
	 * non-200 response leaves every field unchanged, and any throwable reaches the caller
	 * unwrapped.
	 */
	public void buildCodeBook(String codebookURL) {
		try {
			final HttpClient client = new HttpClient();
			final HttpState state = new HttpState();
			final HostConfiguration hostConfiguration = new HostConfiguration();
			client.setState(state);
			final URL url = new URL(codebookURL);
			// getPort() is -1 when the URL names no explicit port.
			hostConfiguration.setHost(url.getHost(), url.getPort(), url.getProtocol());
			String path = url.getPath();
			final String query = url.getQuery();
			if (query != null) {
				// Host and scheme travel in hostConfiguration, so the request target is only path
				// plus query.
				path += "?" + query;
			}
			final GetMethod request = new GetMethod(path);
			request.getParams().setCookiePolicy("compatibility");
			request.setFollowRedirects(true);
			request.addRequestHeader("User-Agent", "ExampleCo MDS/4.0");
			request.addRequestHeader("Accept", "*/*");

			client.executeMethod(hostConfiguration, request);

			// Parameters are cut at the first semicolon, so "text/xml; charset=UTF-8" becomes
			// "text/xml"; a missing header counts as text/plain.
			final Header contentCharset = request.getResponseHeader("Content-Type");
			String contentType = "text/plain";
			if (contentCharset != null) {
				contentType = contentCharset.getValue();
				final int semicolonIndex = contentType.indexOf(';');
				if (semicolonIndex != -1) {
					contentType = contentType.substring(0, semicolonIndex);
				}
			}

			if (request.getStatusLine().getStatusCode() == 200) {
				final InputStream inputStream = request.getResponseBodyAsStream();
				// For text/plain, including the missing-header default, the URL path suffix
				// decides: .dtd means DTD, .xml or .xsd means schema-style XML.
				if (contentType.equals("text/plain")) {
					final String url_path = url.getPath();
					if (url_path.endsWith(".dtd")) {
						contentType = "application/xml-dtd";
					} else if (url_path.endsWith(".xml") || url_path.endsWith(".xsd")) {
						contentType = "text/xml";
					}
				}

				// Set even when the content type turns out unknown and nothing is built.
				codebookSource = codebookURL;
				if (contentType.equals("application/xml-dtd")) {
					// UTF-8 is assumed whatever charset the server declared, and the URL becomes
					// the system id.
					final XMLInputSource is = new XMLInputSource(null, codebookURL, null, inputStream, "UTF-8");
					buildFromDTD(codebookURL, is);
				} else if (contentType.equals("text/xml")) {
					buildFromXSD(codebookURL, inputStream);
				} else {
					JaxpLog.log(LogService.LEVEL_WARN, "Unknown contentType for DTD/XSD");
				}
			}
		} catch (final Throwable e) {
			// Checked exceptions such as IOException from the HTTP call propagate as they are,
			// unlike the build methods, which log and return.
			throw sneakyThrow(e);
		}
	}


	/**
	 * Fetches an existing codebook document over HTTP and hands the body to buildFromCodebook,
	 * ignoring Content-Type. A non-200 status leaves the fields unchanged; failures propagate as
	 * in buildCodeBook.
	 */
	public void loadCodeBook(String url) {
		try {

			final HttpClient client = new HttpClient();
			final HttpState state = new HttpState();
			final HostConfiguration hostConfiguration = new HostConfiguration();
			client.setState(state);
			final URL urlObj = new URL(url);
			hostConfiguration.setHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
			String path = urlObj.getPath();
			final String query = urlObj.getQuery();
			if (query != null) {
				path += "?" + query;
			}
			final GetMethod request = new GetMethod(path);
			request.getParams().setCookiePolicy("compatibility");
			request.setFollowRedirects(true);
			request.addRequestHeader("User-Agent", "ExampleCo MDS/4.0");
			request.addRequestHeader("Accept", "*/*");

			client.executeMethod(hostConfiguration, request);

			if (request.getStatusLine().getStatusCode() == 200) {
				final InputStream inputStream = request.getResponseBodyAsStream();
				buildFromCodebook(url, inputStream);
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}

	}



	/**
	 * Assigns codes in the TreeSets' sorted order, starting at 5 because lower codes are reserved.
	 * Tags get 5..63, so at most 59 are coded and later names are dropped. Attribute names get
	 * 5..63 and then 69..127, skipping 64..68, for at most 118. For example, the 59th attribute
	 * gets 63; i then reaches 64 and jumps to 69, which the 60th receives.
	 */
	private void convertToIntHashtable(TreeSet tags, TreeSet attrStarts) {
		final Hashtable tagT = new Hashtable();
		int tagHashValue = 0;
		int attrHashValue = 0;
		int i = 5;//First 5 code points reserved
		final Iterator tagIterator = tags.iterator();
		while (tagIterator.hasNext() && i < 64) {
			final String tag = (String) tagIterator.next();
			// Only names that actually receive a code feed the hash, and XOR makes it independent
			// of order.
			tagHashValue = tagHashValue ^ tag.hashCode();
			tagT.put(tag, new Integer(i++));
		}

		// Replaces page 0 only; any other pages already in the map stay.
		tagTables.put(0, tagT);

		final Hashtable attrStartT = new Hashtable();
		final Iterator attrIterator = attrStarts.iterator();
		i = 5;
		while (attrIterator.hasNext() && i < 128) {
			final String attrStart = (String) attrIterator.next();
			attrHashValue = attrHashValue ^ attrStart.hashCode();
			attrStartT.put(attrStart, new Integer(i++));
			if (i == 64) {
				i = 64 + 5;
			}
		}

		attrStartTables.put(0, attrStartT);
		// The mask clears the tag hash's sign bit before shifting, so the packed value stays
		// non-negative. The 0xffffffffL mask stops a negative attribute hash from sign-extending
		// over the high half. E.g. both hashes -1 give 0x7fffffff00000000 | 0xffffffff =
		// 0x7fffffffffffffff.
		autoCodebookHash = (long) (tagHashValue & 0x7fffffff) << 32;
		autoCodebookHash |= attrHashValue & 0xffffffffL;
		// DTD and schema input supply no value codes, so page 0 of the value table is empty.
		attrValueTables.put(0, new Hashtable());
	}

	/**
	 * Parses the stream, or the URL itself when the stream is null, with namespaces on and
	 * validation off. A SchemaNameCollector fills the sorted name sets. Any exception is logged
	 * and skips convertToIntHashtable, which leaves the tables as they were but codebookSource
	 * already changed.
	 */
	public void buildFromXSD(String codebookURL, InputStream fromStream) {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(false);
		spf.setNamespaceAware(true);

		codebookSource = codebookURL;

		try {
			// Do not resolve external entities from the fetched document
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser sp = spf.newSAXParser();
			final TreeSet tags = new TreeSet();
			final TreeSet attrStarts = new TreeSet();
			final SchemaNameCollector snh = new SchemaNameCollector(tags, attrStarts);

			if (fromStream == null) {
				// A String argument makes the parser open it as a system id URI.
				sp.parse(codebookURL, snh);
			} else {
				sp.parse(fromStream, snh);
			}

			// Runs only after a complete parse, so a failed parse never produces partial tables.
			convertToIntHashtable(tags, attrStarts);

		} catch (final SAXParseException spe) {
			// SAXParseException must be caught before its superclass SAXException.
			JaxpLog.logStackTraceOfThrowable(spe);
		} catch (final SAXException se) {
			JaxpLog.logStackTraceOfThrowable(se);
		} catch (final ParserConfigurationException pce) {
			JaxpLog.logStackTraceOfThrowable(pce);
		} catch (final Exception e) {
			JaxpLog.logStackTraceOfThrowable(e);
		}

		return;
	}

	/**
	 * Parses a codebook document and, only on success, replaces all three table maps, the hash and
	 * the source name with the parser's results. Any failure is logged and leaves every field
	 * unchanged.
	 */
	public void buildFromCodebook(String publicId, InputStream fromStream) {
		final SAXParserFactory spf2 = SAXParserFactory.newInstance();
		spf2.setValidating(false);
		spf2.setNamespaceAware(true);

		try {
			// Do not resolve external entities from the fetched document
			spf2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Also keeps the non-validating parser from loading the DOCTYPE's external DTD.
			spf2.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final SAXParser sp2 = spf2.newSAXParser();
			final net.rim.protocol.http.content.transcoder.vnd.rim.xml.CodeBookParser ch = new net.rim.protocol.http.content.transcoder.vnd.rim.xml.CodeBookParser();
			if (fromStream == null) {
				// With no stream, publicId is treated as the URI to fetch and parse.
				sp2.parse(publicId, ch);
			} else {
				sp2.parse(fromStream, ch);
			}

			tagTables = ch.getTagTable();
			attrStartTables = ch.getAttrStartTable();
			attrValueTables = ch.getAttrValueTable();
			autoCodebookHash = ch.getCodeBookHash();
			codebookSource = publicId;

		} catch (final SAXParseException spe) {
			JaxpLog.logStackTraceOfThrowable(spe);
		} catch (final SAXException se) {
			JaxpLog.logStackTraceOfThrowable(se);
		} catch (final ParserConfigurationException pce) {
			JaxpLog.logStackTraceOfThrowable(pce);
		} catch (final Exception e) {
			JaxpLog.logStackTraceOfThrowable(e);
		}
		return;
	}


	/**
	 * Builds input source from Codebook DTD
	 *
	 * @param codeBookSrc dtd filename
	 */
	public void buildFromDTD(String codeBookSrc, InputStream fromStream) {
		// Wraps the stream as UTF-8 with the source as system id and delegates.
		final XMLInputSource xis = new XMLInputSource(null, codeBookSrc, null, fromStream, "UTF-8");
		buildFromDTD(codeBookSrc, xis);
	}

	/**
	 * Preparses the DTD with Xerces, then walks every element declaration and its attribute
	 * declarations, gathering local names for convertToIntHashtable. A null input source makes it
	 * open codeBookSrc as a URL. Any exception is logged and leaves the tables as they were.
	 */
	public void buildFromDTD(final String codeBookSrc, XMLInputSource is) {
		codebookSource = codeBookSrc;

		final SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
		final XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
		final XMLGrammarPool grammarPool = new XMLGrammarPoolImpl();
		// Only the DTD grammar type is registered, which is what makes the DTDGrammar cast below
		// hold.
		preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
		preparser.setProperty(GRAMMAR_POOL, grammarPool);
		preparser.setFeature(NAMESPACES_FEATURE, true);
		preparser.setFeature(VALIDATION_FEATURE, true);
		preparser.setFeature(SCHEMA_FEATURE, true);
		preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE, SCHEMA_FULL_CHECKING_DEFAULT);
		// Do not resolve external entities referenced from the DTD
		preparser.setEntityResolver(new XMLEntityResolver() {
			public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) throws IOException {
				// Every external entity resolves to an empty reader, so anything the DTD pulls in
				// from outside contributes no declarations.
				return new XMLInputSource(resourceIdentifier.getPublicId(), resourceIdentifier.getExpandedSystemId(),
						resourceIdentifier.getBaseSystemId(), new StringReader(""), null);
			}
		});

		try {
			XMLInputSource myIs = is;
			if (myIs == null) {
				myIs = stringToXIS(codeBookSrc);
			}
			final Grammar grammar = preparser.preparseGrammar(XMLGrammarDescription.XML_DTD, myIs);

			final TreeSet tags = new TreeSet();
			final TreeSet attrStarts = new TreeSet();

			final DTDGrammar dtdGrammar = (DTDGrammar) grammar;
			int elementDeclIndex = dtdGrammar.getFirstElementDeclIndex();
			// Declaration indices form a chain that ends at -1.
			while (elementDeclIndex != -1) {
				final XMLElementDecl eDecl = new XMLElementDecl();
				dtdGrammar.getElementDecl(elementDeclIndex, eDecl);
				// Only the local part is kept, so a:item and item share one entry; the TreeSet
				// drops duplicates.
				tags.add(eDecl.name.localpart);

				int attrList = dtdGrammar.getFirstAttributeDeclIndex(elementDeclIndex);
				while (attrList != -1) {
					final XMLAttributeDecl aDecl = new XMLAttributeDecl();
					dtdGrammar.getAttributeDecl(attrList, aDecl);
					// Attribute names are pooled across all elements, so an attribute used by
					// several elements gets one code.
					attrStarts.add(aDecl.name.localpart);
					attrList = dtdGrammar.getNextAttributeDeclIndex(attrList);
				}
				elementDeclIndex = dtdGrammar.getNextElementDeclIndex(elementDeclIndex);
			}
			convertToIntHashtable(tags, attrStarts);

		} catch (final Exception e) {
			JaxpLog.logStackTraceOfThrowable(e);
		}
	}

	/**
	 * Serializes the current tables as an mdscodebook document. It writes one page element per map
	 * key in ascending order for tags, then attribute starts, then attribute values; the child
	 * element name tells the three apart. Entries within a page follow Hashtable enumeration
	 * order, not code order. Names are appended as they are.
	 */
	public void outputCodeBook(OutputStream out) throws IOException {
		final StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\"?>\r\n");
		sb.append("<!DOCTYPE mdscodebook SYSTEM \"http://codebook.example/go/mobile/MDSCodeBook1.dtd\">\r\n");
		final String autoHash = getAutoCodebookHash();
		// The hash attribute appears only when getAutoCodebookHash returns a non-null value.
		if (autoHash != null) {
			sb.append("<mdscodebook name=\"").append(codebookSource).append("\" hash=\"").append(autoHash).append(
					"\">\r\n");
		} else {
			sb.append("<mdscodebook name=\"").append(codebookSource).append("\" >\r\n");
		}
		int[] keyArray = new int[tagTables.size()];
		// The array is sized to the map, so keysToArray fills it exactly.
		tagTables.keysToArray(keyArray);
		Arrays.sort(keyArray);
		for (int i = 0; i < keyArray.length; i++) {
			sb.append("<page value=\"").append(keyArray[i]).append("\" >\r\n");
			final Hashtable curhash = (Hashtable) tagTables.get(keyArray[i]);
			// A page key whose value is null still produces an empty page element.
			if (curhash != null) {
				final Enumeration hashkeys = curhash.keys();
				while (hashkeys.hasMoreElements()) {
					final String curkey = (String) hashkeys.nextElement();
					final Integer intvalue = (Integer) curhash.get(curkey);
					sb.append("<tag name=\"").append(curkey).append("\" value=\"").append(intvalue.toString()).append(
							"\" />\r\n");
				}
			}
			sb.append("</page>\r\n");
		}

		keyArray = new int[attrStartTables.size()];
		attrStartTables.keysToArray(keyArray);
		Arrays.sort(keyArray);
		for (int i = 0; i < keyArray.length; i++) {
			sb.append("<page value=\"").append(keyArray[i]).append("\" >\r\n");
			final Hashtable curhash = (Hashtable) attrStartTables.get(keyArray[i]);
			if (curhash != null) {
				final Enumeration hashkeys = curhash.keys();
				while (hashkeys.hasMoreElements()) {
					final String curkey = (String) hashkeys.nextElement();
					final Integer intvalue = (Integer) curhash.get(curkey);
					sb.append("<attrStart name=\"").append(curkey).append("\" value=\"").append(intvalue.toString())
							.append(
							"\" />\r\n");
				}
			}
			sb.append("</page>\r\n");
		}

		// attrValue pages
		keyArray = new int[attrValueTables.size()];
		attrValueTables.keysToArray(keyArray);
		Arrays.sort(keyArray);
		for (int i = 0; i < keyArray.length; i++) {
			sb.append("<page value=\"").append(keyArray[i]).append("\" >\r\n");
			final Hashtable curhash = (Hashtable) attrValueTables.get(keyArray[i]);
			if (curhash != null) {
				final Enumeration hashkeys = curhash.keys();
				while (hashkeys.hasMoreElements()) {
					final String curkey = (String) hashkeys.nextElement();
					final Integer intvalue = (Integer) curhash.get(curkey);
					sb.append("<attrValue name=\"").append(curkey).append("\" value=\"").append(intvalue.toString())
							.append
							("\" />\r\n");
				}
			}
			sb.append("</page>\r\n");
		}
		sb.append("</mdscodebook>\r\n");
		// Encoded with the platform default charset.
		out.write(sb.toString().getBytes());
	}

	/**
	 * Opens the URL for buildFromDTD; on failure it logs and returns null.
	 */
	private static XMLInputSource stringToXIS(String codeBookSrc) {
		InputStream is = null;
		try {
			final URL url = new URL(codeBookSrc);
			is = url.openStream();
		} catch (final Exception e) {
			JaxpLog.logStackTraceOfThrowable(e);
			return null;
		}
		return new XMLInputSource(null, codeBookSrc, null, is, "UTF-8");
	}

	/**
	 * Chooses the path by the argument's ending: dtd, xsd, or xml for an existing codebook fetched
	 * over HTTP. It then prints the serialized codebook. The check has no dot, so any name ending
	 * in those letters matches.
	 */
	public static void main(String[] args) {
		if (args.length == 1) {
			try {
				final CodebookBuilder cb = new CodebookBuilder();
				final ByteArrayOutputStream bais = new ByteArrayOutputStream();
				if (args[0].endsWith("dtd")) {
					cb.buildFromDTD(args[0], (XMLInputSource) null);
					cb.outputCodeBook(bais);
					System.out.println(bais.toString());
				} else if (args[0].endsWith("xsd")) {
					cb.buildFromXSD(args[0], null);
					cb.outputCodeBook(bais);
					System.out.println(bais.toString());
				} else if (args[0].endsWith("xml")) {
					cb.loadCodeBook(args[0]);
					cb.outputCodeBook(bais);
					System.out.println(bais.toString());
				} else {
					System.out.println("Don't know what format it is..");
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Usage CodeBookBuilder XSDURL|DTDURL|CodebookURL");
		}
	}



	/**
	 * Generated codebooks carry no MIME types; getDocType likewise returns null.
	 */
	public String getFromMIME() {
		return null;
	}
	public String getToMIME() {
		return null;
	}
	public byte getPublicIdentifier() {
		// Fixed at 1 regardless of input.
		return 0x01;
	}
	public String getDocType() {
		return null;
	}

	/**
	 * Rethrows any throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to an inferred type parameter lets checked throwables escape without a throws
		// clause. The RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
