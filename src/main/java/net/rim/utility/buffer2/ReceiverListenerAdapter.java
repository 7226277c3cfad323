/*
 * When the BufferedTransfer's context becomes ready, sets a DelegatingTask built on this listener
 * as the reader of the inner buffer source.
 */
package net.rim.utility.buffer2;

class ReceiverListenerAdapter extends TransferListenerAdapter {

	final BufferedTransfer owner;

	ReceiverListenerAdapter(BufferedTransfer owner) {
		this.owner = owner;
	}

	@Override
	public void onReady() {
		owner.buffer.setSink((Stage) new DelegatingTask(this));
	}
}
