/*
 * Pulls events out of the reader's buffer with the shared parser, hands each to the consumer, and
 * stops when the buffer underflows or the reader is marked complete; dispatch is called again
 * after more data is fed.
 */
package net.rim.utility.xml.async;

import javax.xml.stream.XMLStreamException;

import net.rim.utility.xml.reader.XmlListener;
import net.rim.utility.xml.reader.state.ParseStatus;
import net.rim.utility.xml.reader.state.XmlStreamReaderImpl;

/**
 * <p>Parses the data buffered by the reader and passes each event
 * to the consumer until the buffer underflows or parsing completes.
 */
public final class Dispatcher implements DispatchHandler
{
  private final XmlListener consumer;
  final AbstractBufferedReader reader;

  Dispatcher(AbstractBufferedReader reader, XmlListener consumer)
  {
    this.reader = reader;
    this.consumer = consumer;
  }

  @Override
  public void dispatch()
  {
    if (consumer == null)
    {
      throw new IllegalStateException("Consumer not initialized");
    }

    XmlStreamReaderImpl xmlReader = reader.parser.getReader();

    try
    {
      // Completion is set by a closed reader, a parse error, DONE or a failure, so any later call
      // to dispatch skips this loop.
      while (!reader.complete)
      {
        ParseStatus status = reader.parser.parse(reader.buffer);
        if (status == ParseStatus.HAS_NEXT)
        {
          xmlReader.next();
          consumer.handleReader(xmlReader);
          if (xmlReader.isClosed())
            reader.markComplete();
          else
            reader.buffer.compact();
        }
        else if (status == ParseStatus.ERROR)
        {
          consumer.handleError(xmlReader.getPendingError());
          reader.markComplete();
        }
        else if (status == ParseStatus.DONE)
        {
          consumer.complete();
          reader.markComplete();
        }
        else if (status == ParseStatus.UNDERFLOW)
        {
          // Underflow means the buffer holds no complete event yet; returning without marking
          // complete lets the next feed continue parsing.
          return;
        }
      }
    }
    catch (final XMLStreamException e1)
    {
      fail(e1);
    }
    catch (final Throwable t)
    {
      // Any other throwable, including a runtime exception from the consumer, is wrapped so the
      // consumer and reader see one exception type.
      fail(new XMLStreamException(t));
    }
  }

  private void fail(XMLStreamException e)
  {
    // record the error on the parser's reader
    reader.parser.getReader().recordError(e);
    if (consumer != null)
    {
      consumer.handleError(e);
    }

    // The reader's handleError marks it complete, which ends this loop and any later dispatch.
    reader.handleError(e);
  }
}
