/*
 * Capacity listener that passes each resize value to the pipeline's onBytesReceived as a
 * received-byte count.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.CapacityListener;

class LevelListener implements CapacityListener {
	
	final DataTransfer pipeline;
	
	LevelListener(DataTransfer pipeline) {
		this.pipeline = pipeline;
	}
	
	@Override
	public void resize(int newCapacity) {
		pipeline.onBytesReceived(newCapacity);
	}
}
