/*
 * Listener that closes the pipeline's dataBuffer on completion, error or cancellation, so all
 * three terminal events close the channel in the same way.
 */
package net.rim.utility.buffer2;

final class CloseOnDone extends TransferListenerAdapter {
	
	final DataTransfer pipeline;
	
	CloseOnDone(DataTransfer pipeline) {
		this.pipeline = pipeline;
	}
	
	@Override
	public void onComplete() {
		closeSink();
	}
	
	@Override
	public void onError(Throwable error) {
		closeSink();
	}
	
	@Override
	public void onCancel() {
		closeSink();
	}
	
	private final void closeSink() {
		pipeline.dataBuffer.close();
	}
}
