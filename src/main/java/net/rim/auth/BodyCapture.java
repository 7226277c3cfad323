package net.rim.auth;

import net.rim.http.Task;

// *** This class stores the request body once it has been read, so the request can be resent
class BodyCapture implements Task {
	final AuthHandler owner;
	
	BodyCapture(AuthHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBody(byte[] bytes) {
		// Stored on the owner, which puts these bytes back on the request it resends after a token
		// round.
		owner.bodyBytes = bytes;
	}
	
	@Override
	public void perform() { }
}
