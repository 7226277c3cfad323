package net.rim.utility.transport.tcp;

import java.io.IOException;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoSession;

/**
 *<p>This interface describes the methods needed for a connection.</p>
 */
public interface Channel {

    /**
     * Writes <code>message</code> to this Channel, or queues it until the Channel is connected
     *
     * @param message Object representing the message to write
     */
    public void write(Object message);

    /**
     *checks to see if the Channel is connected i.e. communicating
     *
     * @return true if connected to Channel, false if not
     */
    public boolean isConnected();

    /**
     * Returns whether reads are currently suspended on this Channel
     *
     * @return true if reads are suspended
     */
    public boolean isWritable();

    /**
     * Disconnects from this Channel
     *
     */
    public void disconnect() throws IOException;

    /**
     * Sets the callback for this Channel
     *
     * @param callback the callback notified of the Channel's events
     */
    public void setCallback(ChannelCallback callback);

    /**
     * Suspends reads on this Channel
     *
     * @param pause whether this suspension is counted
     */
    public void suspendReads(boolean pause);

    /**
     * Resumes reads on this Channel
     *
     * @param separate whether a counted suspension is released
     */
    public void resumeReads(boolean separate);

    /*
     *Flush messages that were written before the Channel was connected
     */
    public void flushPending();

    /**
     * Returns the IoSession of this Channel
     *
     * @return the session, or null if there is none
     */
    public IoSession getSession();

    /**
     * Sets the {@link IoConnector} which this Channel will use
     *
     * @param connector
     */
    public void setConnector(IoConnector connector);

    /**
     * Sets the idle timeout of this Channel in milliseconds
     *
     * @param timeOut
     */
    public void setTimeOut(long timeOut);
}
