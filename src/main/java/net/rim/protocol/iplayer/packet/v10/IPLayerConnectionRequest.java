/*
 * Handles a device's request to open a connection to a named handler; the packet body is a handler
 * name, a protocol connection record and a raw payload. readFromStream reads the UTF handler name,
 * lets ProtocolConnectionFactory read the protocol record, then takes the remaining bytes as
 * payload, and writeToStream writes the same three parts after the base header. execute keys the
 * request as "device:connectionId", builds a DeviceInitiatedConnection and opens it either as a
 * channel or as a default connection, registering it in the shared connection table. Any failure,
 * including a key that is already open, is reported to the device as an error packet.
 */
package net.rim.protocol.iplayer.packet.v10;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.connection.DeviceInitiatedConnection;
import net.rim.protocol.iplayer.device.IPLayerErrorPacket;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnectionFactory;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.JobPoolManager;

public class IPLayerConnectionRequest extends IPLayerPacket implements IPLayerConnectable
{

	private String connectionHandlerName;

	private ProtocolConnection protocolConnection;

	/**
	 * Static, so each construction overwrites it from the property
	 * application.handler.defaulthandler.channel (false when unset), and all instances see the
	 * last value read.
	 */
	private static boolean useChannelForDefaulthandler = false;

	public IPLayerConnectionRequest()
	{
		super();
		// Tag 1 is the index under which IPLayerPacketFactoryV10 registers and looks up this
		// class; IPLayerNotify overwrites it after this constructor runs.
		setTag(1);
		setTagName("CONNECTION-REQUEST");
		setVersion((byte) 0x10);
		useChannelForDefaulthandler = RimPublicProperties.getInstance().getBooleanProperty("application.handler.defaulthandler.channel", false);
	}

	public IPLayerConnectionRequest(DataInputStream dataInputStream) throws IOException
	{
		this();
		readFromStream(dataInputStream);
	}

	public void appendLogAttributes(PaneLogAttribute logAttribute)
	{
		super.appendLogAttributes(logAttribute);
		logAttribute.append(IPLayerLogConstants.Attribute_CONNECTIONHANDLER, getConnectionHandlerName());
		// Both the protocol connection and the data are dereferenced here, so readFromStream or
		// copy must have set them first.
		getProtocolConnection().appendLogAttributes(logAttribute);
		logAttribute.append(IPLayerLogConstants.Attribute_SIZE, getData().length);
	}

	public void copy(IPLayerPacket packet)
	{
		super.copy(packet);
		// Handler name and protocol connection are copied only from another connection request or
		// subclass; the protocol connection reference is shared, not rebuilt.
		if (packet instanceof IPLayerConnectionRequest)
		{
			IPLayerConnectionRequest connectionRequest = (IPLayerConnectionRequest) packet;
			setConnectionHandlerName(connectionRequest.getConnectionHandlerName());
			setProtocolConnection(connectionRequest.getProtocolConnection());
		}
	}

