/*
 * Platform path and line separators plus a buffer size, shared by the classes that implement this
 * interface, such as RapcConfig.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;

public interface FileConstants
{
    String NEWLINE = System.getProperty( "line.separator" );
    String FILE_SEPARATOR = File.separator;
    String PATH_SEPARATOR = File.pathSeparator;
    
    public static final int BUFFER_SIZE = 1024;
}
