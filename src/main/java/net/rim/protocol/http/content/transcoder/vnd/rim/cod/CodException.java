package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

/**
 * Thrown when there is a problem with a COD file and the content cannot
 * be transcoded.
 */
public class CodException extends IOException {
}
