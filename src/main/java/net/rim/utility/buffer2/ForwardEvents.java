/*
 * Listener that relays cancel, error and request events to the context of the SinkTask's owner;
 * the other listener events are not overridden here.
 */
package net.rim.utility.buffer2;

class ForwardEvents extends TransferListenerAdapter {
	final SinkTask owner;

    ForwardEvents(SinkTask owner) {
        this.owner = owner;
	}
	
	@Override
	public void onCancel() {
		owner.owner.getContext().onCancel();
	}

	@Override
	public void onError(Throwable error) {
		owner.owner.getContext().onError(error);
	}

	@Override
	public void onRequest(int totalReceived) {
		owner.owner.getContext().onRequest(totalReceived);
	}
}
