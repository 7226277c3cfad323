package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input stream between GME and ETP; it delivers no packets. 
 */
public class GmeToEtpFilterInputStream extends ServiceToServiceFilterInputStream {

    public GmeToEtpFilterInputStream() throws Throwable {
    }
    
    /**
    * Always returns null; nothing is read from the pipe.
    * 
    * @see net.rim.service.ServiceToServiceFilterInputStream#readPacket()
    */
	public Object readPacket() throws IOException 
	{
		// Callers get null on every call, because the pipe is never read.
		return null;
	}
}
