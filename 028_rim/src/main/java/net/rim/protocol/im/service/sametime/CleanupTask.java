package net.rim.protocol.im.service.sametime;

import net.rim.utility.task.Task;
import net.rim.utility.task.TaskAction;

/**
 * CleanupTask cleans up the session held as the engine context, then moves on to the finished action.
 */

public class CleanupTask extends Task implements TaskAction {
  final String NAME = "Cleanup";

  @Override
  public void perform() {
    // The context may be null; the finish step still runs.
    SametimeImSession session = (SametimeImSession) engine.getContext();

    if (session != null) {
      session.cleanup();
    }

    // The engine moves on to FinishedAction and runs it within this call.
    engine.setAction(new FinishedAction());
    engine.advance();
    engine.execute();
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Task getTask() {
    return this;
  }
}
