/*
 * An IOException whose message is always the fixed text "Too many redirects"; the constructor
 * takes no arguments.
 */
package net.rim.http;

import java.io.IOException;

/**
 * More redirects than the exchange settings allow.
 */
public class PresenceCodes extends IOException
{
   private static final long serialVersionUID = 1L;

   public PresenceCodes()
   {
      super("Too many redirects");
   }
}
