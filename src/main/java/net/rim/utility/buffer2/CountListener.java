/*
 * Callback that hands each sent-byte total from a buffer to the pipeline's onBytesSent.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ValueCallback;

class CountListener implements ValueCallback {
	
	final DataTransfer pipeline;

	CountListener(DataTransfer pipeline) {
		this.pipeline = pipeline;
	}
	
	@Override
	public void onValue(int totalSent) {
		pipeline.onBytesSent(totalSent);
	}
}
