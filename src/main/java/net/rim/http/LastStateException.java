/*
 * Transport fault for a parser that stopped in an unexpected state. The message holds the state's
 * class name, for example Last State: [net.rim.http.parse.ErrorState]; the string constructor
 * leaves getLastState null.
 */
package net.rim.http;

import net.rim.http.parse.ParserState;
import net.rim.transport.TransportFault;

public class LastStateException extends TransportFault
{
   private ParserState  lastState;

   public LastStateException(ParserState laststate)
   {
      super("Last State: [" + laststate.getClass().getName() + "]");
      lastState = laststate;
   }

   public LastStateException(String s)
   {
      super(s);
   }

   public ParserState getLastState()
   {
      return lastState;
   }
}
