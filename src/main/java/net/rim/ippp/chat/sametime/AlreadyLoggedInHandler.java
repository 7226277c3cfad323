/*
 * Handles the already-logged-in outcome as a state-machine action. It logs the event, detaches the
 * connection from its login service and sends response 104, then moves the context to CleanupState
 * and resumes and finishes it. The DuplicateObjectException check only chooses between the
 * four-argument and two-argument sendResponse calls.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;

import net.rim.ippp.proxy.server.state.machine.ConnectionState;
import net.rim.ippp.proxy.server.state.machine.Action;
import net.rim.ippp.proxy.logging.ProxyLog;

public class AlreadyLoggedInHandler extends ConnectionState implements Action {
	public final String reasonName = "AlreadyLoggedIn";

	@Override
	public void execute() {
		ProxyLog.logAtLevel(1, ProxyLog.lookupKey("ST_USER_ALREDY_LOGGED_IN"));
		// Any failure while notifying is ignored, so the switch to CleanupState below still
		// happens.
		try {
			SametimeConnection con = (SametimeConnection)context.getConnection();
			if (con != null){
				LightLoginService svc = con.getLoginService();
				if (svc != null)
					svc.removeLoginListener(con);
				if (params != null && params.length > 0 && params[0] instanceof DuplicateObjectException)
					con.getResponder().sendResponse(104,null,null,null);
				else
					con.getResponder().sendResponse(104,null);
			}
		} catch( Exception ex ){
		}
		context.setState(new CleanupState());
		context.resume();
		context.finish();
	}

	@Override
	public java.lang.String getReasonName() {
		return reasonName;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	public ConnectionState asTask() {
		return this;
	}

}
