/*
 * Pipeline stage that moves each incoming chunk from its source into the parser's buffer and
 * dispatches it, suspending the source until a handler is set and discarding input once parsing
 * has completed.
 */
package net.rim.utility.xml.async;

import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;

final class ResumeTask extends AbstractStage
{
  final BufferedParser owner;
  private final int bufferSize;

  ResumeTask(BufferedParser owner, int bufferSize)
  {
    this.owner = owner;
    this.bufferSize = bufferSize;
  }

  @Override
  public void process()
  {
    DispatchHandler handler = owner.getHandler();
    Source2 source = requireSource();

    if (handler == null)
    {
      owner.suspended = true;
      source.suspendRead();
      return;
    }

    // After completion, incoming data is still consumed and thrown away rather than fed to the
    // parser.
    if ( owner.isComplete() )
    {
      source.getBuffer().skipAll();
      return;
    }

    owner.getBuffer().feed(source.getBuffer(), source.isEndOfInput());
    handler.dispatch();
  }

  @Override
  public int maxSize()
  {
    return bufferSize;
  }

  final void fail(Throwable t)
  {
    requireSource().fail(t);
  }

  final void resume()
  {
    requireSource().resumeRead();
  }
}
