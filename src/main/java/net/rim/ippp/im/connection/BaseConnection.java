/*
 * Joins a device to a protocol handler through two cross-wired in-memory pipes: bytes written here
 * reach the handler's stream, and the handler's replies come back on getInputStream. init must run
 * before connect, since it builds the pipes and the stream that connect hands over and authorizes.
 * connect resolves the handler through the base class, checks the device, and starts the handler
 * either in the calling thread or as a pool job, while touch and the timeout fields track idle
 * time.
 */
package net.rim.ippp.im.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.transport.lifecycle.Lifecycle;
import net.rim.ippp.proxy.components.protocols.im.connection.handler.channel.Channel;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.proxy.components.transport.io.channel.ChannelSettings;
import net.rim.ippp.channel.nio.ChannelHandler;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;

/**
 * Base class for device-side IM connections.
 * 
 * Data written to this connection is piped to the stream handed to the handler.
 */
abstract public class BaseConnection extends ImConnectionBase {
    /**
     * Handler-facing stream; its name is what connect sends for authorization.
     */
    public ImStream connection;
    public VectorPipedInputStream rxPipeIn;
    public VectorPipedOutputStream rxPipeOut;
    public VectorPipedInputStream txPipeIn;
    public VectorPipedOutputStream txPipeOut;
    public int port;
    public long lastActivity;
    /**
     * Idle limit in milliseconds; null means no limit, so isTimedOut never fires, and getTimeout
     * or getTimeoutDeadline throw NullPointerException when unboxing it before setTimeout has been
     * called.
     */
    public Long timeout = null;
    public long contentSize;
    public ChannelHandler sessionHandler = null;
    public Lifecycle handler2;
    public ChannelSettings settings;
    public boolean timedOut = false;
    /**
     * Makes a repeated connect a no-op; the pooled start job clears it if starting fails.
     */
    public boolean started = false;
    public String address;
    public String label;

    /**
     * Vanilla constructor.
     * 
     */
    public BaseConnection() {
        super();
        setAddress("");
    }

    /**
     * Constructor.
     * 
     * @param address Network address of this connection.
     */
    public BaseConnection(String address) {
        super();
        setAddress(address);
    }

    public void init(String address, String transport, ChannelSettings settings) {
        try {
            this.address = address;
            this.rxPipeIn = new VectorPipedInputStream("");
            this.rxPipeOut = new VectorPipedOutputStream("");
            this.txPipeOut = new VectorPipedOutputStream("");
            this.txPipeIn = new VectorPipedInputStream("");

            // Bytes put into txPipeOut come out of rxPipeIn, and bytes put into rxPipeOut come out
            // of txPipeIn, so each side reads what the other writes.
            this.txPipeOut.connect(this.rxPipeIn);
            this.rxPipeOut.connect(this.txPipeIn);
            this.connection = new ImPipeStream(this.address, this.rxPipeIn, this.rxPipeOut);

            this.setPort(32768);
            setTransport(transport);
            setSettings(settings);
        } catch (IOException ex) {
            // Pipe setup errors are only logged, so the fields after the failing step stay null.
            LogUtil.logException(1, ex);
        }
    }

    /**
     * An IOException passes through unchanged; any other failure except a refusal is logged and
     * rethrown as an IOException carrying its message, or its toString when the message is null.
     */
    public synchronized void connect() throws IOException {
        if (!isStarted()) {
            try {
                touch();
                this.handler2 = this.getHandler();

                // The Channel receives the stream before authorization, so a refused device is
                // connected first and then closed below.
                if (handler2 instanceof Channel) {
                    Channel channel = (Channel) handler2;

                    channel.connect(connection, settings);
                }

                // On refusal the catch below logs, closes the stream and returns normally, with
                // started still false.
                checkAuthorized(connection.getName());

                // A ChannelHandler starts in this thread, so its IOException reaches the caller;
                // other handlers start on the job pool, and their failures are only logged.
                if (this.handler2 instanceof ChannelHandler) {
                    this.sessionHandler = (ChannelHandler) this.handler2;
                    ((Channel) this.handler2).start();
                } else {
                    task = new Runnable() {
                        public void run() {
                            if (handler2 != null) {
                                try {
                                    ((Channel) handler2).start();
                                } catch (IOException ex) {
                                    LogUtil.logException(1, ex);
                                    // This is the same monitor connect holds, so the reset cannot
                                    // land before connect has set started and released the lock.
                                    synchronized (BaseConnection.this) {
                                        started = false;
                                    }
                                }
                            }
                        }
                    };
                    JobPool.addJob(task);
                }
                // With a pooled start this is set before the job has run, so true does not yet
                // mean the handler is running.
                started = true;
            } catch (IOException ex) {
                throw ex;
            } catch (SecurityException ex) {
                // non authorized or wrongly configured.
                try {
                    LogUtil.logMessage(4, ex.getMessage());
                    // close the device stream
                    connection.close();
                } catch (IOException ioex) {
                    LogUtil.logException(1, ioex);
                }
            } catch (Throwable t) {
                String message = t.getMessage();

                if (message == null) {
                    message = t.toString();
                }
                LogUtil.logException(1, t);
                throw new IOException(message);
            }
        }
    }

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    /**
     * Counts and timestamps the write, then writes and flushes through txPipeOut so the handler's
     * input sees the bytes at once, then copies them to sessionHandler if one was set; a null
     * array fails at data.length before anything is written.
     */
    public void write2(byte[] data) throws IOException {
        addContentSize(data.length);
        touch();
        this.getOutputStream().write(data);
        this.getOutputStream().flush();
        if (this.sessionHandler != null){
            this.sessionHandler.writeBytes(data);
        }
    }

