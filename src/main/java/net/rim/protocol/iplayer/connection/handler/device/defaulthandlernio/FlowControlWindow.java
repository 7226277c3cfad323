package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.utility.buffer2.AbstractSink;

/**
 * Defines the sink of the flow-control queue, sized from the device's buffer size.<p>
 */
class FlowControlWindow extends AbstractSink {
	final NioConnectionHandler handler;
	final int windowSize;

	/**
	 * Creates a <code>FlowControlWindow</code> object.<p>
	 * 
	 * @param handler Handles the connection for this control window<p>
	 */
	FlowControlWindow(NioConnectionHandler handler) {
		this.handler = handler;
        // The size comes from the device's buffer size for its id, so handler.device must already
        // be set; accept() builds this window only after assigning it.
        windowSize = AbstractConnectionThread.getBufferSize(handler.device.getDeviceIdentificationString(), false);
    }

    @Override
	protected void onResume() {
	}

    @Override
    protected void onSuspend() {
    }

    @Override
	public int size() {
        // The queue sizes itself from this fixed value for the life of the window.
        return windowSize;
    }

    @Override
    public boolean isReady()   {
        return false;
    }
    
}
