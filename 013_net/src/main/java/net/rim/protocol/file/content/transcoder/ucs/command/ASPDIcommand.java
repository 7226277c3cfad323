/*
 * Identifies this ASPXMLcommand subclass by always returning the fixed name "DI".
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

public class ASPDIcommand
   extends ASPXMLcommand
{
   public String getName()
   {
      String result = null;
      result = "DI";
      return result;
   }
}
