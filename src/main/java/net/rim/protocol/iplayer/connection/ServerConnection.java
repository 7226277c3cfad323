/*
 * Server-side connection state kept on top of BaseConnection: a fixed handler category of server,
 * a session key, a MessageLogger, a start time and started and response flags. It also counts
 * users so that closing can wait. Callers pair acquire with release, requestClose sets
 * closeWhenDone, and the release that brings the count to zero marks the connection as
 * finish-requested unless keepOpen is set. finish only records the request and its reason, while
 * disconnect notifies ConnectionMonitor before running BaseConnection's own disconnect.
 */
package net.rim.protocol.iplayer.connection;

import java.io.IOException;

import torbeto.mirrim.gateway.ConnectionMonitor;
import torbeto.mirrim.gateway.MessageLogger;

public class ServerConnection extends BaseConnection {

	private String handlerName;

    private MessageLogger protocolHandle = null;
    
    /**
     * Number of holders between acquire and release, changed only under this object's lock.
     */
    private int refCount = 0;
    private boolean closeWhenDone = false;
    private boolean keepOpen = false;
    private boolean closeRequested = false;
    private String closeReason = null;
    private String sessionKey = null;   
    
    private long startTime = 0;
    
    private boolean responseRequired = false;
    
    private boolean started = false;

	public ServerConnection() {
		super();
	}


	public ServerConnection(String cp) {
		super(cp);
	}


	public String getConnectionHandlerCategory() {
		return "server"; 
	}
		

    protected void checkAccess() throws SecurityException {
    }
    
    public void flush() throws SecurityException
    {
    }


	public synchronized void disconnect() throws IOException {
        ConnectionMonitor.onDisconnect();
		super.disconnect();
	}

    
    
    /**
     * @param protocolHandle the protocolHandle to set
     */
    public void setProtocolHandle(MessageLogger protocolHandle) {
        this.protocolHandle = protocolHandle;
    }


    /**
     * @return the protocolHandle
     */
    public MessageLogger getProtocolHandle() {
        return this.protocolHandle;
    }
    

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}


	public String getHandlerName() {
		return this.handlerName;
	}

    
    public void setKeepOpen( boolean keepOpen ) {
        this.keepOpen = keepOpen;
    }
    

    public boolean isKeepOpen() {
        return this.keepOpen;
    }

    
    /**
     * Sets the flag read by isCloseRequested and keeps the reason for getCloseReason; nothing is
     * closed here, and release passes a null reason.
     */
    public synchronized void finish( String reason ) {
        this.closeRequested = true;
        this.closeReason = reason;
    }
    

    public synchronized boolean isCloseRequested() {
        return closeRequested;
    }
    /**
     * This manages the number of threads using this connection.
     * @see #finish
     */
    public synchronized void release() {
        // Each call must follow a matching acquire, because the close check fires only when the
        // count is exactly zero; e.g. two acquires then two releases trigger it on the second
        // release.
        refCount--;
        if ( !keepOpen && closeWhenDone && refCount == 0 )
            finish( null );
    }
    
    /**
     * This manages the number of threads using this connection.
     */
    public synchronized void acquire() {
        refCount++;
    }
    

    /**
     * This requests that the Server Handler disconnect this 
     * Connection when it has been released by all threads
     * using it.
     */
    public synchronized void requestClose() {
        // Only sets the flag; if the count is already zero, finish waits for a later release.
        closeWhenDone = true;
    }

    

    public synchronized boolean isCloseWhenDone() {
        return closeWhenDone;
    }
    

    public String getCloseReason() {
        return this.closeReason;
    }
    

    /**
     * @param sessionKey the sessionKey to set
     */
    public synchronized void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }


    /**
     * @return the sessionKey
     */
    public synchronized String getSessionKey() {
        return this.sessionKey;
    }


    public void setServerStartTime(long startTime ) {
        this.startTime = startTime;
    }

    
    public long getServerStartTime() {
        return this.startTime;
    }


    public void setServerResponseRequired(boolean response) {
        this.responseRequired = response;
    }


    public boolean isServerResponseRequired() {
        return responseRequired;
    }


    /**
     * Always false for server connections.
     */
    public boolean isFirstPacket() {
        return false;
    }
    
    public synchronized void setServerStarted(boolean started) {
        this.started = started;
    }


    public synchronized boolean isServerStarted() {
        return started;
    }


	
}
