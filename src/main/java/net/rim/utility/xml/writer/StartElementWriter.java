/*
 * Writes a start tag that mirrors the reader's current element, then writes either its namespaces
 * and attributes or, when masked, the text MASKED.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class StartElementWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		String prefix = reader.getPrefix();
		String uri = reader.getNamespaceURI();
		String localName = reader.getLocalName();

		// A prefixed name keeps its prefix. An unprefixed name that has a URI gets an explicit
		// default namespace declaration, because writeNamespaces copies only prefixed ones.
		if ( null != prefix && prefix.length() > 0 )
			writer.writeStartElement( prefix, localName, uri );
		else if ( null != uri && uri.length() > 0 )
		{
			writer.writeStartElement( localName );
			writer.writeDefaultNamespace( uri );
		}
		else
			writer.writeStartElement( localName );

		if ( masked )
			writer.writeCharacters( "MASKED" );
		else
		{
			XmlFilter.writeNamespaces( reader, writer );
			XmlFilter.writeAttributes( reader, writer );
		}
	}

}
