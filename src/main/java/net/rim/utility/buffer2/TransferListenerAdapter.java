package net.rim.utility.buffer2;

/**
 * Implementation of a {@link TransferListener} with empty method bodies; a
 * cancel is reported as an error.
 */
public class TransferListenerAdapter implements TransferListener {

	@Override
	public void onReady() {
	}

	@Override
	public void onSuspend() {
	}

	@Override
	public void onCredit(int count) {
	}

	@Override
	public void onRequest(int count) {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onError(Throwable error) {
	}

	/**
	 * A subclass that overrides only onError also sees a cancel, as an Exception with the message
	 * "Cancelled".
	 */
	@Override
	public void onCancel() {
		onError(new Exception("Cancelled"));
	}

}
