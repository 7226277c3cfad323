/*
 * Copies an XML document from a StAX reader to a StAX writer while removing elements whose names
 * were listed. ElementFilterReader drives the read and reports whether the current event is inside
 * a filtered element; copyEvents looks up a handler per event type and passes it the original
 * reader, the writer and that flag. filter, filterStream and filterReader only set up a reader and
 * writer around copyEvents.
 */
package net.rim.utility.xml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.TransformerException;

public class XmlFilter
{
  private static final XMLInputFactory INPUT_FACTORY;
  private static final XMLOutputFactory OUTPUT_FACTORY;
  private static final List EMPTY_LIST;
  private static final Map HANDLERS;

  static
  {
    INPUT_FACTORY = XMLInputFactory.newInstance();
    // Readers created from this shared factory do not resolve external entities.
    INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    OUTPUT_FACTORY = XMLOutputFactory.newInstance();
    EMPTY_LIST = Collections.emptyList();
    // Keys are autoboxed event-type constants; event types with no entry, such as processing
    // instructions, are read but nothing is written for them.
    HANDLERS = new HashMap();

    HANDLERS.put(XMLStreamConstants.ATTRIBUTE, new AttributeHandler());
    HANDLERS.put(XMLStreamConstants.CDATA, new CDataHandler());
    HANDLERS.put(XMLStreamConstants.CHARACTERS, new CharactersHandler());
    HANDLERS.put(XMLStreamConstants.COMMENT, new CommentHandler());
    HANDLERS.put(XMLStreamConstants.DTD, new DtdHandler());
    HANDLERS.put(XMLStreamConstants.END_DOCUMENT, new EndDocumentHandler());
    HANDLERS.put(XMLStreamConstants.END_ELEMENT, new EndElementHandler());
    HANDLERS.put(XMLStreamConstants.ENTITY_REFERENCE, new EntityReferenceHandler());
    HANDLERS.put(XMLStreamConstants.NAMESPACE, new NamespaceHandler());
    HANDLERS.put(XMLStreamConstants.SPACE, new SpaceHandler());
    HANDLERS.put(XMLStreamConstants.START_DOCUMENT, new StartDocumentHandler());
    HANDLERS.put(XMLStreamConstants.START_ELEMENT, new StartElementHandler());
  }

  /**
   * Mutable list of filtered QNames; QName equality compares namespace URI and local part and
   * ignores the prefix.
   */
  private final Collection names;

  public XmlFilter(XmlFilter source)
  {
    // Copies the other filter's names into a new list, so later addName calls on either one do not
    // affect the other.
    this(source.names);
  }

  public XmlFilter()
  {
    this(EMPTY_LIST);
  }

  public XmlFilter(Collection filteredNames)
  {
    this.names = new ArrayList(filteredNames);
  }

  /**
   * A name added here applies from the next copyEvents call, which copies the list into a new set
   * each time.
   */
  public void addName(QName name)
  {
    names.add(name);
  }

  public String filter(String document) throws TransformerException
  {
    StringWriter writer = new StringWriter();

    try
    {
      filterReader(new StringReader(document), writer);
    }
    catch (IOException e)
    {
      // Parse and write failures reach here as an IOException wrapping the XMLStreamException and
      // are rethrown as TransformerException.
      throw new TransformerException(e);
    }

    return writer.toString();
  }

  public void filterStream(InputStream in, OutputStream out)
          throws IOException
  {
    try
    {
      XMLStreamReader reader = INPUT_FACTORY.createXMLStreamReader(in);
      XMLStreamWriter writer = OUTPUT_FACTORY.createXMLStreamWriter(out);

      copyEvents(reader, writer);
      // Flushing pushes buffered output to the stream; neither stream is closed, which is left to
      // the caller.
      writer.flush();
    }
    catch (XMLStreamException e)
    {
      throw new IOException(e);
    }
  }

  public void filterReader(Reader in, Writer out) throws IOException
  {
    try
    {
      XMLStreamReader reader = INPUT_FACTORY.createXMLStreamReader(in);
      XMLStreamWriter writer = OUTPUT_FACTORY.createXMLStreamWriter(out);

      copyEvents(reader, writer);
      writer.flush();
    }
    catch (XMLStreamException e)
    {
      throw new IOException(e);
    }
  }

  public void copyEvents(XMLStreamReader in, XMLStreamWriter out)
          throws XMLStreamException
  {
    // A new filter reader per call means skip state never carries over between documents.
    ElementFilterReader filterReader = new ElementFilterReader(in, names);

    // iterate over tokens of the input document
    while (filterReader.hasNext())
    {
      // dispatch to handler based on event type
      int eventType = filterReader.next();
      FilterHandler handler = (FilterHandler)HANDLERS.get(eventType);

      // skip events that have no handler
      if (handler == null)
      {
        continue;
      }

      // pass to handler for evaluation
      handler.handle(in, out, filterReader.isSkipping());
    }
  }

  static void copyNamespaces(XMLStreamReader in, XMLStreamWriter out)
          throws XMLStreamException
  {
    int count = in.getNamespaceCount();
    for (int i = 0; i < count; i++)
    {
      String prefix = in.getNamespacePrefix(i);
      String uri = in.getNamespaceURI(i);

      if (prefix == null || prefix.length() == 0)
      {
        // default namespace declarations are not copied
        continue;
      }

      out.writeNamespace(prefix, uri);
    }
  }

  static void copyAttributes(XMLStreamReader in, XMLStreamWriter out)
          throws XMLStreamException
  {
    int count = in.getAttributeCount();
    for (int i = 0; i < count; i++)
    {
      String prefix = in.getAttributePrefix(i);
      String uri = in.getAttributeNamespace(i);
      String name = in.getAttributeLocalName(i);
      String value = in.getAttributeValue(i);

      // Example: xml:lang has prefix xml and takes the first branch; an attribute with a namespace
      // but no prefix lets the writer pick the prefix bound to that URI; a plain attribute is
      // written by local name.
      if (prefix != null && prefix.length() > 0)
      {
        out.writeAttribute(prefix, uri, name, value);
      }
      else if (uri != null && uri.length() > 0)
      {
        out.writeAttribute(uri, name, value);
      }
      else
      {
        out.writeAttribute(name, value);
      }
    }
  }
}
