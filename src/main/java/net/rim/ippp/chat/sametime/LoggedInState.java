package net.rim.ippp.chat.sametime;

import net.rim.ippp.proxy.service.state.machine.Action;
import net.rim.ippp.proxy.service.state.machine.ConnectionState;

/**
 * The LoggedIn State for our Sametime Session.<br>
 * This is a Noop state because it really doesn't actually do anything.<br>
 * 
 * 
 */
public class LoggedInState extends ConnectionState implements Action {
  /**
   * execute does nothing, so the machine stays here until another state is set.
   */
  public final String stateName = "LoggedIn";

  /**
   * This is a do nothing state.
   */
  @Override
  public void execute() {

  }

  /**
   * Get our state name.
   */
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
