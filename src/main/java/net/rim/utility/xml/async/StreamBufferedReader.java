/*
 * Parses a markable byte source synchronously: setting the handler feeds the source into the
 * buffer and dispatches repeatedly until no bytes remain or parsing completes.
 */
package net.rim.utility.xml.async;

import net.rim.utility.buffer.MarkableByteSource;

public class StreamBufferedReader extends AbstractBufferedReader
{
  private final MarkableByteSource source;

  public StreamBufferedReader(MarkableByteSource source, int bufferSize)
  {
    super(bufferSize);
    this.source = source;

    if (source == null)
    {
      throw new NullPointerException();
    }
  }

  @Override
  protected void setHandler(final DispatchHandler handler)
  {
    super.setHandler(handler);

    while (source.remaining() > 0 && !isComplete())
    {
      getBuffer().feed(source, true);
      handler.dispatch();
    }
  }
}
