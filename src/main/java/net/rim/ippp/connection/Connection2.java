/*
 * Contract for a named, numbered connection that exposes data streams, a timeout setting, an error
 * hook and a closed flag that callers set and read.
 */
package net.rim.ippp.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Connection2
{
  public void close() throws IOException;

  public DataInputStream getInputStream();
  public DataOutputStream getOutputStream();
  public int getId();
  public String getName();
  public void setTimeOut2(long timeout);
  public long getTimeOut();
  public void handleError(IOException ioe) throws IOException ;
  public void setClosed(boolean b);
  public boolean isClosed();
}
