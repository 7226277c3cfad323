package net.rim.utility.transport.tcp.nio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.TransportConnection;

/**
 * <code>TCPChannel</code> is a class that implements the <code>TransportConnection</code>
 * interface and provides a connection object based on Java NIO Channels.
 *
 * 
 */
public class TCPChannel implements TransportConnection {
	/**
	 * connect() opens a channel only while this is null or closed. disconnect() closes the channel but keeps
	 * the reference.
	 */
	protected SocketChannel channel;
	protected String hostAddress;
	protected int portNumber;
	/**
	 * Passed to setSoTimeout; 0 means no timeout.
	 */
	protected long timeOut = 0;
	/**
	 * Together with loopAttempts: with the defaults, connect() polls for at most about 30 × 100 ms
	 * = 3 s.
	 */
	private long loopTimeout = 100;
	private long loopAttempts = 30;
	
	/*
	 * @return the type of the transport
	 */
	public String getType() {
		return "tcpchannel";
	}

	public boolean isChannel() {
		return true;
	}

	/**
	 * Method to provide logging.
	 * @param buf the buffer to add relevant log information to.
	 */
	public void appendLogAttributes( PaneLogAttribute buf ) {
		buf.append( "PROTOCOL", getType() );
		buf.append( "PARAMETERS", "["+getHostAddress()+':'+getPortNumber()+"]" );
	}

	/**
	 * @see net.rim.utility.transport.tcp.TransportConnection#bindTo(java.lang.Object)
	 */
	public void bindTo(Object source) throws IOException {
	}

    /**
     * Creates a SocketChannel to a host.
	 * 
     * @throws IOException if channel could not be opened
     */
    public void connect() throws IOException {
    	try {
    		long startTimeMilli = Calendar.getInstance().getTimeInMillis();
        	// Calling connect() when an open channel already exists does nothing.
        	if (channel == null || !channel.isOpen()) {
                channel = SocketChannel.open();
        		channel.configureBlocking( false );
                InetSocketAddress addr = new InetSocketAddress( hostAddress, portNumber );
                channel.socket().setSoTimeout((int) getTimeOut());
                // A non-blocking connect usually returns before the handshake completes, so
                // finishConnect is polled below.
                channel.connect( addr );
                int nAttempt=0;
                // finishConnect throws on a refused connection. The IOException catch below closes
                // the channel and rethrows.
                while (!channel.finishConnect() && nAttempt < getLoopAttempts()) {
                	nAttempt++;
                	SharedLogger.log(LogService.LEVEL_TRACE, SharedLogger.getResource("CHANNEL_TRYING")+" address:"+this.getHostAddress()+":"+this.getPortNumber()+"; attempt:"+nAttempt);
                    try {
						Thread.sleep( getLoopTimeout() );
					} catch (InterruptedException e) {
						// Do nothing
					}
                }
                // The channel is still unconnected after loopAttempts polls, so it is closed and
                // the caller gets an IOException.
                if (!channel.isConnected()) {
                	long endTimeMilli = Calendar.getInstance().getTimeInMillis();
                	SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT")+"; address:"+this.getHostAddress()+":"+this.getPortNumber()+":"+(endTimeMilli - startTimeMilli)+" ms");
            		try {
	            		disconnect();
            		} catch (Throwable e) {
                		// Do nothing
            		}
            		throw new IOException(SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT")+"; address:"+this.getHostAddress()+":"+this.getPortNumber());
                }
            	long endTimeMilli = Calendar.getInstance().getTimeInMillis();
            	SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_OPENED")+"; address:"+this.getHostAddress()+":"+this.getPortNumber()+"; time:"+(endTimeMilli - startTimeMilli)+" ms");
        	}
        } catch (IOException e) {
			// Every failure closes the channel before rethrowing. Non-IOException errors are
			// wrapped so callers only see IOException.
			disconnect();
            SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
        	throw e;
        } catch (Throwable e) {
        	disconnect();
            SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage()==null?".":e.getMessage());
        	throw new IOException(e.toString());
        }
    }

    public void disconnect() throws IOException {
        // Closing an already closed channel has no effect, but the close message is logged every
        // time.
        if (channel != null) {
            channel.close();
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_CLOSED"));
        }
    }
    
	/**
	 * @return the channel
	 */
	public SocketChannel getChannel() {
		return channel;
	}

	/**
	 * @return null : <code>DataInputStream</code> is not used for a channel (NIO)
	 */
	public DataInputStream getDataInputStream() {
		return null;
	}

	/**
	 * @return null : <code>DataOutputStream</code> is not used for a channel (NIO)
	 */
	public DataOutputStream getDataOutputStream() {
		return null;
	}
	
	/**
	 * @return if channel is connected.
	 */
	public boolean isConnected() {
		if (this.channel == null) {
			return false;
		}
		return channel.isConnected();
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @return the portNumber
	 */
	public int getPortNumber() {
		return portNumber;
	}


	/**
	 * @param hostAddress the hostAddress to set
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * @param portNumber the portNumber to set
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * @return the timeOut
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * @param timeOut the timeOut to set
	 */
	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * @return the loopAttempts
	 */
	public long getLoopAttempts() {
		return loopAttempts;
	}

	/**
	 * @param loopAttempts the loopAttempts to set
	 */
	public void setLoopAttempts(long loopAttempts) {
		this.loopAttempts = loopAttempts;
	}

	/**
	 * @return the loopTimeout
	 */
	public long getLoopTimeout() {
		return loopTimeout;
	}

	/**
	 * @param loopTimeout the loopTimeout to set
	 */
	public void setLoopTimeout(long loopTimeout) {
		this.loopTimeout = loopTimeout;
	}
	
}
