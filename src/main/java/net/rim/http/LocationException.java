/*
 * An IOException subtype that carries only the message given to it and adds no state.
 */
package net.rim.http;

import java.io.IOException;

/**
 * A redirect response without a usable Location header.
 */
public class LocationException extends IOException
{
   private static final long serialVersionUID = 1L;

   public LocationException(String message)
   {
      super(message);
   }
}
