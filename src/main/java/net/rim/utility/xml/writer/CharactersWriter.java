/*
 * Copies the reader's current text to the writer as ordinary, escaped character content; the
 * masked flag is ignored.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class CharactersWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeCharacters( reader.getText() );
	}

}
