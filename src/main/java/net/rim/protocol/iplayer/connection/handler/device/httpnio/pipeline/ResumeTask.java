/*
 * A pool job that makes the listener's parent MultiGetHandler dispatch its pending parts.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

class ResumeTask implements Runnable
{
	final MultiGetChildListener listener;
	
	ResumeTask(MultiGetChildListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.multiGet.dispatchParts();
	}
}