	public void execute()
	{
		Hashtable connections = IPLayerSharedData.getConnections();
		DeviceInitiatedConnection ppConnection = null;
		StringBuffer key = new StringBuffer();
		// For device "ABC" and connection id 5 the key is "ABC:5"; IPLayerNotify and
		// IPLayerDisconnectionOrder build the same form, so they address the same table entry.
		key.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
		String errorMessage = null;
		String connectionKey = key.toString();

		try
		{

			if (!connections.containsKey(connectionKey))
			{
				ppConnection = new DeviceInitiatedConnection(connectionKey);
				ppConnection.setLowerLayerId(getLowerLayerId());
				StatisticsLogger.increment("DeviceConnections");
				ppConnection.initialize(getConnectionId(), getDeviceIdentificationString());
				ppConnection.setResponseRequired(true);
				ppConnection.setVersion(getVersion());
				ppConnection.setProtocolConnection(getProtocolConnection());
				ppConnection.setConnectionHandlerName(getConnectionHandlerName());

				// With the property on and an empty or "defaulthandler" name, the protocol is
				// replaced by a tag 7 channel carrying the same host and port; if that fails it is
				// only logged and the original protocol stays.
				if (useChannelForDefaulthandler && (getConnectionHandlerName().equals("") || getConnectionHandlerName().equals("defaulthandler")))
				{
					try
					{
						ProtocolConnection chProtocol = ProtocolConnectionFactory.create(getProtocolConnection(), 7);
						if (chProtocol != null)
						{
							ppConnection.setProtocolConnection(chProtocol);
							setProtocolConnection(chProtocol);
						}
					}
					catch (Throwable e)
					{
						IPLayerLogger.log(5, "Error in channel protocol:" + e.getMessage());
					}
				}

				if (getProtocolConnection().isChannel())
				{
					connectAsChannel(ppConnection, connectionKey);
				}
				else
				{
					connectAsDefault(ppConnection, connectionKey);
				}
			}
			else
			{
				// A duplicate key opens nothing; the message is thrown below, and since
				// ppConnection is still null the error packet goes out with sequence 0.
				StringBuffer errorMsg = new StringBuffer();
				errorMsg.append(IPLayerLogger.getResource("OPEN_EXISTING_CONNECTION") + " ").append(connectionKey);
				errorMessage = errorMsg.toString();
			}

			if (errorMessage != null)
				throw new Throwable(errorMessage);
		}
		catch (Throwable e)
		{
			try
			{
				IPLayerLogger.logStackTraceOfThrowable(4, e);
				IPLayerErrorPacket errorPacket = new IPLayerErrorPacket(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());

				if (ppConnection != null)
				{
					// The error uses the connection's next sequence number, and getSequenceNumber
					// then advances it so the device's count stays in step before the connection
					// is dropped.
					errorPacket.send(127, e, ppConnection.peekSequenceNumber());
					//increase the sequence number sent to the device
					ppConnection.getSequenceNumber();
					ppConnection.disconnect();
					ppConnection = null;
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

	/**
	 * Connect via a Channel
	 * @param connection The connection
	 * @param key The Connection Key
	 */
	private void connectAsChannel(Connection connection, String key) throws IOException
	{
		// The channel is registered and written to only after connect succeeds, and unlike the
		// default path it is not scheduled on the job pool.
		if (connection.connect())
		{
			IPLayerSharedData.addConnection(key, connection);
			connection.write(getData());
			connection.resetStartTime();
		}
		else
		{
			// createDefault maps tags 7 and 6 to a TCP connection and 17 to UDP with the same host
			// and port; the packet and the connection must both get the new protocol before the
			// default path writes.
			setProtocolConnection(ProtocolConnectionFactory.createDefault(protocolConnection));
			connection.setProtocolConnection(getProtocolConnection());
			connectAsDefault(connection, key);
		}
	}

	/**
	 * Connects as a default connection 
	 * @param connection The connection
	 * @param key The connection key
	 */
	private void connectAsDefault(Connection connection, String key) throws IOException
	{

		// Order here is write the payload, reset the start time, register under the key, then
		// schedule the connection as a job.
		connection.write(getData());
		connection.resetStartTime();
		IPLayerSharedData.addConnection(key, connection);
		JobPoolManager.schedualJob(connection);
	}

	/**
	 * Get the connection handler name
	 * @return The connection handler name
	 */
	public String getConnectionHandlerName()
	{
		return (connectionHandlerName);
	}

	/**
	 * Get the protocol connection
	 * @return The protocol connection
	 */
	public ProtocolConnection getProtocolConnection()
	{
		return protocolConnection;
	}

	public void readFromStream(DataInputStream dataInputStream) throws IOException
	{
		setConnectionHandlerName(dataInputStream.readUTF());
		DataInputStream protocolData = null;
		try
		{
			setProtocolConnection(ProtocolConnectionFactory.create(dataInputStream));
			// The payload length is whatever the stream reports as available after the protocol
			// record; any exception is rethrown as an IOException carrying only its message.
			byte[] data = new byte[dataInputStream.available()];
			dataInputStream.readFully(data);
			setData(data);
		}
		catch (Exception e)
		{
			IPLayerLogger.log(e.getMessage());
			throw new IOException(e.getMessage());
		}
	}

	public void setConnectionHandlerName(String name)
	{
		connectionHandlerName = name;
	}

	public void setProtocolConnection(ProtocolConnection protocolConnection)
	{
		this.protocolConnection = protocolConnection;
	}

	public void writeToStream(DataOutputStream dataOutputStream) throws IOException
	{

		super.writeToStream(dataOutputStream);

		dataOutputStream.writeUTF(getConnectionHandlerName());
		// Written in the order readFromStream reads: UTF name, protocol record, then the raw
		// payload with no length prefix.
		protocolConnection.writeToStream(dataOutputStream);

		dataOutputStream.write(getData());
	}
}
