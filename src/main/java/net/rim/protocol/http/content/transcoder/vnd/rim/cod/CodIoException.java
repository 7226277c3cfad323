/*
 * IOException subtype that adds no state or behavior; catch blocks can tell it apart from other
 * IOExceptions only by its type.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodIoException extends IOException {}
