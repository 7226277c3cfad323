package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;

/**
 * Intended for common shared constants needed by transcoders in this package.
 */
public interface TranscoderConstants {
    /** End of line character(s). */
    final String NEWLINE = System.getProperty("line.separator");

    /** File name separator character. */
    final String FILE_SEPARATOR = File.separator;

    /** Path list separator. */
    final String PATH_SEPARATOR = File.pathSeparator;

    /** Generally usefully buffer size. */
    final int BUFFER_SIZE = 1024;
}
