package net.rim.utility.transport.msmq;

import java.io.IOException;

import net.rim.protocol.im.logging.Logger2;

/**
 * The Java MSMQ class wraps calls in the MSMQ C API through native
 * methods to manipulate queues.
 *
 */
public class Jmsmq {

	/**
	 * Whether the Jmsmq native library has been loaded.
	 */
	private static boolean libraryLoaded = false;

	/**
	 * The last load error that might get loaded in by using the Jmsmq.dll
	 */
	private static String loadError = null;
		
	static {
		// Three load attempts in order: the library path, then ../../bin under the working
		// directory, then ./bin. A failure ending in the DLL initialization message skips the
		// remaining paths, so loadError keeps that message instead of a later not-found one.
		boolean attemptLoadLib = true;

		try {
			System.loadLibrary("Jmsmq");
			libraryLoaded = true;
		} catch ( UnsatisfiedLinkError ex ) {
			libraryLoaded = false;
			loadError = ex.getMessage();

			if( (loadError != null) &&
				(loadError.endsWith("A dynamic link library (DLL) initialization routine failed")) )
			{
				attemptLoadLib = false;
			}
		}

		if( (attemptLoadLib == true) && (libraryLoaded == false) ) {
			try {
				String userDir = System.getProperty("user.dir");
				// Example: with user.dir C:\app\run this loads C:\app\run/../../bin/Jmsmq.dll.
				String absoluteLibDir = userDir + "/../../bin";
				System.load(absoluteLibDir + "/Jmsmq.dll");

				libraryLoaded = true;
			} catch ( UnsatisfiedLinkError ex ) {
				libraryLoaded = false;
				loadError = ex.getMessage();
			
			    if( (loadError != null) &&
					(loadError.endsWith("A dynamic link library (DLL) initialization routine failed")) )
				{
					attemptLoadLib = false;
				}
			}
		}

		if( (attemptLoadLib == true) && (libraryLoaded == false) ) {
			try {
				String userDir = System.getProperty("user.dir");
				String relativeLibDir = userDir + "/bin";

				System.load(relativeLibDir + "/Jmsmq.dll");
				libraryLoaded = true;
			} catch  ( UnsatisfiedLinkError ex ) {
				libraryLoaded = false;
				loadError = ex.getMessage();
			}
		}
	}

	/**
	 * Native method called to create a receive queue with the corresponding
	 * label on behalf of the calling code.
	 *
	 * @param label the message queue label to tie to the receive queue.
	 * @return true if successful, false if otherwise.
	 */
	private native boolean nativeCreateReceiveQueue( String label );

	/**
	 * Native method called to create an admin queue with the corresponding
	 * label on behalf of the calling code.
	 *
	 * @param label the message queue label to tie to the admin queue.
     * @return true if successful, false if otherwise.
	 */
	private native boolean nativeCreateAdminQueue  ( String label );

	/**
	 * Native method called to open a send queue based off of the QueueName
	 * supplied.
	 *
	 * @param queueName the name of the queue to open on.
	 * @param label the label queue to be opened on the queue name.
	 * @param isTransactional whether or not the send queue is transactional.
	 * @return the status code for the open queue call.
	 */
	private native int nativeOpenSendQueue( String queueName, String label,
											boolean isTransactional );

	/**
	 * Native method called to send a message through the queue opened.
	 *
	 * @param label the label space to convey the supplied identifier.
	 * @param message the message body to be transmitted to the receiver.
	 */
	private native void nativeSend( String label, byte[] message );

	/**
	 * Native method called to register the callback associated to the initial
	 * call to createReceiveQueue( ... ).
	 */
	private native void nativeAsyncReceive();

	/**
	 * Native method called to close the message queues established by the
	 * initialization phase.
	 */
	private native void nativeCloseQueue();
	
	/**
	 * Native method called to delete the receive queue established by the
	 * initialization phase.
	 */
	private native boolean nativeDeleteReceiveQueue();

	/**
	 * Native method called to delete the admin queue established by the
	 * initialization phase.
	 */
	private native boolean nativeDeleteAdminQueue();
	
	/**
	 * Static success and failure return codes from the native methods
	 * that are considered to be MSMQ return codes.
	 */
	private static final int successCode           = 0;
	/**
	 * MSMQ status codes from nativeOpenSendQueue. Each has its own IOException message, and any
	 * other nonzero code gets a generic message with the number appended.
	 */
	private static final int sendFailureCode       = 0xC00E0025;
	private static final int openSendQueueFailureCode = 0xC00E0003;

	/**
	 * Whether the receive queue and the admin queue have been created.
	 */
	private boolean receiveQueueCreated = false;
	private boolean adminQueueCreated   = false;
	
	/**
	 * Returns the last error that might have happened during loading up
	 * of the Jmsmq.dll file system.
	 *
	 * @return loaderror the last error that occurred during load time.
	 */
	public static String getLastError() {
		return loadError;
	}

