/*
 * Writes the reader's current DOCTYPE text unchanged to the writer through writeDTD; the masked
 * flag has no effect.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class DtdWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeDTD( reader.getText() );
	}

}
