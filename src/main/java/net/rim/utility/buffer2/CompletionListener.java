/*
 * Reacts to a TransferPump's transfer events. On suspend it calls the pump's beginTransfer and
 * gives the source a FlowControlSink over this listener. Error and cancel are passed on to the
 * source, and error, cancel and complete all close the pump's sink.
 */
package net.rim.utility.buffer2;

final class CompletionListener extends TransferListenerAdapter {
	final TransferPump owner;

	CompletionListener(TransferPump owner) {
		this.owner = owner;
	}

	@Override
	public void onSuspend() {
		owner.beginTransfer();
		owner.source.setWriter(new FlowControlSink(this));
	}

	@Override
	public void onError(Throwable t) {
		owner.source.fail(t);
		closeStreams();
	}

	@Override
	public void onCancel() {
		owner.source.cancel();
		closeStreams();
	}

	@Override
	public void onComplete() {
		closeStreams();
	}

	private void closeStreams() {
		owner.sink.close();
	}

}