    public abstract boolean isOpen() throws IOException;

    private Runnable task = null;
////////////////////////////////////////////////////////////////

    /**
     * Return the address of this connection.
     * 
     * @return address of this connection, as a string.
     */
    public String getAddress(){
        return address;
    }

    public ImStream getConnection(){

	    return connection;
    }
////////////////////////////////////////////////////////////////

    public InputStream getInputStream() {
        return txPipeIn;
    }
////////////////////////////////////////////////////////////////

    public int getPort() {
        return port;
    }
////////////////////////////////////////////////////////////////

    public OutputStream getOutputStream(){

	    return txPipeOut;
    }
////////////////////////////////////////////////////////////////

    public ChannelSettings getSettings(){

	    return settings;
    }
////////////////////////////////////////////////////////////////

    public long getLastActivity(){

	    return lastActivity;
    }
////////////////////////////////////////////////////////////////

    public long getElapsed(){

	    return System.currentTimeMillis() - lastActivity;
    }
////////////////////////////////////////////////////////////////

    public void touch(){

	    lastActivity = System.currentTimeMillis();
    }
////////////////////////////////////////////////////////////////

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }
////////////////////////////////////////////////////////////////

    public long getTimeoutDeadline() {
        // Example: lastActivity 10,000 plus timeout 30,000 gives a deadline of 40,000.
        return lastActivity + timeout.longValue();
    }

    /**
     * Sets the timeout to a new value.
     * parm timeout the new timeout value.
     */
    public void setTimeout(long timeout){

	    this.timeout = new Long(timeout);
    }
////////////////////////////////////////////////////////////////

    public long getTimeout(){

	    return timeout.longValue();
    }
////////////////////////////////////////////////////////////////

    public synchronized boolean isTimedOut() {
        // Checks the clock only while not yet timed out and while a timeout is set; once true, the
        // result stays true until setTimedOut(false).
        if (!timedOut && (timeout != null)) {
            if (System.currentTimeMillis() >= getTimeoutDeadline()) {
                timedOut = true;
            }
        }

        return timedOut;
    }
////////////////////////////////////////////////////////////////

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }
////////////////////////////////////////////////////////////////

	public void setPort(int port) {
		this.port = port;
	}

	public void setSettings(ChannelSettings settings){

		this.settings = settings;
	}

	public void addContentSize(long size) {
		contentSize += size;
		// Logs the size in kilobytes as a fraction, so 2048 bytes logs 2.0 and 512 logs 0.5.
		StatisticsLogger.logValue("ImDeviceConnectionContentSize", new Double((double) size / 1024));
    }
////////////////////////////////////////////////////////////////

    public long getContentSize(){

	    return contentSize;
    }
////////////////////////////////////////////////////////////////

    @Override
    public String getHostType() {
        return "device";
    }
////////////////////////////////////////////////////////////////

    public void setAddress(String address) {
        this.address = address;
    }

	public void setStarted(boolean value){

		started = value;
	}
////////////////////////////////////////////////////////////////

    /**
     * Gets the status of the started flag
     */
    public boolean isStarted(){

	    return started;
    }
}
////////////////////////////////////////////////////////////////////////////
