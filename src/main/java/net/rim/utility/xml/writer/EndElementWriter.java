/*
 * Closes the element the writer opened most recently, taking the name from the writer's own state
 * rather than from the reader.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class EndElementWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeEndElement();
	}

}
