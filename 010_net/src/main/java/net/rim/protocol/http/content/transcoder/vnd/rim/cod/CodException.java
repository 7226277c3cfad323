/*
 * Adds no members; being an IOException, it is caught by existing I/O catch clauses.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodException extends IOException
{
}
