/*
 * Starts the output document with an XML declaration that reuses the encoding and version the
 * reader reported; the masked flag is ignored.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class StartDocumentWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeStartDocument( reader.getEncoding(), reader.getVersion() );
	}

}
