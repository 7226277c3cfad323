package net.rim.utility.xml.writer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.TransformerException;

/**
 * Used to create a filtered XML doc, using the StAX API.
 * The filtered XML doc can be modified using instances of the {@link QName} class.
 */
public class XmlFilter
{
	/**
	 * This is the filter's own copy, so addName never changes a caller's collection.
	 */
	private final Collection names;

	/* package */ static void writeNamespaces( XMLStreamReader xmlr,
			XMLStreamWriter w )
		throws XMLStreamException
	{
		// Must run while the element's start tag is still open, before any content.
		int namespaceCount = xmlr.getNamespaceCount();
		for ( int i = 0; i < namespaceCount; i++ )
		{
			String prefix = xmlr.getNamespacePrefix( i );
			String uri = xmlr.getNamespaceURI( i );
			// default namespaces are not copied here
			if ( null != prefix && prefix.length() != 0 )
				w.writeNamespace( prefix, uri );
		}
	}

	/* package */ static void writeAttributes( XMLStreamReader xmlr,
			XMLStreamWriter w )
		throws XMLStreamException
	{
		int attributeCount = xmlr.getAttributeCount();
		for ( int i = 0; i < attributeCount; i++ )
		{
			String prefix = xmlr.getAttributePrefix( i );
			String uri = xmlr.getAttributeNamespace( i );
			String localName = xmlr.getAttributeLocalName( i );
			String value = xmlr.getAttributeValue( i );

			// Prefixed attributes keep their prefix; otherwise the namespace URI alone, or
			// neither, is passed.
			if ( null != prefix && prefix.length() > 0 )
				w.writeAttribute( prefix, uri, localName, value );
			else if ( null != uri && uri.length() > 0 )
				w.writeAttribute( uri, localName, value );
			else
				w.writeAttribute( localName, value );
		}
	}

	/**
	 * Construct a new XmlFilter with the names from the specified instance.
	 * @param instance
	 */
	public XmlFilter( XmlFilter instance )
	{
		// Copies the names, so later addName calls on either filter stay separate.
		this( instance.names );
	}

	/**
	 * Construct a new XmlFilter with no names.
	 */
	public XmlFilter()
	{
		// Static fields are set during class initialization, before any constructor can run.
		this( EMPTY_LIST );
	}

	/**
	 * Construct a new XmlFilter with the specified collection of names.
	 * @param names  Qualified names to skip.
	 */
	public XmlFilter( Collection names )
	{
		this.names = new ArrayList( names );
	}

	/**
	 * Add a name which is to be filtered out.
	 * @param name The name which is to be filtered out
	 */
	public void addName( QName name )
	{
		names.add( name );
	}

	/**
	 * Filters on a String.
	 * @param xml The String to filter
	 * @return The filtered String
	 * @throws TransformerException
	 */
	public String filter( String xml )
		throws TransformerException
	{
		StringWriter w = new StringWriter();
		try
		{
			// Parse and write failures arrive wrapped in IOException and are rewrapped here.
			filterReader( new StringReader( xml ), w );
		}
		catch ( IOException e )
		{
			throw new TransformerException( e );
		}
		return w.toString();
	}

	/**
	 * Filter on a stream.
	 * @param in  Input stream containing the unfiltered XML
	 * @param out  Output stream to write the filtered XML.
	 * @throws IOException 
	 */
	public void filterStream( InputStream in, OutputStream out ) throws IOException
	{
		try
		{
			XMLStreamReader xmlr = inputFactory.createXMLStreamReader( in );
			XMLStreamWriter w = outputFactory.createXMLStreamWriter( out );
			filterEvents( xmlr, w );
			w.flush();
		}
		catch ( XMLStreamException e )
		{
			// Parse errors surface as IOException with the XMLStreamException as cause; the
			// streams are not closed here.
			throw new IOException( e );
		}
	}

	/**
	 * Filter the xml sequence using the provided <code>Reader</code> as
	 * input and using the provided <code>Writer</code> as output
	 * @param in  The xml input
	 * @param out  The xml output
	 * @throws IOException 
	 */
	public void filterReader( Reader in, Writer out ) throws IOException
	{
		try
		{
			XMLStreamReader xmlr = inputFactory.createXMLStreamReader( in );
			XMLStreamWriter w = outputFactory.createXMLStreamWriter( out );
			filterEvents( xmlr, w );
			w.flush();
		}
		catch ( XMLStreamException e )
		{
			throw new IOException( e );
		}

	}

	/**
	 * Filter the xml using the provided <code>XMLStreamReader</code> as
	 * input and using the provided <code>XMLStreamWriter</code> as output
	 * @param xmlr  The xml input
	 * @param w  The xml output
	 * @throws XMLStreamException 
	 */
	public void filterEvents( XMLStreamReader xmlr, XMLStreamWriter w )
		throws XMLStreamException
	{
		// Names are copied into the skip reader for each run, so addName affects only later runs.
		ElementSkipReader r = new ElementSkipReader( xmlr, names );
		while ( r.hasNext() )
		{
			// Event types with no handler, such as processing instructions, are dropped from the
			// output.
			EventWriter eventWriter = (EventWriter) handlers.get( Integer.valueOf( r.next() ) );
			if ( null == eventWriter )
				continue;
			// The handler reads the same reader the skip reader advanced, positioned on the
			// returned event.
			eventWriter.write( xmlr, w, r.isSkipping() );
		}
	}

	private final static XMLInputFactory inputFactory = createInputFactory();

	private static XMLInputFactory createInputFactory()
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are not loaded, and any entity given to the resolver reads as empty.
		factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		factory.setXMLResolver( new XMLResolver()
		{
			public Object resolveEntity( String publicID, String systemID, String baseURI, String namespace )
			{
				return new ByteArrayInputStream( new byte[0] );
			}
		} );
		return factory;
	}
	private final static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
	private final static List EMPTY_LIST = Collections.emptyList();
	/**
	 * Maps each StAX event type to its writer; one shared instance per type.
	 */
	private final static Map handlers = new HashMap();
	static
	{
		// ATTRIBUTE and NAMESPACE entries apply only if the reader reports them as standalone
		// events.
		handlers.put( Integer.valueOf( XMLStreamConstants.ATTRIBUTE ), new AttributesWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.CDATA ), new CDataWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.CHARACTERS ), new CharactersWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.COMMENT ), new CommentWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.DTD ), new DtdWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.END_DOCUMENT ), new EndDocumentWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.END_ELEMENT ), new EndElementWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.ENTITY_REFERENCE ), new EntityRefWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.NAMESPACE ), new NamespaceWriter() );
		// SPACE events are written as ordinary character data.
		handlers.put( Integer.valueOf( XMLStreamConstants.SPACE ), new TextWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.START_DOCUMENT ), new StartDocumentWriter() );
		handlers.put( Integer.valueOf( XMLStreamConstants.START_ELEMENT ), new StartElementWriter() );
	}
}
