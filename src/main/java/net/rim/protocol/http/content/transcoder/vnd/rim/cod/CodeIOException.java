/*
 * IOException subtype with no fields or constructors of its own.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodeIOException extends IOException
{
}
