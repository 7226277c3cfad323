/*
 * Encodes an XML document as WBXML, using tokens from the MSPCodePageExtensions.xml codebook that
 * the static block loads once for the class. encodeStream parses the input into a DOM and hands it
 * to encodeDocument, which resets the code page and writes each top-level element. writeElement
 * recurses through child elements and entity references, emits SWITCH_PAGE whenever a tag's page
 * differs from currentPage, and delegates attributes and text. Text is encoded by writeTypedValue
 * according to the codebook type, and writeMultiByteInt supplies the variable-length integers it
 * needs.
 */
package net.rim.utility.xml.jaxp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.ippp.xml.codebook.CodebookParser;
import net.rim.shared.SharedLogger;
import net.rim.web.utilities.base64.Base64;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Encodes XML to WBXML using tokens from the MSPCodePageExtensions.xml codebook, which is loaded
 * once per class. currentPage is reset to 0 at the start of each document, so a reused instance
 * starts its next document on page 0.
 */
public class MSWBXMLBuilder
{
	/** Token Values */ 
	/*
	*	SWITCH_PAGE consists of 2 bytes. The next byte has the current code page.
	*/
	public static final int SWITCH_PAGE = 0x00;
	public static final int END = 0x01;
	public static final int ENTITY = 0x02;
	public static final int STR_I = 0x03;
	public static final int LITERAL = 0x04;

	// Extension Tokens
	public static final int EXT_I_0 = 0x40;
	public static final int EXT_I_1 = 0x41;
	public static final int EXT_I_2 = 0x42;
	public static final int PI = 0x43;
	public static final int LITERAL_C = 0x44;

	// Extension Tokens
	public static final int EXT_T_0 = 0x80;
	public static final int EXT_T_1 = 0x81;
	public static final int EXT_T_2 = 0x82;
	
	public static final int STR_T = 0x83;
	
	public static final int LITERAL_A = 0x84;
	
	// Extension Tokens
	public static final int EXT_0 = 0xC0;
	public static final int EXT_1 = 0xC1;
	public static final int EXT_2 = 0xC2;

	public static final int OPAQUE = 0xC3;
	public static final int LITERAL_AC = 0xC4;

	/**
	 * Shared by all instances; if the codebook fails to load, the error is only logged and this
	 * stays null.
	 */
	private static CodebookParser codebook;

	/**
	 * Holds the page last written, so SWITCH_PAGE is emitted only when the page changes; nested
	 * writeElement calls share it.
	 */
	private int currentPage = 0;
	
