package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.service.state.machine.ConnectionState;
import net.rim.ippp.proxy.service.state.machine.Action;

/**
 * This is a class for handling failed logins.
 * 
 */
public class FailedLoginState extends ConnectionState implements Action {
  /**
   * Name returned by getName for this state.
   */
  public final String stateName = "FailedLogin";

  @Override
  public void execute() {

    try {
      SametimeConnection member = (SametimeConnection) stateMachine.getSession();
      String errorMessage = null;

      if (args != null && args.length > 0) {
        if (args[0] instanceof String) {
          errorMessage = "SametimeError:" + args[0];
        }
      }

      if (member != null) {
        //Unregister login listener and logout from session.
        LightLoginService service = member.getLoginService();
        if (service != null) {
          service.removeLoginListener(member);
          if (service.isLoggedIn()) {
            service.logout();
          }
        }
        //The failure is reported differently when the previous state was the Ready state.
        if (args != null && args.length > 1 && args[1] != null
            && ((String) args[1]).equals(new ReadyState().getName())) {
          // Both branches report 100 and carry the message; only the argument form differs after a
          // Ready state.
          member.getResponder().sendResult(100, errorMessage);
        } else {
          member.getResponder().sendResult(100, errorMessage, null, null);
        }
      }

    } catch (Exception e) {
    }

    // So for failed Sametime sessions clean up.
    stateMachine.setState(new CleanupState());
    // Exceptions above are ignored, so the move to Cleanup always happens.
    stateMachine.markWorkPending();
    // The "have work to do" action is true so call the takeCareOfBusiness method.
    stateMachine.takeCareOfBusiness();

  }

  @Override
  public String getName() {
    return stateName;
  }

  @Override
  public int getStateCode() {
    // Reports connecting, like ConnectErrorState.
    return StateCodes.connecting;
  }

  public ConnectionState getState() {
    return this;
  }

}
