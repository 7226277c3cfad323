/*
 * Identifies this ASPXMLcommand subclass by always returning the fixed name "SUM".
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

public class ASPSUMcommand
   extends ASPXMLcommand
{
   public String getName()
   {
      String result = null;
      result = "SUM";
      return result;
   }
}
