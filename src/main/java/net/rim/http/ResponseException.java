/*
 * A RequestException subtype that only wraps a cause, so code catching RequestException catches
 * this too.
 */
package net.rim.http;

/**
 * The response awaited could not be had; the cause is the error reported, if any.
 */
public class ResponseException extends RequestException
{
   private static final long serialVersionUID = 1L;

   public ResponseException(Throwable cause)
   {
      super(cause);
   }
}
