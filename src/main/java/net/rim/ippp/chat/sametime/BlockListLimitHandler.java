/*
 * Reacts to an exceeded block-list limit. It detaches the connection's login service and, if still
 * logged in, logs it out, then sends response 120 with the login id. Finally it switches the
 * context to CleanupState and resumes and finishes it.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.server.state.machine.ConnectionState;
import net.rim.ippp.proxy.server.state.machine.Action;
import net.rim.ippp.proxy.errors.ServerException;

public class BlockListLimitHandler extends ConnectionState implements Action { 
	public final String reasonName = "BLLimitExceeded";

	@Override
	public void execute() {
		SametimeConnection con = (SametimeConnection)context.getConnection();
		if (con !=null) {
			LightLoginService svc = con.getLoginService();
			if (svc != null) {
				svc.removeLoginListener(con);
				if ( svc.isLoggedIn() )
					svc.logout();
			}
			// A ServerException from sending is ignored, so cleanup still runs.
			try {
				con.getResponder().sendResponse(120,null,null,con.getLoginId());	
			} catch (ServerException ex) {
			}
		}
		context.setState(new CleanupState());
		context.resume();
		context.finish();
	}

	@Override
	public java.lang.String getReasonName() {
		return reasonName;
	}

	public ConnectionState asTask() {
		return this;
	}
	
}
