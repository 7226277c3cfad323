/*
 * Advances a stream reader while swallowing the content of elements whose qualified name is in the
 * filter set; a filtered start tag is still returned once with isSkipping true, and the following
 * call consumes everything up to its matching end tag.
 */
package net.rim.utility.xml.filter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class ElementFilterReader
{
  private final XMLStreamReader reader;
  private boolean skipping;
  private int depth;
  private final Set names;
  private QName matchName;

  ElementFilterReader(XMLStreamReader reader, Collection filteredNames)
  {
    this.reader = reader;
    this.names = new HashSet(filteredNames);
    this.depth = 0;
  }

  public boolean hasNext() throws XMLStreamException
  {
    return reader.hasNext();
  }

  public int next() throws XMLStreamException
  {
    // Trace for filter name b and input <b><b/></b>: the outer start set depth 1, then this loop
    // sees start b (2), end b (1), end b (0), clears skipping and returns that last END_ELEMENT.
    if (skipping)
    {
      // skip this element
      while (skipping && reader.hasNext())
      {
        int eventType = reader.next();

        // count nested elements of the same name so the matching end is found
        if (eventType == XMLStreamConstants.START_ELEMENT)
        {
          // Elements of other names are not counted.
          if (matchName.equals(reader.getName()))
          {
            ++depth;
          }
        }
        else if (eventType == XMLStreamConstants.END_ELEMENT)
        {
          if (matchName.equals(reader.getName()))
          {
            if (--depth == 0)
            {
              skipping = false;
              matchName = null;
            }
          }
        }
      }
    }
    else if (reader.next() == XMLStreamConstants.START_ELEMENT)
    {
      // start skipping if this element is filtered
      QName name = reader.getName();
      if (names.contains(name))
      {
        skipping = true;
        matchName = name;
        depth = 1;
      }
    }

    // If input ends while skipping, the last event read is returned and isSkipping stays true.
    return reader.getEventType();
  }

  public XMLStreamReader getXMLStreamReader()
  {
    return reader;
  }

  public boolean isSkipping()
  {
    return skipping;
  }
}
