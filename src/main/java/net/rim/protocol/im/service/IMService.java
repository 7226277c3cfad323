package net.rim.protocol.im.service;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.shared.SharedLogger;

/**
 * Represents an instant messaging service
 */
public abstract class IMService {

    // Member Data
    protected static Hashtable<String, IMSessionCallback> imSessions = new Hashtable<String, IMSessionCallback>();
    /**
     * This value is static, so it is shared by every IMService. timeoutSessions and setSleepTime
     * both overwrite it.
     */
    private static long sleepTime = 20 * 60 * 1000; // 20 minutes in ms
    private boolean load;

    /**
     * Login response
     */
    protected int loginResponse;

    /**
     * Constructor
     */
    public IMService() {
        load = false;
        loginResponse = 0;
    }

    /**
     * Creates a new IMSessionCallback for the specified user/password
     * 
     * @param userId -
     *            the user's id or user name to connect to the server with
     * @param password -
     *            the user's password to connect to the server with
     * @param processor -
     *            the packet processor associated with this User Session
     * 
     * @return - the requested IMSessionCallback. If null is returned, the
     *         attempt to create a session callback failed.
     */
    public abstract IMSessionCallback getSessionCallback( String userId,
            String password, IMPacketProcessor processor );

    /**
     * Performs the necessary service login
     */
    public abstract void serviceLogin();

    /**
     * Creates a timeout thread. After each configured sleep interval, every
     * session that reports itself as timed out is logged out, unless load
     * mode is enabled.
     */
    protected void timeoutSessions() {
        // Load mode is read once when the thread starts. Later property changes do not affect a
        // running sweep thread.
        load = RimPublicProperties.getInstance().getBooleanProperty(
                "BBIM.load", false );
        sleepTime = RimPublicProperties.getInstance().getIntProperty(
                "improxy.session.timeout", 20 * 60 * 1000 );
        // Each call starts another sweep thread over the same shared table, so this should be
        // called once per process.
        new Thread() {
            public void run() {
                while ( !Thread.currentThread().isInterrupted() ) {
                    try {
                        try {
                            Thread.sleep( sleepTime );
                        } catch ( InterruptedException e ) {
                        }
                        // Hashtable methods lock the table itself. Holding this lock keeps
                        // addSession and removeSession from changing the table during the
                        // enumeration.
                        synchronized ( imSessions ) {
                            Enumeration e = imSessions.elements();
                            while ( e.hasMoreElements() ) {
                                IMSessionCallback c = (IMSessionCallback) e
                                        .nextElement();
                                // In load mode, timed-out sessions are never logged out here.
                                // Sessions logged out here are not removed from the table.
                                if ( c.isTimedOut() && !load ) {
                                    c
                                            .onLogout( IMLogger
                                                    .getResource( "IM_OUT_OF_COVERAGE" ) );
                                }
                            }
                        }
                        // The interval is re-read after every sweep, so a changed property applies
                        // to the next sleep and replaces any setSleepTime value.
                        sleepTime = RimPublicProperties.getInstance()
                                .getIntProperty( "improxy.session.timeout",
                                        20 * 60 * 1000 );
                    } catch ( Throwable t ) {
                        // Catching Throwable keeps the sweep thread alive. Sessions after a
                        // failing one are skipped until the next round.
                        SharedLogger.log( 1, t.getMessage() );
                    }
                }
            }
        }.start();
    }

    /**
     * Checks whether a new session can be accepted. When the maximum number
     * of sessions is reached, the first session idle longer than the idle
     * timeout is logged out and removed.
     * @return true if no limit is set, the limit is not reached or an idle
     *         session was removed
     */
    public boolean checkMaxSessionsReached() {
        // A true result means the new session may proceed: there is no limit, there is room, or an
        // idle session was evicted.
        boolean closeConnection = false;
        int maxSessions = 2000;
        try {
            maxSessions = RimPublicProperties.getInstance().getIntProperty(
                    "improxy.maxsessions", 2000 );
        } catch ( NumberFormatException e ) {
            // Use default for unset or invalid maxsessions property
            maxSessions = 2000;
        }
        // Zero or a negative maxsessions turns the limit off.
        if ( maxSessions <= 0 ) {
            closeConnection = true;
        } else {
            synchronized ( imSessions ) {
                if ( imSessions.size() < maxSessions ) {
                    closeConnection = true;
                } else {
                    // Wall-clock time in milliseconds, compared against each session's last device
                    // access time.
                    long now = Calendar.getInstance().getTimeInMillis();
	                Enumeration<String> e = imSessions.keys();
	                String key = null;
	                long idleTime = RimPublicProperties.getInstance()
					.getIntProperty( "improxy.idletimeout", 24 * 60 * 60 ) * 1000L;
	                while ( e.hasMoreElements() ) {
	                    key = (String) e.nextElement();
	                    IMSessionCallback c = (IMSessionCallback) imSessions
							.get( key );
	                    if ( c != null ) {
	                        if ( now - c.getLastDeviceAccess() > idleTime ) {
	                            try {
		                            // The session is logged out first, and then the device is sent
		                            // reason 303. A ServerException from either step is ignored
		                            // and eviction still happens.
		                            c.onLogout( "" );
								c.getServerListener().onServerLogout(
									303, "" );
	                            } catch ( ServerException se ) {
	                            }
	                            closeConnection = true;
	                            // At most one session is evicted per call. A single free slot is
	                            // enough for the caller.
	                            break;
	                        }
	                    }
	                }
                	// Key holds the evicted session's id only when closeConnection is true. If no
                	// session was idle, nothing is removed and false is returned.
                	if ( closeConnection ) {
                		imSessions.remove( key );
                	}
                }
            }
        }
        return closeConnection;
    }

