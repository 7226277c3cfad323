/*
 * An IOException subtype that carries only the message given to it, so callers can catch it apart
 * from other IOExceptions.
 */
package net.rim.http;

import java.io.IOException;

/**
 * A redirect that cannot be followed.
 */
public class RedirectException extends IOException
{
   private static final long serialVersionUID = 1L;

   public RedirectException(String message)
   {
      super(message);
   }
}