	/**
	 * Handles the case where the queue hasn't been created yet and tries to
	 * allocate a new receive queue for listener registration.  If the queue
	 * has already been allocated it returns false and maintains the
	 * current state of the system.
	 *
	 * @param label the message queue label to hook into.
	 * @return if the create operation was successful.
	 */
	public boolean createReceiveQueue( String label ) {
		// Every public method checks libraryLoaded first. Without the library they return false or
		// do nothing, instead of calling a native method and throwing UnsatisfiedLinkError.
		if( libraryLoaded == false ) {
			return false;
		}

		if( receiveQueueCreated == false ) {
			if( label == null ) {
				return false;
			}

			// The label is lowercased before it reaches native code, so labels that differ only in
			// case are passed identically.
			String actualLabel = label.toLowerCase();
			// The flag is set only when the native create succeeds, so a failed create can be
			// retried. After a success, further calls return false.
			receiveQueueCreated = nativeCreateReceiveQueue( actualLabel );
			return receiveQueueCreated;
			
		} else {
			return false;
		}
	}
		
	/**
	 * Handles the case where the queue hasn't been created yet and tries to
	 * allocate a new admin queue for handling broker management messages.
     * If the queue has already been allocated it returns false and
	 * maintains the current state of the system.
	 *
	 * @param label the message queue label to hook into.
	 * @return if the create operation was successful.
	 */
	public boolean createAdminQueue( String label ) {
		if( libraryLoaded == false ) {
			return false;
		}

		if( adminQueueCreated == false ) {
			if( label == null ) {
				return false;
			}

			String actualLabel = label.toLowerCase();
			adminQueueCreated = nativeCreateAdminQueue( actualLabel );
			return adminQueueCreated;
		} else {
			return false;
		}
	}

	/**
	 * A send queue has now been opened with the desired name. In order to
	 * know what the success or failure condition is we must evaluate.
	 *
	 * @param queueName the name of the queue to open a send queue on.
	 * @param queueLabel the label to call the transmission queue.
     * @param isTransactional is this queue transactional in nature.
	 */		
	public void openSendQueue( String queueName, String queueLabel,
							   boolean isTransactional ) throws IOException
	{
		// Returns without throwing when the library is absent or an argument is null, so no
		// IOException does not by itself mean a queue was opened.
		if( (libraryLoaded == false) || (queueName == null) ||
			(queueLabel == null) ) {
			return;
		}

		String actualQueueName = queueName.toLowerCase();
		String actualQueueLabel = queueLabel.toLowerCase();

		int ret = nativeOpenSendQueue( actualQueueName, actualQueueLabel,
									   isTransactional );
		// Only successCode (0) returns normally; every other value throws.
		switch ( ret ) {
		case successCode:
			break;
		case sendFailureCode:
			throw new IOException( Logger2.getResource("MSMQ_SEND_FAILURE") );
		case openSendQueueFailureCode:
			throw new IOException(
				Logger2.getResource("MSMQ_OPEN_SEND_QUEUE_FAILURE") );
		default:
			throw new IOException( Logger2.getResource("MSMQ_ERROR") +
								   " " + ret );
		}
	}

	/**
	 *  Callback that is called by the native code when a message is
	 *  received. Prints the received message.
	 *
	 *  @param msgStr the string message received from the JNI callback.
	 */
	public void messageCallback( byte[] msgStr ) {
		// Decodes with the platform default charset.
		String messageString = new String(msgStr);
		System.out.println( "Jmsmq.messageCallback [" + messageString + "]" );
	}

	/**
	 *  Callback that is called by the native code when an admin message is
	 *  received. Prints the received message.
	 *
	 *  @param msgStr the string message received from the JNI callback.
	 */
	public void adminCallback( byte[] msgStr ) {
		String messageString = new String(msgStr);
		System.out.println( "Jmsmq.adminCallback [" + messageString + "]" );
	}
	
	/**
	 *  Sends a message to the queue name as part of this operation. The queue
	 *  must have been opened as a sending queue.
	 *
	 *  @param label the label to send the message on.
	 *  @param msgBody the message to send to the queue.
	 */
	public void sendMessage( String label, byte[] msgBody ) {
		if( (libraryLoaded == false) || (msgBody == null) ) {
			return;
		}

		// Only msgBody is null-checked; label goes to native code as given, null included.
		nativeSend( label, msgBody );
	}
	
	/**
	 * Registers a listener function call that is called when an actual
	 * message has been received by this process. Note: we must have a
	 * receive queue already set up so that the async call can succeed.
	 */
	public void asyncReceive() {
	   // Needs a successful createReceiveQueue on this instance; otherwise nothing is registered.
	   if( (libraryLoaded == false) || (receiveQueueCreated == false) ) {
	       return;
	   }

	   nativeAsyncReceive();
	}

	/**
	 * Closes the queue handle through the native call.
	 */
	public void closeQueue() {
		if( libraryLoaded == false ) {
			return;
		}

		nativeCloseQueue();
	}

	/**
	 * Deletes a previously allocated receive queue.
	 *
	 * @return a true if the receive queue deletion was successful, false
	 * if error.
	 */
	public boolean deleteReceiveQueue() {
		// receiveQueueCreated is not reset here, so createReceiveQueue on this instance still
		// returns false after a delete.
		if( libraryLoaded == true ) {
			return nativeDeleteReceiveQueue();
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes a previously allocated admin queue.
	 *
	 * @return a true if the admin queue deletion was successful, false
	 * if error.
	 */
	public boolean deleteAdminQueue() {
		// adminQueueCreated is not reset here either, so createAdminQueue still returns false
		// after a delete.
		if( libraryLoaded == true ) {
			return nativeDeleteAdminQueue();
		} else {
			return false;
		}
	}
}
