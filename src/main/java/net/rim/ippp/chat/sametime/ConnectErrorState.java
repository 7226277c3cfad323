package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.service.state.machine.ConnectionState;
import net.rim.ippp.proxy.service.state.machine.Action;

/**
 * The ConnectError State for our Sametime Session.<br>
 * This is an Action state so we will actually do some work here.<br>
 * When we are finished processing this state we move on to the CleanupState.<br>
 * 
 * 
 */

public class ConnectErrorState extends ConnectionState implements Action {
  /**
   * Name returned by getName for this state.
   */
  public final String stateName = "ConnectError";

  /**
   * What we do when we start processing this state.<br>
   * Logs out of the login service and reports the error.<br>
   * Finally we can jump to the Cleanup State.<br>
   */
  @Override
  public void execute() {

    try {

      SametimeConnection connection = (SametimeConnection) stateMachine.getSession();
      String errorMessage = null;

      // args[0], when a String, becomes the message with a "SametimeError:" prefix. args[1] holds
      // the previous state's name.
      if (args != null && args.length > 0) {
        if (args[0] instanceof String) {
          errorMessage = "SametimeError:" + args[0];
        }
      }

      if (connection != null) {
        LightLoginService service = connection.getLoginService();
        if (service != null) {
          // The listener is removed first, so the connection gets no further login events,
          // including ones from this logout.
          service.removeLoginListener(connection);
          if (service.isLoggedIn()) {
            service.logout();
          }
        }
      }

      /* The failure is reported differently when the previous state was the Ready state */
      if (args != null && args.length > 1 && args[1] != null && ((String) args[1]).equals(new ReadyState().getName())) {
        // Both branches report 302; only the Ready branch passes the message.
        connection.getResponder().sendResult(302, errorMessage);
      } else {
        connection.getResponder().sendResult(302, null, null, null);
      }
    } catch (Exception e) {
    }

    // So for failed Sametime sessions clean up.
    stateMachine.setState(new CleanupState());
    stateMachine.markWorkPending();
    // The "have work to do" action is true so call the takeCareOfBusiness method.
    stateMachine.takeCareOfBusiness();

  }

  /**
   * Get our state name.
   */
  @Override
  public String getName() {
    return stateName;
  }

  @Override
  public int getStateCode() {
    // Reports connecting, not failed.
    return StateCodes.connecting;
  }

  /**
   * Returns this state.
   */
  public ConnectionState getState() {
    return this;
  }

}
