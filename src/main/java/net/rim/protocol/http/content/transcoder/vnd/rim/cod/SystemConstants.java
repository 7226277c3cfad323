/*
 * Separators read once from JVM system properties when the interface initializes, and a fixed
 * buffer size of 1024.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public interface SystemConstants
{
    public static final String lineSeparator = System.getProperty("line.separator");
    public static final String fileSeparator = System.getProperty("file.separator");
    public static final String pathSeparator = System.getProperty("path.separator");
    public static final int bufferSize = 1024;
}
