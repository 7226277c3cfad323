/*
 * Builds IP-layer error records for one connection and queues them on the flow-control manager for
 * delivery. The device string, connection id and lower-layer id are held as state. Each sendError
 * overload fills in defaults (empty message, sequence 0, or a stack trace as the message) and
 * funnels into the three-argument form, which stamps a new record id and enqueues the record.
 */
package net.rim.ippp.connection;

import java.io.IOException;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.lowerlayer.flowcontrol.FlowControlManager;
import net.rim.ippp.util.IdGenerator;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;

public class ErrorSender
{
  private int connectionId;
  private FlowControlManager sender;
  private String deviceIdentificationString;
  private String lowerLayerId;

  /**
   * The queue is looked up once here, so every error from this instance goes to the manager
   * returned at construction time.
   */
  public ErrorSender(String deviceIdentificationString, int connectionId, String lowerLayerId)
  {
    // set the id used to deliver packets
    setDeviceIdentificationString(deviceIdentificationString);

    // set the id of the connection
    setConnectionId(connectionId);

    // set the id of the lower layer issuing the errors
    this.lowerLayerId = lowerLayerId;

    // sets a message sender instance...
    sender = LowerLayerRegistry.getQueues();
  }

  public int getConnectionId()
  {
    return connectionId;
  }

  public String getDeviceIdentificationString()
  {
    return deviceIdentificationString;
  }

  public void sendError(int code) throws IOException
  {
    sendError(code, "");
  }


  public void sendError(int code, String message) throws IOException
  {
    sendError(code, message, 0);
  }

  public void sendError(int code, String message, int sequence) throws IOException
  {
    // A null message becomes empty text, so the record never carries null.
    if (message == null)
    {
      message = "";
    }

    // construct a new error message...
    IPLayerError record = new IPLayerError();

    record.setID(IdGenerator.nextId());
    record.setDeviceIdentificationString(getDeviceIdentificationString());
    record.setConnectionId(connectionId);
    record.setSequenceNumber(sequence);
    // The code is narrowed to one byte, keeping only its low eight bits: 300 is sent as 44 and 130
    // as -126.
    record.setErrorCode((byte) code);
    record.setMessage(message);
    record.setLowerLayerId(lowerLayerId);

    // enqueue the error for delivery...
    sender.enqueue(record);
  }

  public void sendError(int code, Throwable throwable) throws IOException
  {
    sendError(code, StackTraces.stackTraceToString(throwable), 0);
  }

  public void sendError(int code, Throwable throwable, int sequence) throws IOException
  {
    sendError(code, StackTraces.stackTraceToString(throwable), sequence);
  }

  /**
   * Changing the ids after construction affects only records built afterwards.
   */
  public void setConnectionId(int id)
  {
    connectionId = id;
  }


  public void setDeviceIdentificationString(String pin)
  {
    deviceIdentificationString = pin;
  }
}
