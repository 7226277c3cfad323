/*
 * Callback on the sink buffer's sent-byte total; each total goes to the owner's context first as a
 * request and then as a credit.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ValueCallback;

class CountForwarder implements ValueCallback {
	
	final BufferedSink owner;

	CountForwarder(BufferedSink owner) {
        this.owner = owner;
	}
	
	@Override
	public void onValue(int totalSent) {
		owner.getContext().onRequest(totalSent);
		owner.getContext().onCredit(totalSent);
	}
}
