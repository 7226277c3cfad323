/*
 * Copies every attribute of the reader's current event to the writer through
 * XmlFilter.writeAttributes, ignoring the masked flag.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class AttributesWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		XmlFilter.writeAttributes( reader, writer );
	}

}
