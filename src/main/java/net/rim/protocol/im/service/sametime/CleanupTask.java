package net.rim.protocol.im.service.sametime;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * CleanupTask cleans up the session held as the engine context, then moves on to the finished action.
 */

public class CleanupTask extends State implements StateProvider {
  final String NAME = "Cleanup";

  @Override
  public void enter() {
    // The context may be null; the finish step still runs.
    SametimeImSession session = (SametimeImSession) machine.getContext();

    if (session != null) {
      session.cleanup();
    }

    // The engine moves on to FinishedAction and runs it within this call.
    machine.transitionTo(new FinishedAction());
    machine.prepare();
    machine.execute();
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public State getState() {
    return this;
  }
}
