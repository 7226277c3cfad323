/*
 * Closes a device connection. execute drops the sending queue, finds the connection under
 * "device:connectionId" or, failing that, under the bare connection id, writes the final payload
 * without expecting a reply and disconnects. On an unexpected error it disconnects and removes the
 * table entry, and the receiving queue for the key is destroyed in every case.
 * getPushDeviceErrorCode parses the payload as an HTTP response to extract a push status code.
 */
package net.rim.protocol.iplayer.packet.v10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
* A packet that is sent between the device and the proxy to 
* disconnect a connection between a handler and device
*/

public class IPLayerDisconnectionOrder extends IPLayerData
{
	public IPLayerDisconnectionOrder()
	{
		super();

		setTag(4);
		setTagName("DISCONNECT-ORDER");
		setVersion((byte) 0x10);
	}

	public IPLayerDisconnectionOrder(DataInputStream dataInputStream) throws IOException
	{
		this();
		readFromStream(dataInputStream);

	}

	public void appendLogAttributes(PaneLogAttribute logAttribute)
	{
		super.appendLogAttributes(logAttribute);
	}

	public void execute()
	{
		Connection connection = null;
		Hashtable connections = IPLayerSharedData.getConnections();

		StringBuffer key = new StringBuffer();
		key.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
		String strKey = key.toString();
		try
		{
			//remove the send queue if exist
			IPLayerSharedData.getSendingQueueManager().removeQueue(getDeviceIdentificationString(), getConnectionId());

			// Get a connection
			if (connections.containsKey(strKey))
			{
				connection = (Connection) connections.get(strKey);
			}
			else
			{
				// Fallback key is the connection id alone, e.g. "5" for id 5.
				String intKey = String.valueOf(getConnectionId());
				if (connections.containsKey(intKey))
					connection = (Connection) connections.get(intKey);
			}

			// Forward the data to a connection
			if (connection != null)
			{
				try
				{
					// No reply is expected to this last write; an IOException here is only logged
					// and leaves the table entry in place.
					connection.setResponseRequired(false);
					connection.write(getData());
					connection.resetStartTime();
					connection.disconnect();
				}
				catch (IOException e)
				{
					IPLayerLogger.logStackTraceOfThrowable(4, e);
				}
			}
		}
		catch (Throwable e)
		{
			IPLayerLogger.logStackTraceOfThrowable(4, e);

			// Only errors outside the write block reach here, and only this path removes the entry
			// from the connection table.
			if (connection != null)
				try
				{
					connection.disconnect();
					connection = null;
					connections.remove(strKey);
				}
				catch (Throwable ex)
				{
					IPLayerLogger.logStackTraceOfThrowable(4, ex);
				}
		}
		finally
		{
			//destroy receive queue 
			IPLayerSharedData.getReceivingQueueManager().destroyQueue(strKey);
		}
	}

	public String getPushDeviceErrorCode()
	{
		String ret = null;
		try
		{
			HttpResponse response = new HttpResponse(new ByteArrayInputStream(this.getData()));
			HttpHeader header = response.getHeader("X-Wap-Push-Status");
			if (header != null)
			{
				// Returns the X-Wap-Push-Status value unless it is "400"; with no such header a
				// status other than 200 gives "234". It stays null for a 200 without the header, a
				// header of "400", or a payload that fails to parse.
				if (!"400".equals(header.getValue()))
					ret = header.getValue();
			}
			else if (200 != response.getStatusAsInt())
			{
				ret = "234"; // 234: error response without X-Wap-Push-Status
			}
		}
		catch (Exception e)
		{
			// ret is still null
		}
		return ret;
	}
}
