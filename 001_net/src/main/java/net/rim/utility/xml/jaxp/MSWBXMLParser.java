/*
 * Decodes WBXML into SAX events, extending WBXMLParser with tables taken from the same
 * MSPCodePageExtensions.xml codebook that MSWBXMLBuilder uses. The static block fills the shared
 * tag, attribute, value-lookup and namespace tables, and each constructor installs them into the
 * base parser. The two overrides undo the builder's encodings: OPAQUE id-lists become
 * comma-separated numbers, and EXT_0 and EXT_1 tokens become text.
 */
package net.rim.utility.xml.jaxp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.ippp.internal.core.xml.KindIndex;
import net.rim.ippp.text.CodepageDecoder;
import net.rim.ippp.xml.codebook.CodebookParser;
import net.rim.ippp.xml.codebook.ExtensionHandler;
import net.rim.ippp.internal.core.xml.wbxml.codebook.WBXMLParser;
import net.rim.shared.SharedLogger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MSWBXMLParser  extends WBXMLParser
{
	/**
	 * Filled once by the static block; if loading fails they stay null.
	 */
	private static KindIndex tagTable;
	private static KindIndex attributeTable;
	private static Hashtable<String, Hashtable<Integer, String>> valueTokens;
	private static Hashtable<String, String> extensionTable;
	private static CodebookParser codebookParser;
	
	static
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating( false );
			spf.setNamespaceAware( true );
			SAXParser saxParser = spf.newSAXParser();
			codebookParser = new CodebookParser();
			saxParser.parse(ClassLoader.getSystemClassLoader().getResourceAsStream("MSPCodePageExtensions.xml"), codebookParser);
			tagTable = codebookParser.getElementCodes();
			attributeTable = codebookParser.getAttributeCodes();
			valueTokens = codebookParser.getAttributeLookups();
			extensionTable  = codebookParser.getNamespaces();
		}
		catch (Throwable e)
		{
			SharedLogger.log( 1, "MSWBXML Unable to load codebook: " + e.getMessage() );
		}
	}

	/**
	 * Registers the codebook tables before any input is set; the one-argument constructor relies
	 * on this order.
	 */
	public MSWBXMLParser()
		throws IOException, SAXException
	{
		super.setNamespaceAware(true);
		super.setTagTable(tagTable);
		super.setAttributeTable(attributeTable);
		super.getExtensionTables().add( extensionTable );
	}

	public MSWBXMLParser( InputStream is )
		throws IOException, SAXException
	{
		this();
		super.setInput(is);
	}
	
	public Hashtable<String, Hashtable<Integer, String>> getValueTokens()
	{
		return valueTokens;
	}
	
	/**
	 * Reads 7-bit groups while the high bit is set, most significant first. Example: 0x82 0x2C
	 * gives (2 << 7) | 0x2C = 300.
	 */
	private static Vector<Integer> decodeIdList(byte[] bytes) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Vector<Integer> list = new Vector<Integer>();
		while (bais.available() > 0)
		{
			boolean flag = true;
			int id = 0;
			while (flag)
			{
				int i = bais.read();
				if (i == -1)
				{
					throw new IOException("Truncated id-list value");
				}
				flag = (i & 0x80) == 0x80;
				id = (id << 7) | (i & 0x7F);
			}
			list.add(id);
		}
		return list;
	}

	@Override
	public void handleOpaqueValue( String ns, String localname, String contextName, byte[] opaqueValue )
		throws SAXException, IOException
	{
		String type = codebookParser.getType( contextName );
		// Empty or non-id-list values go to the base handler, which also keeps the comma removal
		// below from running on an empty buffer.
		if ( type.equals("id-list") && opaqueValue.length > 0 )
		{
			Vector<Integer> list = MSWBXMLParser.decodeIdList(opaqueValue);	
			StringBuffer sb = new StringBuffer();
			for (int i = 0 ; i < list.size() ; i++)
			{
				sb.append(list.get(i).toString()).append(',');
			}
			// Removes the trailing comma, so ids 1 and 300 become "1,300".
			sb.deleteCharAt(sb.length()-1);
			String tempString = sb.toString();
			contentHandler.characters(tempString.toCharArray(), 0,
				tempString.length());
		}
		else
		{
			super.handleOpaqueValue( ns, localname, contextName, opaqueValue );
		}
	}
	
	@Override
	public void handleExtensionToken( String contextName, int token )
		throws SAXException, IOException
	{
		// The byte after the token is always consumed, even when neither branch below handles the
		// token.
		int token2 = readByte();
		if ( extensionHandler != null )
		{
			extensionHandler.handleExtension(token, token2, input);
		}
		else if ( token == 0xc0 )
		{
			// The second byte is the value code written by MSWBXMLBuilder.writeAttribute, looked
			// up in the table for the context name.
			String str = (String) valueTokens.get(contextName).get(token2);
			contentHandler.characters(str.toCharArray(), 0, str.length());
		}
		else if ( token == 0xc1 )
		{
			// Layout: the second byte is the low byte of the table id, the next byte is its high
			// byte, then a two-byte length low byte first, then the bytes.
			DataInputStream dis = new DataInputStream(input);
			int tableid = (dis.read() & 0xFF) << 8;
			tableid |= (token2 & 0xFF);
			int bytesSize = dis.read() & 0xFF;
			bytesSize |= (dis.read() & 0xFF) << 8;
			byte[] bytes = new byte[bytesSize];
			dis.readFully(bytes);
			String str = CodepageDecoder.decodeBytes( bytes, tableid );
			contentHandler.characters(str.toCharArray(), 0, str.length());
		}
	}

	/**
	 * With no arguments, reads a text file of upper-case hex byte pairs separated by spaces and
	 * converts it to bytes.
	 */
	public static void main( String[] args )
	{
		try
		{
			InputStream is = null;
			InputStream is2 = null;
			if ( args.length == 0 )
			{
				FileInputStream fis = new FileInputStream( "Heartbeat.wbxml.txt" );
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int read = fis.read();
				int val = 0;
				while ( read != -1 )
				{
					if ( read == 0x20 )
					{
						baos.write( val );
					}
					else if ( (read >= 0x30) && (read <= 0x39) )
					{
						// Earlier digits are not cleared, but write keeps only the low eight bits.
						// Example: "82 2C" writes 0x82 at the space, then 0x822C, of which 0x2C is
						// written at the end.
						val = val << 4;
						val = val | (read - 0x30);
					}
					else
					{
						val = val << 4;
						val = val | (read - 0x41 + 10);
					}
					read = fis.read();
				}
				baos.write( val );
				baos.flush();
				is = new ByteArrayInputStream( baos.toByteArray() );
				is2 = new ByteArrayInputStream( baos.toByteArray() );
			}
			else
			{
				is = new FileInputStream( args[ 0 ] );
				is2 = new FileInputStream( args[ 0 ] );
			}

			MSWBXMLParser xmlParser = new MSWBXMLParser( is );
			xmlParser.setExtensionHandler( new ExtensionHandler( xmlParser.getValueTokens()) );

			MSWBXMLParser wbxmlParser = new MSWBXMLParser( );
			SAXSource s = new SAXSource(
				wbxmlParser, new InputSource(is2) );
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
	}

}
