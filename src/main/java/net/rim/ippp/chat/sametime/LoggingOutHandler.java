/*
 * Drives a logout step. With a logged-in login service it calls logout and leaves the state as is;
 * otherwise it sets LoggedOutState and resumes and finishes the context. With a null connection
 * nothing happens.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.server.state.machine.ConnectionState;
import net.rim.ippp.proxy.server.state.machine.Action;

public class LoggingOutHandler extends ConnectionState implements Action {
	public final String reasonName = "LogingOut";
	@Override
	public void execute() {
		SametimeConnection con = (SametimeConnection)context.getConnection();
		if (con != null) {
			con.getBridge();
			LightLoginService svc = con.getLoginService();
			if (svc != null && svc.isLoggedIn())
				svc.logout();
			else{
				context.setState(new LoggedOutState());
				context.resume();
				context.finish();
			}
		}
	}
	@Override
	public java.lang.String getReasonName() {
		return reasonName;
	}

	public ConnectionState asTask() {
		return this;
	}
}
