/*
 * Builds WBXML token tables from a DTD, an XML Schema document or an existing codebook XML file,
 * and writes them out as a codebook XML document. Every table is keyed by code page and each page
 * is a Hashtable from name to Integer token; only page 0 is produced here. loadSchemaFromUrl
 * fetches a schema over HTTP and hands it to parseGrammar for a DTD or to parseDocument for XML.
 * Both collect sorted element and attribute names and call buildTables, which assigns the tokens
 * and the hash. loadCodebookFromUrl and loadCodebookStream instead replace the tables and hash
 * with those read by CodebookHandler. A load or parse has to run before writeCodebook, or empty
 * tables are written.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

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

import net.rim.utility.IntObjectHashMap;
import net.rim.ippp.transcoder.logging.RimXmlLogger;
import net.rim.ippp.wap.wbxml.tokens.SchemaNameCollector;
import net.rim.ippp.wap.wbxml.tokens.WapDocumentType;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import net.rim.shared.service.log.LogService;

public class CodebookBuilder implements WapDocumentType
{
	/**
	 * Xerces property names and feature URIs, applied to the DTD preparser in parseGrammar.
	 */
	public static final String symbolTableProperty =
		"http://apache.org/xml/properties/internal/symbol-table";
	public static final String grammarPoolProperty =
		"http://apache.org/xml/properties/internal/grammar-pool";

	public static final String namespacesFeature =
		"http://xml.org/sax/features/namespaces";
	public static final String validationFeature =
		"http://xml.org/sax/features/validation";
	public static final String schemaFeature =
		"http://apache.org/xml/features/validation/schema";
	public static final String schemaFullCheckingFeature =
		"http://apache.org/xml/features/validation/schema-full-checking";

	/**
	 * Initial size of the Xerces SymbolTable created for each DTD parse.
	 */
	public static final int symbolTableSize = 2039;
	public static final boolean schemaFullCheckingDefault = false;

	/**
	 * Set by every load and parse path and written as the name attribute of the root element.
	 */
	private String codebookName;

	private IntObjectHashMap tagTable = new IntObjectHashMap();

	private IntObjectHashMap attrStartTable = new IntObjectHashMap();
	private IntObjectHashMap attrValueTable = new IntObjectHashMap();

	/**
	 * Zero means no hash has been computed. That covers a new builder and name sets with no names,
	 * and getHashHex then returns null.
	 */
	private long hash = 0;

	/**
	 * Constructor for CodeBookBuilder.
	 */
	public CodebookBuilder()
	{
		super();
		codebookName = null;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getAttrStartTable()
	 */
	public IntObjectHashMap getAttrStartTable()
	{
		return tagTable;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getAttrValueTable()
	 */
	public IntObjectHashMap getAttrValueTable()
	{
		return attrStartTable;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getTagTable()
	 */
	public IntObjectHashMap getTagTable()
	{
		return attrValueTable;
	}

	/**
	 * @return hash of all tables
	 */
	public String getHashHex()
	{
		// A set hash prints as lowercase hex with a 0x prefix, such as 0x1f00000abc; zero gives
		// null so the hash attribute is left out.
		return hash == 0 ? null : "0x" + Long.toHexString( hash );
	}

	/**
	 * This method picks a HTTP client and reads the schema from the URL,
	 * Then calls parseGrammar or parseDocument depending on the type of
	 * schema it finds at the URL
	 *
	 * @param url
	 * @throws IOException
	 */
	public void loadSchemaFromUrl( String url )
		throws IOException
	{

		HttpClient client = new HttpClient();

		HttpState state = new HttpState();
		HostConfiguration config = new HostConfiguration();
		client.setState( state );

		// A malformed URL throws MalformedURLException, an IOException, before any request is
		// made.
		URL uri = new URL( url );

		// Setup the connection to the url..
		config.setHost( uri.getHost(), uri.getPort(), uri.getProtocol() );
		String path = uri.getPath();
		String query = uri.getQuery();
		// The query string is kept on the request path, so a URL ending in ?v=2 fetches the same
		// path with ?v=2.
		if( query != null )
		{
			path = path + "?" + query;
		}

		GetMethod method = new GetMethod( path );
		method.getParams().setCookiePolicy( CookiePolicy.BROWSER_COMPATIBILITY );

		method.setFollowRedirects( true );
		method.addRequestHeader( "User-Agent", "RIM MDS/4.0" );
		method.addRequestHeader( "Accept", "*/*" );

		// execute the get..
		client.executeMethod( config, method );

		Header hdr = method.getResponseHeader( "Content-Type" );
		String contentType = "text/plain";
		if( hdr != null )
		{
			contentType = hdr.getValue();
			int idx;
			// Parameters are cut off, so "text/xml; charset=UTF-8" becomes "text/xml". The
			// comparisons below are exact and case-sensitive.
			if( (idx = contentType.indexOf( ';' )) != -1 )
				contentType = contentType.substring( 0, idx );
		}

		// Any status other than 200 returns quietly, leaving the tables as they were.
		if( method.getStatusLine().getStatusCode() == 200 )
		{

			InputStream is = method.getResponseBodyAsStream();
			// We do lame content type detection, if we were given text/plain, atleast
			// use the URL as a hint
			if( contentType.equals( "text/plain" ) )
			{
				String path2 = uri.getPath();
				if( path2.endsWith( ".dtd" ) )
					contentType = "application/xml-dtd";
				else if( path2.endsWith( ".xml" ) || path2.endsWith( ".xsd" ) )
					contentType = "text/xml";
			}

			// The name is set before dispatch, so an unknown content type still changes the name
			// that writeCodebook writes.
			this.codebookName = url;

			if( contentType.equals( "application/xml-dtd" ) )
			{

				parseGrammar( url, new XMLInputSource( null,url,null,is,"UTF-8"));

			}
			else if( contentType.equals( "text/xml" ) )
			{

				parseDocument( url, is );

			}
			else
			{
				RimXmlLogger.log( LogService.LEVEL_WARN,
					"Unknown contentType for DTD/XSD"
				);
			}
		}
	}
	public void loadCodebookFromUrl( String url )
		throws IOException
	{

		HttpClient client = new HttpClient();

		HttpState state = new HttpState();

		HostConfiguration config = new HostConfiguration();

		client.setState( state );

		URL uri = new URL( url );

		// Setup the connection to the url..
		config.setHost( uri.getHost(), uri.getPort(), uri.getProtocol() );
		String path = uri.getPath();
		String query = uri.getQuery();
		if( query != null )
		{
			path = path + "?" + query;
		}

		GetMethod method = new GetMethod( path );
		method.getParams().setCookiePolicy( CookiePolicy.BROWSER_COMPATIBILITY );
		method.setFollowRedirects( true );
		method.addRequestHeader( "User-Agent", "RIM MDS/4.0" );
		method.addRequestHeader( "Accept", "*/*" );

		// execute the get..
		client.executeMethod( config, method );

		if( method.getStatusLine().getStatusCode() == 200 )
		{
			InputStream is = method.getResponseBodyAsStream();
			// Only a 200 response is read; otherwise the tables are left unchanged and no error is
			// raised.
			loadCodebookStream(url, is);
		}
	}

	/**
	 * eDecls and aDecls are TreeSets, so names are iterated in sorted order. Tokens therefore
	 * follow alphabetical order: the names "b", "a" give a=5 and b=6. The same name set always
	 * gives the same tokens.
	 */
	private void buildTables( TreeSet eDecls, TreeSet aDecls )
	{
		Hashtable h2 = new Hashtable();

		// Iterate over the list of SchemaNames for this document
		int i;

		// Simple XOR of the names' hash codes; not a cryptographic hash.
		int tagHash = 0;
		int attrHash = 0;

		Iterator it = eDecls.iterator();
		// Tokens start at 5 because WBXML reserves 0 to 4 as global tokens. Tags stop below 64
		// because bits 6 and 7 of a tag token flag attributes and content. This allows at most 59
		// tags, and later names get no token.
		for( i = 5; it.hasNext() && i < 64; ++i )
		{
			String tag = (String)it.next();

			// Only names that receive a token are folded into the hash.
			tagHash ^= tag.hashCode();

			h2.put( tag, new Integer( i ) );
		}

		// Page 0 of the existing map is replaced, so a second parse overwrites the first page 0
		// but keeps any other pages.
		tagTable.put( 0, h2 );

		h2 = new Hashtable();

		it = aDecls.iterator();
		// Attribute start tokens must stay below 128 because 128 and above are attribute value
		// tokens in WBXML.
		for( i = 5; it.hasNext() && i < 128; ++i )
		{
			String tag = (String)it.next();

			attrHash ^= tag.hashCode();

			h2.put( tag, new Integer( i ) );
			// Setting 68 here makes the next token 69, so 64 to 68 are skipped because they are
			// WBXML global tokens. That leaves 5 to 63 and 69 to 127, at most 118 attribute names.
			if( i == 63 )
			{
				i = 68;
			}
		}

		attrStartTable.put( 0, h2 );

		// The tag hash is masked to 31 bits and shifted into the high word, and the attribute hash
		// fills the low 32 bits. The result is therefore never negative, but it can be zero.
		hash = (((long)(tagHash & 0x7fffffff)) << 32)
			| (attrHash & 0xffffffffL);

		// Page 0 of the attribute value table is always an empty Hashtable, so writeCodebook emits
		// an empty page for it.
		h2 = new Hashtable();

		// Don't do anything here for now..
		attrValueTable.put( 0, h2 );
	}

	/**
	 * parse the schema
	 *
	 * @param name
	 */
	public void parseDocument( String name, InputStream inputStream )
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating( false );
		factory.setNamespaceAware( true );
		codebookName = name;
		try
		{
			// External entities are turned off, so the collector sees only the document's own
			// content.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			SAXParser saxParser = factory.newSAXParser();

			// Collects the element and attribute names into the two sets.
			TreeSet eDecls = new TreeSet();
			TreeSet aDecls = new TreeSet();

			SchemaNameCollector schemaNameCollector =
				new SchemaNameCollector(eDecls, aDecls);

			// With no stream, name is parsed as a URI; loadSchemaFromUrl always passes a stream.
			if( inputStream == null )
				saxParser.parse( name, schemaNameCollector );
			else
				saxParser.parse( inputStream, schemaNameCollector );

			// This runs only after a complete parse. Any exception is logged and swallowed,
			// leaving the tables and hash unchanged, though codebookName has already been set.
			buildTables( eDecls, aDecls );

		}
		catch( SAXParseException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( SAXException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( ParserConfigurationException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( Exception t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
	}

	public void loadCodebookStream( String codebookName, InputStream is )
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating( false );
		factory.setNamespaceAware( true );
		try
		{
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			// External DTD loading is also off, so the DOCTYPE written by writeCodebook is not
			// fetched when a codebook is read back.
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			SAXParser saxParser = factory.newSAXParser();
			CodebookHandler handler = new CodebookHandler();
			if( is == null )
				saxParser.parse( codebookName, handler );
			else
				saxParser.parse( is, handler );

			// The fields are replaced together only after a successful parse. A failed parse
			// leaves the previous tables, hash and name in place.
			this.tagTable = handler.getTagTable();
			this.attrStartTable = handler.getAttrStartTable();
			this.attrValueTable = handler.getAttrValueTable();
			this.hash = handler.getCombinedHash();
			this.codebookName = codebookName;
		}
		catch( SAXParseException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( SAXException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( ParserConfigurationException t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
		catch( Exception t )
		{
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
	}

	public void parseGrammarStream( String systemID, InputStream in )
	{
		parseGrammar( systemID,
			new XMLInputSource( null,systemID,null,in,"UTF-8") );
	}

	/**
	 * parse the DTD given by grammarUri (or read from inputSource), and store
	 * the resulting Hashtables in the class.
	 *
	 * @param grammarUri
	 * @param inputSource
	 */
	public void parseGrammar(String grammarUri, XMLInputSource inputSource)
	{
		this.codebookName = grammarUri;

		SymbolTable symbolTable = new SymbolTable( symbolTableSize );
		XMLGrammarPreparser preparser = new XMLGrammarPreparser( symbolTable );
		XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

		// Only the DTD preparser is registered, which is why the result can be cast to DTDGrammar
		// below.
		preparser.registerPreparser( XMLGrammarDescription.XML_DTD, null );

		// The preparsed grammar is stored in grammarPool.
		preparser.setProperty( grammarPoolProperty, grammarPool );

		preparser.setFeature( namespacesFeature, true );
		preparser.setFeature( validationFeature, true );
		preparser.setFeature( schemaFeature, true );
		preparser.setFeature( schemaFullCheckingFeature, schemaFullCheckingDefault );

		try
		{
			// Without a source, open the grammar from its URI.
			if( inputSource == null )
				inputSource = openGrammarSource( grammarUri );

			// The first argument identifies the type of grammar.
			Grammar g =
				preparser.preparseGrammar( XMLGrammarDescription.XML_DTD,
					inputSource );

			TreeSet eDecls = new TreeSet();
			TreeSet aDecls = new TreeSet();

			DTDGrammar currentGrammar = (DTDGrammar)g;
			for( int idx = currentGrammar.getFirstElementDeclIndex();
				idx != -1;
				idx = currentGrammar.getNextElementDeclIndex( idx ) )
			{
				XMLElementDecl elDecl = new XMLElementDecl();
				currentGrammar.getElementDecl( idx, elDecl );
				eDecls.add( elDecl.name.localpart );

				// Attributes from every element go into one set, so an attribute declared on
				// several elements receives a single token.
				for( int atIdx = currentGrammar.getFirstAttributeDeclIndex( idx );
					atIdx != -1;
					atIdx = currentGrammar.getNextAttributeDeclIndex( atIdx ) )
				{
					XMLAttributeDecl attrDecl = new XMLAttributeDecl();
					currentGrammar.getAttributeDecl( atIdx, attrDecl );
					aDecls.add( attrDecl.name.localpart );
				}
			}
			buildTables( eDecls, aDecls );
		}
		catch( Exception t )
		{
			// Any failure, including a grammar URI that cannot be opened, is logged and swallowed
			// with the tables left as they were.
			RimXmlLogger.logStackTraceOfThrowable( t );
		}
	}

	public void writeCodebook( OutputStream os )
		throws IOException
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "<?xml version=\"1.0\"?>\r\n" );

		buf.append(
			"<!DOCTYPE mdscodebook SYSTEM \"http://www.blackberry.net/go/mobile/MDSCodeBook1.dtd\">\r\n"
		);
		// When codebookName is null, escapeXml returns null and StringBuffer appends the text
		// "null" as the name.
		if( getHashHex() != null )
			buf.append( "<mdscodebook name=\"" )
				.append( escapeXml( codebookName ) )
				.append( "\" hash=\"" )
				.append( getHashHex() )
				.append( "\">\r\n" );
		else
			buf.append( "<mdscodebook name=\"" )
				.append( escapeXml( codebookName ) )
				.append( "\" >\r\n" );

		// Tag pages
		int[] pages = new int[tagTable.size()];
		tagTable.keysToArray( pages );
		// Pages are written in ascending page number. Entries within a page follow Hashtable
		// enumeration order, which is not sorted by name or token.
		Arrays.sort( pages );
		for( int pageId = 0; pageId < pages.length; ++pageId )
		{
			buf.append( "<page value=\"" ).append( pages[pageId] ).append(
				"\" >\r\n"
			);

			Hashtable tags = (Hashtable)tagTable.get( pages[pageId] );
			Enumeration enumer = tags != null ? tags.keys() : null;
			while( enumer != null && enumer.hasMoreElements() )
			{
				String name = (String)enumer.nextElement();
				Integer value = (Integer)tags.get( name );
				// Each entry is written on one line, such as <tag name="card" value="5" />.
				buf
					.append( "<tag name=\"" )
					.append( escapeXml( name ) )
					.append( "\" value=\"" )
					.append( value.toString() )
					.append( "\" />\r\n" );
			}
			buf.append( "</page>\r\n" );
		}

		// Attribute start pages
		pages = new int[attrStartTable.size()];
		attrStartTable.keysToArray( pages );
		Arrays.sort( pages );
		for( int pageId = 0; pageId < pages.length; ++pageId )
		{
			buf.append( "<page value=\"" ).append( pages[pageId] ).append(
				"\" >\r\n"
			);

			Hashtable tags = (Hashtable)attrStartTable.get( pages[pageId] );
			Enumeration enumer = tags != null ? tags.keys() : null;
			while( enumer != null && enumer.hasMoreElements() )
			{
				String name = (String)enumer.nextElement();
				Integer value = (Integer)tags.get( name );
				buf
					.append( "<attrStart name=\"" )
					.append( escapeXml( name ) )
					.append( "\" value=\"" )
					.append( value.toString() )
					.append( "\" />\r\n" );
			}
			buf.append( "</page>\r\n" );
		}

		// Attribute value pages
		pages = new int[attrValueTable.size()];
		attrValueTable.keysToArray( pages );
		Arrays.sort( pages );
		for( int pageId = 0; pageId < pages.length; ++pageId )
		{
			buf.append( "<page value=\"" ).append( pages[pageId] ).append(
				"\" >\r\n"
			);

			Hashtable tags = (Hashtable)attrValueTable.get( pages[pageId] );
			Enumeration enumer = tags != null ? tags.keys() : null;
			while( enumer != null && enumer.hasMoreElements() )
			{
				String name = (String)enumer.nextElement();
				Integer value = (Integer)tags.get( name );
				buf
					.append( "<attrValue name=\"" )
					.append( escapeXml( name ) )
					.append( "\" value=\"" )
					.append( value.toString() )
					.append( "\" />\r\n" );
			}
			buf.append( "</page>\r\n" );
		}

		buf.append( "</mdscodebook>\r\n" );

		os.write( buf.toString().getBytes() );
	}

	/**
	 * Escapes the characters that may not appear as-is in a quoted attribute value.
	 */
	private static String escapeXml( String text )
	{
		if( text == null )
			return null;
		StringBuffer out = new StringBuffer( text.length() );
		for( int idx = 0; idx < text.length(); ++idx )
		{
			char ch = text.charAt( idx );
			// Values are always written inside double quotes, so the apostrophe needs no escape.
			// For example, a"b&c becomes a&quot;b&amp;c.
			switch( ch )
			{
				case '&': out.append( "&amp;" ); break;
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '"': out.append( "&quot;" ); break;
				default: out.append( ch );
			}
		}
		return out.toString();
	}

	/**
	 *
	 * 	Open the resource (returning null if this fails).
	 */
	private static XMLInputSource openGrammarSource( String grammarUri )
	{
		InputStream	source = null;
		URL		url = null;
		try
		{
			url = new URL( grammarUri );
			// Any failure to build or open the URL, such as a plain file path with no scheme, is
			// logged and gives null.
			source = url.openStream();
		}
		catch( Exception e )
		{
			RimXmlLogger.logStackTraceOfThrowable( e );
			return null;
		}

		return new XMLInputSource( null, grammarUri, null, source, "UTF-8" );
	}

	public static void main( String[] args )
	{
		if( args.length == 1 )
		{
			try
			{
				CodebookBuilder cbs = new CodebookBuilder();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// The format is chosen by the argument's ending. A DTD or XSD argument is opened
				// as a URL by the parser, while an xml argument is fetched over HTTP as an
				// existing codebook. The result is printed to standard output.
				if( args[0].endsWith( "dtd" ) )
				{
					cbs.parseGrammar( args[0], null );
					cbs.writeCodebook( bos );
					System.out.println( bos.toString() );
				}
				else if( args[0].endsWith( "xsd" ) )
				{
					cbs.parseDocument( args[0], null );
					cbs.writeCodebook( bos );
					System.out.println( bos.toString() );

				}
				else if( args[0].endsWith( "xml" ) )
				{
					cbs.loadCodebookFromUrl( args[0] );
					cbs.writeCodebook( bos );
					System.out.println( bos.toString() );
				}
				else
				{
					System.out.println( "Don't know what format it is.." );
				}
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}

		}
		else
		{
			System.out.println( "Usage CodeBookBuilder XSDURL|DTDURL|CodebookURL" );
		}
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getMimeType()
	 */
	public String getMimeType()
	{
		// No MIME types or public identifier are supplied; only page id 1 is given.
		return null;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getPageId()
	 */
	public byte getPageId()
	{
		return 0x01;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getPublicId()
	 */
	public String getPublicId()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.wap.wbxml.tokens.WapDocumentType#getWbxmlMimeType()
	 */
	public String getWbxmlMimeType()
	{
		return null;
	}

}
