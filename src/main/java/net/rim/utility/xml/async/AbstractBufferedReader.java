package net.rim.utility.xml.async;

import net.rim.utility.text.scan.impl.TokenScanner;
import net.rim.utility.xml.reader.XmlInput;
import net.rim.utility.xml.reader.XmlListener;
import net.rim.utility.xml.reader.state.XmlParser;

import org.xml.sax.ContentHandler;

/**
 * <p>Base class for readers that are fed an XML document in
 * fragments through an internal buffer and pass the parse events
 * to a consumer.
 */
public abstract class AbstractBufferedReader implements XmlInput
{
  final XmlParser parser = new XmlParser();
  final TokenScanner buffer;
  private DispatchHandler handler;
  /**
   * Set only by markComplete and never cleared.
   */
  boolean complete;

  public AbstractBufferedReader(int bufferSize)
  {
    buffer = new TokenScanner(bufferSize);
    buffer.setTrackPosition(true);
  }

  @Override
  public void parse(XmlListener consumer)
  {
    // Each call builds a new Dispatcher. A second call throws, because setHandler accepts a
    // handler only once.
    setHandler(new Dispatcher(this, consumer));
  }

  @Override
  public void parse(ContentHandler consumer)
  {
    // Only the XmlListener form of parsing is supported.
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the callback that gets invoked after fragments have been
   * fed into the buffer. It can be set only once.
   *
   * @param handler the handler
   */
  protected void setHandler(DispatchHandler handler)
  {
    if (this.handler != null)
    {
      throw new IllegalStateException("Handler already initialized");
    }
    this.handler = handler;
  }

  protected void markComplete()
  {
    this.complete = true;
  }

  /**
   * @return true if {@link #markComplete()}
   * was ever called on this instance
   */
  protected boolean isComplete()
  {
    return complete;
  }

  protected void handleError(Exception e)
  {
    // Any error ends parsing. Subclasses call super first to keep this behaviour.
    markComplete();
  }

  protected TokenScanner getBuffer()
  {
    return buffer;
  }

  protected DispatchHandler getHandler()
  {
    return handler;
  }
}
