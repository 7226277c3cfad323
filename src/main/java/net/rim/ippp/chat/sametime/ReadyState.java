package net.rim.ippp.chat.sametime;

import net.rim.ippp.proxy.service.state.machine.Action;
import net.rim.ippp.proxy.service.state.machine.ConnectionState;

/**
 * The Ready State for our Sametime Session.<br>
 * This is a Noop state because it really doesn't actually do anything.<br>
 * 
 * 
 */
public class ReadyState extends ConnectionState implements Action {
  /**
   * ConnectErrorState and FailedLoginState compare args[1] to this name to detect a Ready
   * predecessor.
   */
  public final String stateName = "Ready";

  /*
   * This is a do nothing state.
   */
  @Override
  public void execute() {}

  /*
   * Return the name of this state
   */
  @Override
  public String getName() {
    return stateName;
  }

  /*
   *  Returns this state.
   */
  public ConnectionState getState() {
    return this;
  }
}