    /**
     * Service logout method
     */
    public synchronized void serviceLogout() {
        // Log logout start to logfile.
        IMLogger.log( 3, IMLogger
                .getResource( "IM_SERVER_LOGOUT_STARTED" ) );
        // Only logged-in sessions are logged out. All entries stay in the table afterwards.
        synchronized ( imSessions ) {
            Enumeration<String> e = imSessions.keys();
            while ( e.hasMoreElements() ) {
                IMSessionCallback c = imSessions.get( e.nextElement() );
                if ( c.isLoggedIn() ) {
                    try {
                        c.onLogout( "" );
						c.getServerListener().onServerLogout(
							303, "" );
                    } catch ( ServerException se ) {
                    }
                }
            }
        }
        // Log that the sessions were logged out.
        IMLogger.log( 3, IMLogger
                .getResource( "IM_SERVER_LOGOUT_SESSIONS" ) );
        try {
            // Wait one second for packet delivery.
            Thread.sleep( 1000 );
        } catch ( InterruptedException ie ) {
        }
        // Runs after every session has been told and the delay has passed, so service teardown
        // never overtakes the per-session logouts.
        logout();
        // Log logout completion to logfile.
        IMLogger.log( 3, IMLogger
                .getResource( "IM_SERVER_LOGOUT_FINISHED" ) );
    }

    /**
     * Service logout implementation. Override this to perform any service
     * specific logout. This is called by serviceLogout after all sessions
     * have been logged out.
     */
    protected void logout() {
        // Default implementation - do nothing
    }

    /**
     * isLoggedIn method - checks the we're logged in to the service
     * @return isLoggedIn - boolean value indicating whether or not the service is 
     *         logged in
     */
    public abstract boolean isLoggedIn();

    /**
     * Adds the specified User Session
     * 
     * @param connectionPacketProcessID - the connection packet processor id to add this
     *            session under.
     * @param callback - the associated callback to link to this id
     */
    public void addSession( String connectionPacketProcessID,
            IMSessionCallback callback ) {
        if ( imSessions.containsKey( connectionPacketProcessID ) ) {
            imSessions.remove( connectionPacketProcessID );
        }
        // A session added under an existing id replaces the old callback. The old session is not
        // logged out.
        imSessions.put( connectionPacketProcessID, callback );
        IMLogger.log( 4, "LAYER = BBIM, EVENT = ActiveSessions: "
                + imSessions.size() );
    }

    /**
     * Returns true if the specified User Session has been added before.
     * 
     * @param connectionPacketProcessID - the connectionPacketProcessorId of the session to check
     * @return - true if the specified User Session has been added before
     */
    public synchronized boolean containsSession( String connectionPacketProcessID ) {
        return imSessions.containsKey( connectionPacketProcessID );
    }

    /**
     * Gets the specified User Session
     * 
     * @param connectionPacketProcessID - the Connection Packet Processor id to get the session for
     * @return - the session callback associated with this id.
     */
    public synchronized IMSessionCallback getSession( String connectionPacketProcessID ) {
        return (IMSessionCallback) imSessions.get( connectionPacketProcessID );
    }

    /**
     * Removes the specified User Session
     * 
     * @param connectionPacketProcessID - the Connection Packet Processor id to remove the session under
     */
    public synchronized void removeSession( String connectionPacketProcessID ) {
        // Removing an id that is not present is a no-op, but the size is still logged.
        imSessions.remove( connectionPacketProcessID );
        IMLogger.log( 4, "LAYER = BBIM, EVENT = ActiveSessions: "
                + imSessions.size() );
    }

    /**
     * Returns the service specific login response.
     * 
     * @return - the service specific login response.
     */
    public int getLoginResponse() {
        return loginResponse;
    }

    /**
     * Sets the amount of time to sleep between checks for session timeout
     * 
     * @param sleepTime - the time to sleep between checks for a session timeout, in
     *            milliseconds
     */
    public static void setSleepTime( long sleepTime ) {
        // Takes effect only after the current sleep ends. The next sweep, or another
        // timeoutSessions call, overwrites it from the property.
        IMService.sleepTime = sleepTime;
    }

}
