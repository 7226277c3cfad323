package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates an Intellicheck system (SYSTEM_CHECK GME packet)
 *
 **/

public class GmeSystemCheckMessage extends GmeMessage
{
  /**
  * Default Constructor
  */
  public GmeSystemCheckMessage()
  {
    _command = COMMAND_SYSTEM_CHECK;
  }

  protected void parseSpecificMessage(DataInputStream data)
    throws InvalidGmeFormatException, IOException
  {
    /**
     * No message dependant fields, everything parsed in parent, so nothing needs to be done for this class
     **/
  }
  /**
   * Implementation of GmeMessage:execute()
   *
   **/
  public void execute() throws Throwable
  {
    // Replies with SYSTEM OK to this message's source, reusing its content identifier.
    // _actionInterface must be set first. The reply's transaction identifier stays 0.
    GmeSystemOkMessage msg = new GmeSystemOkMessage();

    //Create a response with the destination being in the GmeSystemCheckMessage _source field, the content identifier being the same as the GmeSystemCheckMessage
    msg.set_destination(this.get_source());
    msg.set_contentIdentifier(this.get_contentIdentifier());
    //Send the response through the action interface
    _actionInterface.sendMessage(msg);

  }

  /**
  * For testing only
  */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("System Check Message");

    return buf.toString();
  }

  public void writeTo(OutputStream out) throws java.io.IOException
  {
    super.writeTo(out);
    // 10 is COMMAND_SYSTEM_CHECK, written after the common header where create reads the command.
    out.write(10);
  }
}
