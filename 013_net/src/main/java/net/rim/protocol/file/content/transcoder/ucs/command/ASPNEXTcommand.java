/*
 * Identifies this ASPXMLcommand subclass by always returning the fixed name "NEXT".
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

public class ASPNEXTcommand extends ASPXMLcommand
{
   public String getName()
   {
      String result = null;
      result = "NEXT";
      return result;
   }
}
