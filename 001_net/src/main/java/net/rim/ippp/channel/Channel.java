package net.rim.ippp.channel;

import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Channel protocol interface
 * 
 */
public interface Channel {
	/** TCP protocol constant */
	public static final String TCP_CHANNEL_TYPE = "tcpchannel";
	/** TCP protocol constant */
	public static final String TCP_TYPE = "tcp";

	/** Describe channel properties */
	public void describe(PaneLogAttribute s);

	/** Set channel socket */
	public void setSocket(Object s_) throws IOException;

	/** Connect channel */
	public void connect() throws IOException;

	/** Disconnect channel */
	public void disconnect() throws IOException;

	/** Returns blocking/non-blocking flag */
	public boolean isNonBlocking();

	/** Returns channel host */
	public String getHost();

	/** Set channel host */
	public void setHost(String s);

	/** Return channel port */
	public int getPort();

	/** Set channel port */
	public void setPort(int i);

	/** Return channel timeout */
	public long getTimeout();

	/** Set channel timeout */
	public void setTimeout(long l);

	/** Return protocol name */
	public String getProtocolName();

	/** Get loop attempts */
	public long getLoopAttempts();
	
	/** Set loop attempts */
	public void setLoopAttempts(long loopTimeout);

	/** Get loop timeout */
	public long getLoopTimeout();

	/** Set loop timeout */
	public void setLoopTimeout(long loopTimeout);
	
};
