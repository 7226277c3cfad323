/*
 * Thread that builds a ClientListener in the shared thread group when constructed and starts it
 * when run.
 */
package torbeto.mirrim.database;

public class ClientListenerThread extends Thread {

	private ClientListener clientListener;

	public ClientListenerThread(ThreadGroup sharedThreadGroup, String threadName) 
	{
		super(sharedThreadGroup, threadName);

		try {
			clientListener = new ClientListener(sharedThreadGroup, "SBPListenForClientsPackets");
		} 
		catch(Throwable t) {
			System.err.println(t.toString());
		}	
	}

	public void run() {
		// Anything thrown while starting is swallowed, so run ends quietly.
		try {
			clientListener.start();
		} 
		catch(Throwable t) {	}
	}
}
