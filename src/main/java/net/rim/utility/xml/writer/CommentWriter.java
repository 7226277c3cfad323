/*
 * Re-emits the reader's current comment text as an XML comment on the writer, regardless of the
 * masked flag.
 */
package net.rim.utility.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

final class CommentWriter
	implements EventWriter
{

	@Override
	public void write( XMLStreamReader reader, XMLStreamWriter writer, boolean masked )
		throws XMLStreamException
	{
		writer.writeComment( reader.getText() );
	}

}
