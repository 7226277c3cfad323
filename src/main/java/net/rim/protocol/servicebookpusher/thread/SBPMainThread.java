package net.rim.protocol.servicebookpusher.thread;

/**
 * This is a wrapper that initializes and starts the thread that processes
 * packets coming from the pusher clients.
 */
public class SBPMainThread extends Thread {

	private ListenForClientsPackets listenForClientsPackets;

	public SBPMainThread(ThreadGroup threadgroup, String name) {
		super(threadgroup, name);
		try {
			listenForClientsPackets = new ListenForClientsPackets(threadgroup, "SBPListenForClientsPackets"); //$NON-NLS-1$
		} catch (Throwable throwable) {
			System.err.println(throwable.toString());
		}
	}

	public void run() {
		try {
			// This thread only starts the listener and then ends; if the listener was not created,
			// the exception from start is discarded.
			listenForClientsPackets.start();
		} catch (Throwable throwable) {
			;
		}
	}
}
