/*
 * Wraps an XMLStreamReader. When a start tag whose QName is in the skip set is read, the wrapper
 * consumes that element's content on the following next call, so the caller sees only its start
 * and end tags. isSkipping is true while the caller sits on that start tag.
 */
package net.rim.utility.xml.writer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

class ElementSkipReader
{
	private final Set names;
	private final XMLStreamReader reader;
	private boolean inside;
	/**
	 * Counts the open elements named skipName. Only equal names are counted, so other tags inside
	 * the skipped element are ignored.
	 */
	private int depth;
	private QName skipName;

	ElementSkipReader( XMLStreamReader reader, Collection names )
	{
		this.reader = reader;
		this.names = new HashSet( names );
		depth = 0;
	}

	public boolean hasNext() throws XMLStreamException
	{
		return reader.hasNext();
	}

	public int next() throws XMLStreamException
	{
		if ( inside )
		{
			// consume events until the skipped element is closed
			while ( inside && reader.hasNext() )
			{
				int event = reader.next();
				switch ( event )
				{

				case XMLEvent.START_ELEMENT:
					if ( skipName.equals( reader.getName() ) )
						++depth;

					break;

				case XMLEvent.END_ELEMENT:
					if ( skipName.equals( reader.getName() ) )
					{
						--depth;
						// With a skipped, the input <a><a/></a> gives depth 1, 2, 1, 0, so only
						// the outer </a> ends skipping and is returned.
						if ( 0 == depth )
						{
							inside = false;
							skipName = null;
						}
					}

					break;
				}
			}
		}
		else
		{
			int event = reader.next();
			if ( XMLEvent.START_ELEMENT == event )
			{
				QName name = reader.getName();
				if ( names.contains( name ) )
				{
					inside = true;
					skipName = name;
					depth = 1;
				}
			}
		}
		return reader.getEventType();
	}

	public XMLStreamReader getXMLStreamReader()
	{
		return reader;
	}

	public boolean isSkipping()
	{
		return inside;
	}
}
