package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Receives an Intellicheck response (SYSTEM_OK GME packet)
*/
public class GmeSystemOkMessage extends GmeMessage
{
  /**
  * Default Constructor
  */
  public GmeSystemOkMessage() {
    _command = COMMAND_SYSTEM_OK;
  }

  protected void parseSpecificMessage(DataInputStream data)
    throws InvalidGmeFormatException, IOException
  {
    /**
     * No message dependant fields, everything parsed in parent, so nothing needs to be done for this class, process complete
     **/
  }
  /**
   * Implementation of GmeMessage:execute()
   *
   **/
  public void execute()
  {
    //Nothing to do
    return;
  }

  /**
  * Returns a short text description of the message.
  */

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("System Ok Message");

    return buf.toString();
  }

  public void writeTo(OutputStream out) throws java.io.IOException
  {
    super.writeTo(out);
    // 11 is COMMAND_SYSTEM_OK, the command byte that follows the header.
    out.write(11);
  }
}
