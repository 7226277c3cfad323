/*
 * Platform separators and a shared buffer length, set once when the interface is initialized.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public interface FileConstants
{
  public String lineSeparator = System.getProperty("line.separator");
  public String fileSeparator = java.io.File.separator;
  public String pathSeparator = java.io.File.pathSeparator;
  public int bufferSize = 1024;
}
