/*
 * Opens a one-way device connection: execute builds a DeviceInitiatedConnection under
 * "device:connectionId", marks it as needing no response, writes the payload, sets it to close
 * when done and schedules it. Unlike the inherited connection request it never tries the channel
 * path and ignores the default-handler property. A key already in the table, or any failure, is
 * reported to the device as an error packet.
 */
package net.rim.protocol.iplayer.packet.v10;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.connection.DeviceInitiatedConnection;
import net.rim.protocol.iplayer.device.IPLayerErrorPacket;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.threading.JobPoolManager;

/**
* A packet that is sent between the device and the proxy to 
* initiate connection between a handler and device
*/

public class IPLayerNotify extends IPLayerConnectionRequest
{
	public IPLayerNotify()
	{
		super();
		setTag(5);
		setTagName("NOTIFY-REQUEST");
		setVersion((byte) 0x10);
	}

	public IPLayerNotify(DataInputStream dataInputStream) throws IOException
	{
		this();
		readFromStream(dataInputStream);
	}

	/**
	 * Execute by creating the connection requested for the device  
	 */
	public void execute()
	{
		Connection connection = null;
		Hashtable connections = IPLayerSharedData.getConnections();
		StringBuffer key = new StringBuffer();
		key.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
		String errorMessage = null;
		String connectionKey = key.toString();
		try
		{
			if (!connections.containsKey(connectionKey))
			{
				connection = new DeviceInitiatedConnection(connectionKey);
				((DeviceInitiatedConnection) connection).setLowerLayerId(getLowerLayerId());
				StatisticsLogger.increment("DeviceConnections");
				connection.initialize(getConnectionId(), getDeviceIdentificationString());
				connection.setVersion(getVersion());
				connection.setProtocolConnection(getProtocolConnection());
				connection.setConnectionHandlerName(getConnectionHandlerName());
				// No response is expected, and setCloseWhenDone lets the connection end itself
				// once its job finishes.
				connection.setResponseRequired(false);
				connection.write(getData());
				connection.resetStartTime();
				connection.setCloseWhenDone(true);
				JobPoolManager.schedualJob(connection);
			}
			else
			{
				// The message is appended to the key buffer, so for key "ABC:5" it reads "ABC:5",
				// the resource text, then "[ABC:5]".
				key.append(IPLayerLogger.getResource("OPEN_EXISTING_CONNECTION") + "[").append(connectionKey).append(']');
				errorMessage = key.toString();
			}

			if (errorMessage != null)
				throw new Throwable(errorMessage);
		}
		catch (Throwable e)
		{
			IPLayerLogger.logStackTraceOfThrowable(4, e);
			try
			{
				IPLayerErrorPacket errorPacket = new IPLayerErrorPacket(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());

				if (connection != null)
				{
					// The peeked sequence is cast to a byte, so a value of 200 is passed as -56.
					byte seq = (byte) connection.peekSequenceNumber();
					errorPacket.send(127, e, seq);
					//increase the sequence number sent to the device
					connection.getSequenceNumber();
					connection.disconnect();
					connection = null;
				}
				else
				{
					errorPacket.send(127, e, 0);
				}
			}
			catch (IOException ee)
			{
				IPLayerLogger.logStackTraceOfThrowable(4, ee);
			}
		}
	}

}
