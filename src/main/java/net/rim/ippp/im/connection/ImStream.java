/*
 * Contract for a named stream with data input and output views, close, and a settable timeout that
 * getTimeOut reads back.
 */
package net.rim.ippp.im.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface ImStream {
    public void close() throws IOException;
    public DataInputStream getDataInputStream();
    public DataOutputStream getDataOutputStream();
	public String getName();
    public void setTimeOut3(long timeout);
    public long getTimeOut();
}
