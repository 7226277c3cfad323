/*
 * Subclass of vwwx whose yVx override returns the fixed text "expired".
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.vwwx;

public class ExpiredException extends vwwx {
	public ExpiredException(String message) {
		super(message);
	}

	public String yVx() {
		return "expired";
	}
}
