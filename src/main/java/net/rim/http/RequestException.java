/*
 * A checked exception that only wraps a cause, so its message comes from that cause.
 */
package net.rim.http;

/**
 * A request that could not be sent or answered.
 */
public class RequestException extends Exception
{
   private static final long serialVersionUID = 1L;

   public RequestException(Throwable cause)
   {
      super(cause);
   }
}
