/*
 * Writes an entity reference built from the reader's current text; the masked flag is not used.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class EntityRefWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeEntityRef( reader.getText() );
	}

}
