/*
 * Writes one namespace declaration from the reader's current prefix and namespace URI; the masked
 * flag is not used.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class NamespaceWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeNamespace( reader.getPrefix(), reader.getNamespaceURI() );
	}

}
