/*
 * Callbacks for transfer events: ready, suspend, request and credit sizes, and the three terminal
 * outcomes.
 */
package net.rim.utility.buffer2;

public interface TransferListener {

	void onReady();

	void onSuspend();

	void onRequest(int size);

	void onCredit(int size);

	void onComplete();
	
	void onError(Throwable error);
	
	void onCancel();
}
