/*
 * Lets a pipeline stage drive the parser: the ResumeTask returned by getTask feeds source data
 * into the buffer and dispatches events, and errors also fail that source.
 */
package net.rim.utility.xml.async;

import net.rim.utility.buffer2.Stage;

public class BufferedParser extends AbstractBufferedReader
{
  boolean suspended;
  private final ResumeTask task;

  public BufferedParser(int bufferSize)
  {
    super(bufferSize);

    task = new ResumeTask(this, bufferSize);
  }

  public Stage getTask()
  {
    return task;
  }

  @Override
  protected void setHandler(DispatchHandler handler)
  {
    super.setHandler(handler);

    // If the task suspended reading because no handler existed yet, resume it now that one does.
    if (suspended)
    {
      suspended = false;
      task.resume();
    }
  }

  @Override
  protected void handleError(Exception e)
  {
    super.handleError(e);
    task.fail(e);
  }
}
