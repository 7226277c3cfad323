package net.rim.ippp.chat.sametime;

import net.rim.ippp.proxy.service.state.machine.Action;
import net.rim.ippp.proxy.service.state.machine.ConnectionState;

/**
 * The Cleanup State for our Sametime Session.<br>
 * This is an ACTION state.<br>
 * The Cleanup state disconnects the session.<br>
 * When the Cleanup state has completed it transitions to the Finished state via the stateMachine.setState() method
 * call.<br>
 * 
 */

public class CleanupState extends ConnectionState implements Action {
  /**
   * Name returned by getName for this state.
   */
  public final String stateName = "Cleanup";

  /**
   * What we do when we are processing this state of the StateMachine.<br>
   * Basically we are going to clean up our session and then move to the Finished state.<br>
   * Also this is an ACTION state so we call the stateMachine.takeCareOfBusiness() method at the end.<br>
   */
  @Override
  public void execute() {
    // If we're here start cleaning up.
    SametimeConnection connection = (SametimeConnection) stateMachine.getSession();
    // With no session there is nothing to disconnect, but the move to Finished still happens.
    if (connection != null) {
      connection.disconnect();
    }

    // Now that we've cleaned up this sametime session we are done, so go to the Finished state.
    stateMachine.setState(new FinishedState()); 
    // Let the Sametime Session know it has to wake up and start working again.
    stateMachine.markWorkPending();
    // The "have work to do" action is true so do it.
    stateMachine.takeCareOfBusiness();
  }

  @Override
  public String getName() {
    return stateName;
  }

  /**
   * Returns this state.
   */
  public ConnectionState getState() {
    return this;
  }

}
