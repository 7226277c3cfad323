/*
 * IOException subtype carrying a numeric error code and its own message field; super() gets no
 * message, so Throwable.getMessage() returns null and callers read getErrorMessage().
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodException extends IOException
{
 private int errorCode;
 private String errorMessage;
 
 public CodException( int errorCode, String errorMessage ) {
     super();
     this.errorCode = errorCode;
     this.errorMessage = errorMessage;
 }
 
 public int getErrorCode() {
     return errorCode;
 }
 
 public String getErrorMessage() {
     return errorMessage;
 }
}
