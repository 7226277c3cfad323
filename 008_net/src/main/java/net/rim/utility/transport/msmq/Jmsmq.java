/*
 * Wraps a native message-queue library through JNI, so each instance drives one set of native
 * queue operations from Java. The static block tries three ways to load the library and records
 * whether any worked, and every public operation checks that flag first, doing nothing or
 * returning false when it is unset. Queue names are lower-cased before they reach native code. The
 * created flags stop a second create on the same object, and asyncReceive runs only after
 * createReceiveQueue has succeeded.
 */
package net.rim.utility.transport.msmq;

import java.io.IOException;

import net.rim.ippp.a.b.g.w.logging.LogUtil;

public class Jmsmq {
   
    /* Load native library "Jmsmq.dll" */
    private static boolean libraryLoaded = false;
    /**
     * Keeps the message of the latest failed load attempt and is not cleared when a later fallback
     * succeeds, so a non-null value alone does not mean the library is missing.
     */
    private static String loadError = null;
    static { 
        try { 
            System.loadLibrary("Jmsmq"); 
            libraryLoaded = true;
        } 
        catch ( UnsatisfiedLinkError ule ) { 
            libraryLoaded = false;
            loadError = ule.getMessage();
        } 
        if( ! libraryLoaded ) {
	    try {
                // Second attempt loads the file by full name from bin two levels above the working
                // directory, e.g. user.dir /opt/app/run/x gives
                // /opt/app/run/x/../../bin/Jmsmq.dll.
                String dir = System.getProperty("user.dir") + "/../../bin";
                System.load( dir + "/Jmsmq.dll" ); 
                libraryLoaded = true;
	    } catch( UnsatisfiedLinkError ule2 ) {
	        libraryLoaded = false;
                loadError = ule2.getMessage();
	    }
        }
        if( ! libraryLoaded ) {
	    try {
                // Last attempt looks in bin directly under the working directory.
                String dir = System.getProperty("user.dir") + "/bin";
                System.load( dir + "/Jmsmq.dll" ); 
                libraryLoaded = true;
	    } catch( UnsatisfiedLinkError ule3 ) {
	        libraryLoaded = false;
                loadError = ule3.getMessage();
	    }
        }
    }

    /**
     * openSendQueue compares native status codes against these; any other value falls into its
     * default branch.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_SEND_FAILURE = 0xC00E0025;
    private static final int STATUS_OPEN_SEND_QUEUE_FAILURE = 0xC00E0003;
    
    private native boolean nativeCreateReceiveQueue( String receiveQueueName );
    private native boolean nativeCreateAdminQueue( String adminQueueName );
    private native int nativeOpenSendQueue( String serverName, String sendQueueName, boolean isRmq );
    private native void nativeSend( byte[] b );
    private native void nativeAsyncReceive();
    private native void nativeCloseQueue();
    private native boolean nativeDeleteReceiveQueue();
    private native boolean nativeDeleteAdminQueue();
    
    /**
     * Set only from a native create result, so a failed create can be retried but a successful one
     * cannot be repeated.
     */
    private boolean receiveQueueCreated = false;
    private boolean adminQueueCreated = false;


    public void messageCallback( byte[] b ) {
        // Decodes with the platform default charset.
        String s = new String( b );
        System.out.println("Jmsmq.messageCallback [" + s + "]" );
    }
    
    public void adminCallback() {
        System.out.println("Jmsmq.adminCallback" );
    }
	
	public static String getLastError(){
        return loadError;
    }
    
    public boolean createReceiveQueue( String receiveQueueName ) {
        // Returns false without calling native code when the library is missing, the name is null
        // or the queue was already created on this object.
        if( libraryLoaded && (!receiveQueueCreated) && receiveQueueName != null ) {
            /** Queue names are passed in lower case **/
            receiveQueueCreated = nativeCreateReceiveQueue( receiveQueueName.toLowerCase() );
            return receiveQueueCreated;
        } else {
            return false;
        }
    }
    
    public boolean createAdminQueue( String adminQueueName ) {
        if( libraryLoaded && (! adminQueueCreated) && adminQueueName != null ) {
            /** Queue names are passed in lower case **/
            adminQueueCreated = nativeCreateAdminQueue( adminQueueName.toLowerCase() );
            return adminQueueCreated;
        } else {
            return false;
        }
    }
        
    public void openSendQueue( String serverName, String sendQueueName, boolean isRmq ) throws IOException {
        // With no library or a null name this returns quietly and throws nothing.
        if( libraryLoaded && serverName != null && sendQueueName != null ) {
            /** Queue names are passed in lower case **/
            int status = nativeOpenSendQueue( serverName.toLowerCase(), sendQueueName.toLowerCase(), isRmq );
            String message = null;
            switch ( status ) {
                case Jmsmq.STATUS_OK:
                    break;
                case Jmsmq.STATUS_OPEN_SEND_QUEUE_FAILURE:
                    message = LogUtil.formatKey("MSMQ_OPEN_SEND_QUEUE_FAILURE");
                    throw new IOException( message );
                case Jmsmq.STATUS_SEND_FAILURE:
                    message = LogUtil.formatKey("MSMQ_SEND_FAILURE");
                    throw new IOException( message );
                default:
                    // An unlisted status, e.g. 5, yields the MSMQ_ERROR text followed by " 5".
                    message = LogUtil.formatKey("MSMQ_ERROR") + " " + status;
                    throw new IOException( message );
            }
        }
    }       
            
    public void sendMessage( byte[] b ) {
        if( libraryLoaded && b != null ) {
            nativeSend( b );
        }
    }
    
    public void asyncReceive() {
        if( libraryLoaded && receiveQueueCreated ) {
            nativeAsyncReceive();
        }
    }
    
    public void closeQueue() {
        if( libraryLoaded ) {
            nativeCloseQueue();
        }
    }
    
    /**
     * Leaves receiveQueueCreated unchanged, so asyncReceive keeps calling native code and
     * createReceiveQueue keeps returning false on this object.
     */
    public boolean deleteReceiveQueue() {
        if( libraryLoaded ) {
            return nativeDeleteReceiveQueue();
        } else {
            return false;
        }
    }
    
    public boolean deleteAdminQueue() {
        if( libraryLoaded ) {
            return nativeDeleteAdminQueue();
        } else {
            return false;
        }
    }
    
} // class Jmsmq
