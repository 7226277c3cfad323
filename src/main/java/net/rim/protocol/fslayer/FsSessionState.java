/*
 * Keeps process-wide state for the file system service in static fields: a table of sessions, a
 * table of handles, the Service reference, and ready and running flags. Nothing here creates the
 * tables or the service, so the getters return null, and the flags read false, until the matching
 * setter has run; callers must set them before use. Because the fields are static, every caller in
 * the same class loader sees one shared set of values. The two flags are independent: nothing here
 * stops running from being true while ready is false.
 */
package net.rim.protocol.fslayer;

import net.rim.service.Service;

/**
 * This class holds the state associated with an instance of the File System
 * service.
 */
public class FsSessionState
{
    /** This represents a collection of sessions. **/
    private static java.util.Hashtable sessions;

    /** This represents a collection of handles. **/
    private static java.util.Hashtable handles;

    /** A reference to the file system service. */
    private static Service service;

    /** A flag to indicate if the service has been initialized. **/
    private static boolean ready;

    /** A flag to indicate if the service has been started. **/
    private static boolean running;

    /**
     * This method returns the sessions in the session state.
     * @return The file system sessions.
     */
    public static java.util.Hashtable getSessions()
    {
        try
        {
            // Returns the shared table itself, so entries a caller adds or removes change the
            // state seen by every other caller; the result is null until setSessions is called.
            return FsSessionState.sessions;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }

    }

    /**
     * This method sets the file system sessions.
     * <p>
     * @param ht A hash table representing sessions for the file system.
     */
    public static void setSessions(final java.util.Hashtable ht)
    {
        try
        {
            // Replaces the whole table; entries held only in the previous table are no longer
            // reachable through this class.
            FsSessionState.sessions = ht;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;

        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * This method returns the handles in the session state.
     * @return The handles associated with this file system service.
     */
    public static java.util.Hashtable getHandles()
    {
        try
        {
            // Returns the shared table itself; it is null until setHandles is called.
            return FsSessionState.handles;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
    }

    /**
     * This method sets the handles in the session state.
     * <p>
     * @param handles A collection of session handles.
     */
    public static void setHandles(final java.util.Hashtable handles)
    {
        try
        {
            // Replaces the whole table rather than merging into it; null is accepted.
            FsSessionState.handles = handles;
        }

        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }

    }

    /**
     * This method returns the file system services reference.
     * @return The service object.
     */
    public static Service getService()
    {
        try
        {
            // Null until setService is called.
            return FsSessionState.service;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }

    }

    /**
     * This method sets the file system service reference.
     * <p>
     * @param fs A File system service object.
     */
    public static void setService(final Service fs)
    {
        try
        {
            FsSessionState.service = fs;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;

        }
    }

    /**
     * This method returns the ready status that indicates if service has been
     * initialized.
     * @return boolean Indication if the service has been initialized
     */
    public static boolean isReady()
    {
        try
        {
            // Reads false until setReady(true) is called, because a static boolean starts false.
            return FsSessionState.ready;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }

    }

    /**
     * This method sets the ready flag that indicates that service has been
     * initialized.
     * <p>
     * @param v A boolean representing ready status
     */
    public static void setReady(final boolean v)
    {
        try
        {
            // Changes only the ready flag; running is left as it is.
            FsSessionState.ready = v;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;

        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * This method returns the running status that indicates if the service has
     * been started.
     * @return boolean Indication if the service has been started.
     */
    public static boolean isRunning()
    {
        try
        {
            return FsSessionState.running;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }

    }

    /**
     * This method sets a flag that indicates that the service is running.
     * <p>
     * @param v A boolean representing running status
     */
    public static void setRunning(final boolean v)
    {
        try
        {
            // Not checked against ready, so either flag can be set in any order.
            FsSessionState.running = v;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }

    }
}