	static
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating( false );
			spf.setNamespaceAware( true );
			SAXParser saxParser = spf.newSAXParser();
			codebook = new CodebookParser();
			saxParser.parse(ClassLoader.getSystemClassLoader().getResourceAsStream("MSPCodePageExtensions.xml"), codebook);
		}
		catch ( Throwable e )
		{
			SharedLogger.log( 1, "MSWBXML Unable to load codebook: " + e.getMessage() );
		}
	}
	
	/**
	 * Writes a non-negative value as 7-bit groups, most significant first, with the high bit set
	 * on every group except the last. Example: 300 gives groups 0x2C and 0x02, and is written as
	 * 0x82 0x2C.
	 */
	public static void writeMultiByteInt(OutputStream out, int value) throws IOException
	{
		byte[] bytes = new byte[5];
		int index = 0;
		do
		{
			byte b = (byte)(value & 0x7F);
			bytes[index++] = b;
			value = value >> 7;
		}
		while(value != 0);
		
		// Groups were stored least significant first, so they are written back in reverse.
		while (index > 1)
		{
			out.write(bytes[--index] | 0x80);
		}
		out.write(bytes[0]);
	}
	
	/**
	 * Attributes named "xmlns" or "xmlns:..." are not counted, so an element carrying only
	 * namespace declarations gets no attribute flag.
	 */
	private boolean hasNonNamespaceAttributes(Element e)
	{
		boolean hasAttr = false;
		NamedNodeMap nnm = e.getAttributes();
		for ( int i = 0 ; i < nnm.getLength() ; i++ )
		{
			Attr attr = (Attr) nnm.item(i);
			if ( !attr.getName().equals( "xmlns" ) && !attr.getName().startsWith( "xmlns:" ) )
			{
				hasAttr = true;
			}
		}
		return hasAttr;
	}
	
	/**
	 * Only called when hasNonNamespaceAttributes is true; END closes the attribute list.
	 */
	private void writeAttributes(OutputStream out, Element e) throws IOException
	{
		NamedNodeMap nnm = e.getAttributes();
		for ( int i = 0; i < nnm.getLength() ; i++ )
		{
			Attr attr = (Attr) nnm.item(i);
			String qualifiedName = attr.getName();
			String name = attr.getLocalName();
			String namespace = attr.getNamespaceURI();
			String value = attr.getValue();
			if ( !qualifiedName.equals( "xmlns" ) && !qualifiedName.startsWith( "xmlns:" ) )
			{
				writeAttribute( out, qualifiedName, value );
			}
		}
		out.write(END);
	}

	/**
	 * Tries three encodings in order: the attribute token followed by an EXT_0 value code, then
	 * the longest "name=value" prefix that has its own token, and finally the bare attribute
	 * token.
	 */
	private void writeAttribute(OutputStream out, String name, String aValue) throws IOException
	{
		String value = aValue;
		Object element = null;
		int code = -1;
		int tokenName = -1;
		tokenName = codebook.getToken( name );
		// Only attributes with a value lookup table use the EXT_0 form.
		if ( tokenName != -1 && codebook.getAttributeLookups().containsKey( name ) )
		{
			code = codebook.getCode( name, value );
			if ( code != -1 )
			{
				out.write( tokenName );
				out.write( EXT_0 );
				out.write( code );
				return;
			}
		}
		StringBuffer tag = new StringBuffer( name );
		tag.append('=');
		tag.append(value);
		// Drops one character per pass and stops once a prefix resolves; whatever follows it
		// becomes the value. Example: name "a" and value "bc" try "a=bc", "a=b", then "a=",
		// leaving "", "c" or "bc" respectively.
		for (int i = tag.length(); i > name.length() && code == -1; i--)
		{
			code = codebook.getToken(tag.substring(0,i));
			value = tag.substring(i);
		}
		
		// When no prefix matched, value has been reset to the whole original value, so the bare
		// token is followed by all of it.
		if ( code == -1 )
		{
			code = tokenName;
		}
		if ( code != -1 )
		{
			out.write( code & 0xFF );
			if ( value.length() > 0 )
			{
				writeTypedValue( name, value, out );
			}
		}
		else
		{
			throw new IOException( "Cannot match attribute: " + name );
		}
	}
	
	private void writeEntityReference(DataOutputStream out, EntityReference aER) throws IOException
	{
		NodeList nl = aER.getChildNodes();
		for ( int i = 0; i < nl.getLength() ; i++ )
		{
			Node n = nl.item(i);
			switch (n.getNodeType())
			{
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE:
					out.write(STR_I);
					out.write(n.getNodeValue().getBytes("UTF-8"));
					out.write(0);
				break;
				case Node.ELEMENT_NODE:
					writeElement(out, (Element) n);
				break;
			}
		}
	}

	/**
	 * A token carries the code in its low byte and the page from bit 16 up; a token of -1 masks to
	 * 0xFF and is rejected below.
	 */
	private void writeElement(DataOutputStream out, Element e) throws IOException
	{
		String tag = e.getTagName();
		String name = e.getLocalName();
		String namespace = e.getNamespaceURI();
		
		String element = tag;
		int code = codebook.getToken( tag );
		int page = code >> 16;
		code = code & 0xFF;
		int originalCode = -1;
		
		if ( code == 0xFF)
		{
			throw new IOException( "Cannot resolve tag: " + element );
		}
		
		if (page != currentPage)
		{
			currentPage = page;
			out.write(SWITCH_PAGE);
			out.write(page);
		}

		boolean hasAttr = hasNonNamespaceAttributes( e );
		boolean hasChildren = e.hasChildNodes();
		// 0x80 marks an attribute list and 0x40 marks content; each needs its own END later.
		if (hasAttr) code = code | 0x80;
		if (hasChildren) code = code | 0x40;
		out.write(code);
		if (originalCode != -1)
		{
			writeMultiByteInt(out, originalCode);
		}
		if (hasAttr)
		{
			writeAttributes(out, e);
		}
		if (hasChildren)
		{
			NodeList nl = e.getChildNodes();
			for ( int i = 0; i < nl.getLength() ; i++)
			{
				Node n = nl.item(i);
				switch (n.getNodeType())
				{
					case Node.CDATA_SECTION_NODE:
					case Node.TEXT_NODE:
						// Text is typed by the enclosing element's tag, so the codebook type of
						// the element decides its encoding.
						writeTypedValue( element, n.getNodeValue(), out );
					break;
					case Node.ELEMENT_NODE:
						writeElement(out, (Element) n);
					break;
					case Node.ENTITY_REFERENCE_NODE:
						writeEntityReference(out, (EntityReference) n);
					break;
				}
			}
			out.write(END);
		}
	}
	
	/**
	 * Does nothing for an empty value. Types are compared ignoring case, and any type not listed
	 * falls back to an inline string.
	 */
	private void writeTypedValue(String element, String value, OutputStream out) throws IOException
	{
		if (value.length() == 0) return;
		
		String type = codebook.getType(element);
		if (type.equalsIgnoreCase("int32"))
		{
			// 128 is EXT_T_0, followed by the integer in multi-byte form.
			out.write(128);
			int iValue = Integer.parseInt(value);
			writeMultiByteInt(out, iValue);
		}
		else if (type.equalsIgnoreCase("binary"))
		{
			byte bytes[] = Base64.decode(value.toCharArray());
			out.write(OPAQUE);
			writeMultiByteInt(out, bytes.length);
			out.write(bytes);
		}
		else if (type.equalsIgnoreCase("id-list"))
		{
			// The ids are packed into a buffer first, because OPAQUE must be preceded by the
			// packed length. Example: "1, 300" packs to 0x01 0x82 0x2C, length 3.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String[] values = value.split(",");
			for (String s : values)
			{
				writeMultiByteInt(baos, Integer.parseInt(s.trim()));
			}		
			byte bytes[] = baos.toByteArray();
			out.write(OPAQUE);
			writeMultiByteInt(out, bytes.length);
			out.write(bytes);
		}
		else if (type.equalsIgnoreCase("string"))
		{
			// MSWBXMLParser reads the two bytes after EXT_1 as the low and high bytes of a table
			// id, then a two-byte length low byte first. Example: 300 bytes gives 0x2C 0x01.
			out.write(EXT_1);
			out.write(0xe9);
			out.write(0xfd);
			byte bytes[] = value.getBytes("UTF-8");
			out.write(bytes.length & 0xFF);
			out.write(bytes.length >> 8);
			out.write(bytes);
		}
		else
		{
			// The inline string is NUL-terminated, so the value's UTF-8 bytes are written without
			// a length.
			out.write(STR_I);
			out.write(value.getBytes("UTF-8"));
			out.write(0);
		}
	}
	
	/**
	 * External general and parameter entities are disabled before parsing, so entity references in
	 * the input are not fetched.
	 */
	public void encodeStream(InputStream inStream, OutputStream outStream) throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities of the input document
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(inStream));
		encodeDocument(doc, outStream);
	}
	
	public void encodeDocument(Document doc, OutputStream aOut) throws SAXException, IOException
	{
		// Reset so that a reused instance starts each document on page 0.
		currentPage = 0;
		NodeList nl = doc.getChildNodes();
		int length = nl.getLength();
		for ( int i = 0; i < length; i++)
		{
			Node n = nl.item(i);
			switch(n.getNodeType())
			{
				// Only element nodes at document level are encoded; comments and processing
				// instructions there are skipped.
				case Node.ELEMENT_NODE:
					writeElement(new DataOutputStream(aOut) , (Element) n);
				break;
			}
		}
		aOut.flush();
	}
	
	/**
	 * Reads the XML file named by the first argument and writes the WBXML to the second; errors
	 * are printed, not rethrown.
	 */
	public static void main(String args[])
	{
		if ( args.length < 2 )
		{
			System.out.println("Usage MSWBXMLBuilder file.xml file.wbxml");
			System.out.println("inputcb.xml - Use this codebook to encode the wbxml file (Must use http or file to retrieve)");
			System.out.println("outputcb.wbxml - Output this codebook that is generated automatically by DTD/XSD");			
			return;
		}
		try
		{
			MSWBXMLBuilder b = new MSWBXMLBuilder();
			b.encodeStream(new FileInputStream(args[0]), new FileOutputStream(args[1]));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}	
}
