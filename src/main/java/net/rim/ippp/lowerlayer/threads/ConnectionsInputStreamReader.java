/*
 * Runs as a polling thread that turns bytes waiting in connection input streams into IP-layer
 * packets for the lower layer. run takes connection keys from the registry's shared pending list,
 * looks each one up in the shared connection table and sends it to one of three processors: plain
 * device datagrams, single-device pushes or multi-device pushes. Each processor reads at most one
 * buffer's worth per pass, builds packets and enqueues them on the flow control manager; end of
 * stream, errors and timeouts close the connection and remove it from the table. Keys whose
 * connection survives go back on the list for a later pass, so the connections are served in turn.
 * Two static tables are shared by every reader instance: one maps sent packet ids to push sessions
 * and one maps device ids to push flow control handlers.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import net.rim.protocol.iplayer.exception.ProxyException;
import net.rim.ippp.lowerlayer.LowerLayerIOException;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.ippp.server.core.proxy.lowerlayer.flowcontrol.FlowControlManager;
import net.rim.ippp.a.b.g.m.push.PushError;
import net.rim.ippp.a.b.g.m.push.PushException;
import net.rim.ippp.a.b.g.m.push.PushFlowControl;
import net.rim.ippp.a.b.g.m.protocol.packets.ConnectionRequestPacket;
import net.rim.ippp.a.b.g.m.protocol.packets.DisconnectOrderPacket;
import net.rim.ippp.a.b.g.m.protocol.packets.NotifyRequestPacket;
import net.rim.ippp.push2.DeviceConnection;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.ippp.push2.PushSession;
import net.rim.ippp.connection.errors.ProtocolErrorInfo;
import net.rim.ippp.connection.ErrorSender;
import net.rim.ippp.util.IdGenerator;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.streaming.VectorPipedInputStream;

public class ConnectionsInputStreamReader extends Thread
{

	//==========================================================
	// Attributes
	//==========================================================
	private static int maxBufferSize = 29*1024;
	/**
	 * Configured buffer sizes outside the range from minBufferSize to maxBufferSize (2048 to 29696
	 * bytes) are replaced by one of these defaults rather than used.
	 */
	private static int minBufferSize = 2*1024;
	private static int defaultBufferSize = 8*1024;
	//These will contain the datagram and CPP buffer sizes from
	//the configured properties
	private static int datagramBufferSize = defaultBufferSize;
	/**
	 * Size used for connections that report a single ack buffer; it falls back to minBufferSize
	 * rather than to defaultBufferSize when out of range.
	 */
	private static int singlePacketBufferSize = minBufferSize;
	private static int cppBufferSize = defaultBufferSize;
	/**
	 * Shared outgoing packet queue; only loadSettings assigns it, so every processor enqueues
	 * through whatever loadSettings fetched from the registry.
	 */
	private FlowControlManager packetQueue;
	/**
	 * Idle limit in milliseconds for datagram connections; the property is read in minutes and
	 * multiplied by 60000.
	 */
	private long connectionTimeout;
	/**
	 * Milliseconds added to the current time to form an absolute deadline for push sessions that
	 * have no flow control timeout of their own.
	 */
	private long flowControlTimeout;
	/**
	 * Pause in milliseconds between passes of the run loop.
	 */
	private long readerDelay;
	/**
	 * When true, processPushConnection gates each single-device push through a per-device
	 * PushFlowControl handler; multi-device pushes never use it.
	 */
	private boolean pushFlowControlActive = false;
	
	/**
	 * Device identification string to PushFlowControl, filled lazily by processPushConnection;
	 * this class adds entries but never removes them, so one handler per device lives for the life
	 * of the class.
	 */
	private static Hashtable pushHandlers = new Hashtable();
	/**
	 * Filled by registerConnectionTag for every push packet enqueued and drained by
	 * unregisterConnectionTag; Hashtable methods are synchronized, so several reader threads can
	 * share it.
	 */
	private static Hashtable connectionsByTag = new Hashtable(); // key is Integer tag, value is PushSession


	/**
	 * The constructors only forward to Thread; none of them loads settings, so loadSettings has to
	 * run before the thread starts processing.
	 */
	public ConnectionsInputStreamReader()
	{
	}

	public ConnectionsInputStreamReader( Runnable runnable )
	{
		super( runnable );
	}

	public ConnectionsInputStreamReader( Runnable runnable , String name )
	{
		super( runnable, name );
	}

	public ConnectionsInputStreamReader( String name )
	{
		super( name );
	}

	public ConnectionsInputStreamReader( ThreadGroup group ) throws ProxyException
	{
	}

	public ConnectionsInputStreamReader( ThreadGroup group , Runnable runnable )
	{
		super( group, runnable );
	}

	public ConnectionsInputStreamReader( ThreadGroup group , Runnable runnable , String name )
	{
		super( group, runnable, name );
	}

	public ConnectionsInputStreamReader( ThreadGroup group , String name )
	{
		super( group, name );
	}


	//==========================================================
	// Operations
	//==========================================================
	
	/**
	 * Gets either defaultBufferSize, or the datagram CPP buffer size
	 * from the configured properties, if it's legal.
	 * @return the buffer size to use
	 */
	private int getFallbackBufferSize() {
		// Example: IPPP.DatagramCPP.Maxsize set to 40 gives 40960 bytes, which is above 29696, so
		// 8192 is returned; a value of 4 gives 4096 and is used as is.
		if ((cppBufferSize <= maxBufferSize)&&(cppBufferSize >= minBufferSize)) {
			return cppBufferSize;
			
		} else {
			// something's wrong with the configured value
			return defaultBufferSize;
		}
	}
	
	/**
	 * Returns the buffer size for a device; falls back to getFallbackBufferSize()
	 * if no device profile is stored for it.
	 * 
	 * @param applicationId
	 * @param limitedBufferSize
	 * @return the buffer size to use
	 */
	public int getBufferSize( String applicationId, boolean limitedBufferSize )
	{
		// Each of the three lookups (storage, DeviceProfile record, its data) must succeed before
		// the configured sizes are used; any null along the way yields the CPP fallback size.
		DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor( applicationId );
		if (deviceStorage == null) {
			return getFallbackBufferSize();
		}
		
		DeviceStorageRecord record = deviceStorage.get( "DeviceProfile" );

		if ( record == null )
		{
			return getFallbackBufferSize();
		}

		// The profile data is only tested for null; its content does not influence which size is
		// chosen.
		String deviceType = ( String ) ( record.getData() );

		if ( deviceType == null )
		{
			return getFallbackBufferSize();
		}
		else
		{
			// Example: IPPP.Datagram.Maxsize.1Packet set to 1 gives 1024 bytes, below the 2048
			// minimum, so 2048 is returned; in the unlimited branch an out-of-range datagram size
			// yields 8192 instead.
			if (limitedBufferSize) {
				if ((singlePacketBufferSize <= maxBufferSize)&&(singlePacketBufferSize >= minBufferSize)) {
					return singlePacketBufferSize;
				} else return minBufferSize;
				
			} else {
				if ((datagramBufferSize <= maxBufferSize)&&(datagramBufferSize >= minBufferSize)) {
					return datagramBufferSize;
				} else return defaultBufferSize;
			}
		}
	}

	public void loadSettings()
	{
		try
		{
			// The default "2" yields 2 × 1000 × 60 = 120000 ms; a non-numeric value throws and
			// drops into the catch below.
			connectionTimeout = Long.parseLong( LowerLayerRegistry.getProperties().getProperty( "IPPP.connection.timeout" , "2" ) ) * 1000 * 60; // minutes
			// Unlike the connection timeout, this property is already in milliseconds; the default
			// 600000 is ten minutes.
			flowControlTimeout = Long.parseLong( LowerLayerRegistry.getProperties().getProperty( "IPPP.queue.flowcontrol.timeout" , "600000" ) ); // default: 10 minutes
			
			String singlePacket_max_size = LowerLayerRegistry.getProperties().getProperty( "IPPP.Datagram.Maxsize.1Packet" , String.valueOf(2)); // kb
			String datagram_max_size = LowerLayerRegistry.getProperties().getProperty( "IPPP.Datagram.Maxsize" , String.valueOf(8)); // kb	
			String datagram_cpp_buffer_size = LowerLayerRegistry.getProperties().getProperty( "IPPP.DatagramCPP.Maxsize", String.valueOf(8)); // kb
			// Fetched before any numbers are parsed, so a bad number further down still leaves the
			// queue set.
			packetQueue = LowerLayerRegistry.getFlowControlManager();

			//Convert the strings retrieved from the properties to integers
			//and convert them into an equivalent value of bytes.
			//Example: "IPPP.Datagram.Maxsize = 10" means 10240 bytes.
			datagramBufferSize = Integer.parseInt(datagram_max_size) * 1024;
			// Kilobyte values become bytes here; the range checks happen later, when getBufferSize
			// and getFallbackBufferSize read them.
			cppBufferSize = Integer.parseInt(datagram_cpp_buffer_size) * 1024;
			singlePacketBufferSize = Integer.parseInt(singlePacket_max_size) * 1024;
			
		

			// Read as milliseconds by Thread.sleep in run; the default is 5 ms.
			readerDelay = Long.parseLong( LowerLayerRegistry.getProperties().getProperty( "IPPP.inputstreamsreader.delay", "5" ) );

			pushFlowControlActive = Boolean.valueOf(
				LowerLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false")
			).booleanValue();
		}
		catch ( Throwable t )
		{
			// Any failure resets the timeouts, buffer sizes and delay to their defaults;
			// pushFlowControlActive and packetQueue keep whatever was set before the failing step.
			LogHelper.logStackTraceOfThrowable(1, t);
			cppBufferSize = defaultBufferSize;
			singlePacketBufferSize = minBufferSize;
			datagramBufferSize = defaultBufferSize;
			flowControlTimeout = 1000 * 60 * 10;
			connectionTimeout = 1000 * 60  * 2;
			readerDelay = 5;
		}
	}
	/**
	 * Handles one pass for a plain device connection: reads at most one chunk, wraps it in a data
	 * or disconnect packet and enqueues it. Returns true once the connection has been closed and
	 * removed from the registry table, which tells run to drop its key.
	 */
	private boolean processDatagramConnection( DeviceConnection connection )
	{
		boolean removeConnection = false;
		InputStream in = null;
		try
		{
			in = connection.getInputStream();
			String deviceIdentificationString = connection.getDevice().getIdentificationString();
			boolean active = connection.isActive();
			// Identity, priority and activity are captured before reading so the catch blocks can
			// still address packets and errors to this connection.
			int connectionId = connection.getConnectionId();
			byte[] data = null;
			int sequenceNumber = 0;
			boolean priority = connection.getDevice().hasPriority();
			IPLayerPacket packet = null;
			try
			{
				// On a stream that is already closed and empty, this first probe throws
				// EOFException, which is handled by the outer catch as a plain disconnect.
				int available = in.available();
				if ( available != 0 )
				{
					boolean singleAckBufferFlag = connection.isSingleAckBuffer();
					// Connections that report a single ack buffer get the smaller single-packet
					// size; the others get the datagram size.
					int bufferSizeSinglePacket = getBufferSize( deviceIdentificationString, singleAckBufferFlag );
					// Example: 20000 bytes available with an 8192-byte buffer sends 8192 bytes
					// now; the remaining 11808 stay in the stream for later passes.
					int packetLength = available > bufferSizeSinglePacket ? bufferSizeSinglePacket : available;
					// getMaxBufferSize is the connection's remaining byte budget; if more bytes
					// are waiting than the budget allows, the IOException below sends an error and
					// removes the connection.
					if ( connection.getMaxBufferSize() < available )
					{
						StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
						throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
					}
					if ( connection.getMaxBufferSize() <= 0 )
					{
						StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
						throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
					}
					data = new byte[ packetLength ];
					in.read( data, 0, data.length );
					connection.updateLastActivityTime();
					// Budget shrinks by what was taken: with a budget of 10000 and an 8192-byte
					// read, 1808 bytes remain, so a later pass with 1809 bytes waiting fails the
					// check above.
					int maxBufferLength = connection.getMaxBufferSize() - data.length;
					connection.setMaxBufferSize(maxBufferLength);
					// An inactive connection still has its chunk read, but no packet is built; the
					// bytes are dropped and the connection is removed.
					if ( active )
					{
						sequenceNumber = connection.nextSequenceNumber();
						// Only when this chunk emptied the stream is a second probe made; if the
						// stream has ended, the last chunk travels as a DisconnectOrderPacket
						// carrying the data and the connection is removed.
						if ( available == data.length )
						{
							try
							{
								// throws EOFException once the stream is closed and drained
								in.available();
								packet = new IPLayerData();
							}
							catch ( EOFException eof )
							{
								packet = new DisconnectOrderPacket();
								removeConnection = true;
							}
						}
						else
						{
							packet = new IPLayerData();
						}
					}
					else
					{
						removeConnection = true;
					}
					if ( packet != null )
					{
						packet.setID( IdGenerator.nextId() );
						packet.setDeviceIdentificationString( deviceIdentificationString );
						packet.setConnectionId( connectionId );
						packet.setSequenceNumber( sequenceNumber );
						packet.setData( data );
						packet.setPriority( priority );
						packet.setLowerLayerId(connection.getLowerLayerId());
						// addDelay accumulates the bytes sent; the total is logged in kilobytes
						// when the connection is removed.
						packetQueue.enqueue( packet );
						connection.addDelay( data.length );
						StatisticsLogger.increment("DeviceConnectionPacketCount");
					}
				}
				else
				{
					// With no data waiting, the connection is timed out once it has been idle for
					// connectionTimeout, 120000 ms by default.
					if ( System.currentTimeMillis() - connection.getLastActivityTime() >= connectionTimeout )
					{
						// The activity time is reset before the throw, and the IOException is
						// handled by the catch below, which sends a timeout error if the
						// connection is active.
						connection.updateLastActivityTime();
						StatisticsLogger.increment("ConnectionTimeout");
						throw new IOException(LogHelper.getResource("CONNECTION_TIMED_OUT"));
					}
				}
			}
			catch ( EOFException eof )
			{
				// Reached when the stream had already ended with nothing to read; an active
				// connection gets a data-less DisconnectOrderPacket with the next sequence number.
				removeConnection = true;
				if ( active )
				{
					packet = new DisconnectOrderPacket();
					packet.setID( IdGenerator.nextId() );
					packet.setDeviceIdentificationString( deviceIdentificationString );
					packet.setConnectionId( connectionId );
					packet.setSequenceNumber( connection.nextSequenceNumber() );
					packet.setLowerLayerId(connection.getLowerLayerId());
					packetQueue.enqueue( packet );
                    StatisticsLogger.increment("DeviceConnectionPacketCount");
					packet = null;
				}
			}
			catch ( IOException ioe )
			{
				removeConnection = true;
				// The connection state, cut down to a byte, travels with the error.
				byte errorCode = ( byte ) connection.getState();
				StatisticsLogger.increment("DeviceConnectionPacketCount");
				if ( active )
				{
					ErrorSender errorSender = new ErrorSender( deviceIdentificationString, connectionId, connection.getLowerLayerId() );
					String msg = ioe.getMessage();
					// For ProtocolErrorInfo errors, removal follows isPermanent, so a transient
					// protocol error keeps the connection; any other IOException is sent as code
					// 255 and always removes it.
					if ( ioe instanceof ProtocolErrorInfo )
					{
						ProtocolErrorInfo pe = ( ProtocolErrorInfo ) ioe;
						errorSender.sendError( pe.getExceptionCode(), msg, errorCode );
						// The sequence counter is advanced after each error is sent, in both
						// branches.
						sequenceNumber = connection.nextSequenceNumber();
						removeConnection = pe.isPermanent();
					}
					else
					{
						errorSender.sendError( 255, msg, errorCode );
						sequenceNumber = connection.nextSequenceNumber();
					}
					errorSender = null;
					packet = null;
				}
			}
			catch ( Throwable t )
			{
				removeConnection = true;
				LogHelper.logStackTraceOfThrowable(4, t);
			}
			finally
			{
				// Closing runs whenever removal was decided, including after unexpected
				// Throwables; the key then leaves run's rotation because this method returns true.
				if ( removeConnection )
				{
					StatisticsLogger.logValue("DeviceConnectionContentSize", new Double(connection.getAccumulatedDelay()/1024));
					if ( in != null )
					{
						in.close();
					}
					connection.close();
					LowerLayerRegistry.getConnectionsOrCreate().remove( connection.getConnectionKey() );
				}
			}
		}
		catch ( IOException ioe )
		{
			// IOExceptions from getting or closing the stream end up here and are only logged; the
			// return value still reports whether removal was decided.
			LogHelper.logStackTraceOfThrowable(4, ioe);
		}
		return removeConnection;
	}
	/**
	 * return false if the PushSession entry in the connections queue cannot be freed up
	 * @param pushSession
	 * @return true if the connection was removed
	 */
	private boolean processPushConnection( PushSession pushSession )
	{
		// Handles one pass for a single-device push session. It applies per-device flow control,
		// the session deadlines and the finish and error states, then sends a connection request,
		// data or disconnect packet. Any failure is stored on the session through setException.
		// Returns false when the session must stay queued, true when it was closed and removed.
		int connectionId = pushSession.getConnectionId();
		boolean removeConnection = false;
		boolean self_forced_eof = false;
		InputStream in = null;
		Throwable stashedException = null;
		try
		{
			in = pushSession.getInputStream();
			String deviceIdentificationString = pushSession.getDevice().getIdentificationString();
			byte[] data = null;
			int sequenceNumber = 0;
			IPLayerPacket packet;

			PushFlowControl pushHandler = null;
			// All sessions for the same device share one handler, so while one session holds it,
			// the others return false here without touching their streams and are retried on later
			// passes.
			if (pushFlowControlActive) {
				pushHandler = (PushFlowControl) pushHandlers.get(deviceIdentificationString);
				if (pushHandler == null) {
					pushHandler = new PushFlowControl(pushSession);
					pushHandlers.put(deviceIdentificationString, pushHandler);
				}
			}

			// A session whose device has timed out is removed without reading; the finally block
			// below does the cleanup.
			if (pushSession.isDeviceTimedOut()) {
				// device timed out sending the last packet; no point in
				// trying to process it
				removeConnection = true;
			} else if ((pushHandler != null)&&(!pushHandler.canSend(pushSession)))
			{
				// This return bypasses the inner try, so nothing is closed and run puts the key
				// back on the list.
				return false;
			}
			try
			{
				if ( ! removeConnection )
				{
					// While the state is 0, the first pass stamps a default deadline of now plus
					// flowControlTimeout; a later pass that finds the session still in state 0
					// after that deadline ends it with PushError.
					if ( pushSession.getState() == 0 )
					{
						if (pushSession.getFlowControlTimeout() == 0) {
							// no timeout has been set:
							pushSession.setDefaultFlowControlTimeout(true); // set default
							pushSession.setFlowControlTimeout(System.currentTimeMillis() + flowControlTimeout);
						} else if (pushSession.getFlowControlTimeout() <= System.currentTimeMillis()) {
							// flow control timed out
							LogHelper.log(4, LogHelper.getResource("PUSH_EXPIRED") + ": " + connectionId);
							throw new PushError(LogHelper.getResource("PUSH_EXPIRED"));
						}
					}
					// A finished session is always removed: an abort status from the device is
					// stored on the session as a PushException, otherwise the session is
					// acknowledged.
					if ( pushSession.isFinished() )
					{
						removeConnection = true;
						String statusCode = pushSession.getAbortStatusCode();
						if (statusCode != null) {
							LogHelper.log(5, "connection " + pushSession.getConnectionId() + " aborted by device with code " + statusCode);
							stashedException = new PushException(LogHelper.getResource("PUSH_ABORTED_BY_DEVICE"), statusCode);
						} else {
							// acknowledge
							LogHelper.log(5, "connection " + pushSession.getConnectionId() + " acknowledged");
							pushSession.acknowledge();
						}
					}
					else if ( pushSession.getPacketError() != null )
					{
						removeConnection = true;
						stashedException = new Exception(LogHelper.getResource("PUSH_PACKET_ERROR") + pushSession.getPacketError());
					}
					else
					{
						// A flow-control timeout counts as an expiry only when expiry is enabled
						// and the absolute deadline has passed; otherwise it is reported as a
						// connection timeout.
						if ( pushSession.isFlowControlTimedOut() )
						{
							long currentTime = System.currentTimeMillis();
							if ( !pushSession.isExpiryDisabled() && currentTime > pushSession.getFlowControlTimeout() )
							{
								// this is a timeout
								LogHelper.log(4, LogHelper.getResource("PUSH_EXPIRED") + ": " + connectionId);
								throw new PushError(LogHelper.getResource("PUSH_EXPIRED"));
							}
							else 
							{
								StatisticsLogger.increment("ConnectionTimeout");
								LogHelper.log(4, LogHelper.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
								throw new LowerLayerIOException(LogHelper.getResource("CONNECTION_TIMED_OUT"));
							}
						}
						else if (!pushSession.isFlowControlled()) // if not flow controlled, read from stream
						{
							int available = in.available();
							if ( available != 0 ) // data is available
							{
								// Push sessions always use the non-limited datagram size, whatever
								// the connection's ack buffer setting.
								int bufferSizeSinglePacket = getBufferSize( deviceIdentificationString, false );
								int packetLength = available > bufferSizeSinglePacket ? bufferSizeSinglePacket : available;
								// Same byte budget rule as for datagram connections: failing it
								// throws, sends an error if the state allows and removes the
								// session.
								if ( pushSession.getMaxBufferSize() < available )
								{
									StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
									throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
								}
								if ( pushSession.getMaxBufferSize() <= 0 )
								{
									StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
									throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
								}
								data = new byte[ packetLength ];
								in.read( data, 0, data.length );
								pushSession.setMaxBufferSize( pushSession.getMaxBufferSize() - data.length );
								packet = null;
								sequenceNumber = pushSession.nextSequenceNumber();

								// Sequence number 0 marks the opening packet, which carries the
								// channel, protocol and absolute deadline; the deadline turned
								// into milliseconds and the start time computed by the packet are
								// written back onto the session.
								if ( sequenceNumber == 0 ) // first packet
								{
									if ( available != data.length )
									{
										packet = new ConnectionRequestPacket();
									}
									else
									{
										try
										{
											// throws EOFException once the stream is closed and drained
											in.available();
											packet = new ConnectionRequestPacket();
										}
										catch ( EOFException eof )
										{
											// The whole content fit in the first chunk and the
											// stream has ended; without ack support the content
											// goes as a NotifyRequestPacket, with acks as a normal
											// request flagged through self_forced_eof.
											self_forced_eof = true;
											if (!pushSession.supportsAcks()) {
												packet = new NotifyRequestPacket();
											} else {
												packet = new ConnectionRequestPacket();
											}
										}
									}
									ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
									connectionRequestPacket.setChannel(pushSession.getChannel());
									connectionRequestPacket.setProtocol(pushSession.getProtocol());
									connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
									pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
									pushSession.setStartTime(connectionRequestPacket.getStartTime());
								}
								else // data
								{
									if ( available == data.length )
									{
										try
										{
											// throws EOFException once the stream is closed and drained
											in.available();
											packet = new IPLayerData();
										}
										catch ( EOFException eof )
										{
											self_forced_eof = true;
											if (!pushSession.supportsAcks()) {
												packet = new DisconnectOrderPacket();
											} else {
												packet = new IPLayerData();
											}
										}
									}
									else
									{
										packet = new IPLayerData();
									}
									// Data packets carry the session's data deadline, while
									// opening packets carry the overall flow-control deadline.
									packet.setAbsoluteFlowControlTimeout(pushSession.getDataFlowControlTimeout(), false);
								}
								// common to all
								packet.setID( IdGenerator.nextId() );
								packet.setDeviceIdentificationString( deviceIdentificationString );
								packet.setConnectionId( connectionId );
								packet.setSequenceNumber( sequenceNumber );
								packet.setData( data );
								// The flow control handler is told about the packet before the
								// session marks it sent and before it is queued.
								if (pushHandler != null) {
									pushHandler.onPacketSent(packet);
								}
								pushSession.markPacketSent(deviceIdentificationString, self_forced_eof);
								// Registering the packet id lets unregisterConnectionTag find this
								// session later from that id alone.
								registerConnectionTag(new Integer(packet.getID()), pushSession);
								packet.setUsePushBack( pushSession.isUsePushBack() );
								packet.setLowerLayerId(pushSession.getLowerLayerId(deviceIdentificationString));
								packetQueue.enqueue( packet );
								pushSession.addDelay( data.length ); // increment byte count
								StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
							}
							else if ( pushSession.getState() == 0 )
							{
								// no data yet: send a first packet without data
								sequenceNumber = pushSession.nextSequenceNumber();
								packet = new ConnectionRequestPacket();
								ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
								connectionRequestPacket.setChannel(pushSession.getChannel());
								connectionRequestPacket.setProtocol(pushSession.getProtocol());
								packet.setID( IdGenerator.nextId() );
								packet.setDeviceIdentificationString( deviceIdentificationString );
								packet.setConnectionId( connectionId );
								packet.setSequenceNumber( sequenceNumber );
								packet.setData( data ); // will be null
								connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
								pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
								pushSession.setStartTime(connectionRequestPacket.getStartTime());
								if (pushHandler != null) {
									pushHandler.onPacketSent(packet);
								}
								pushSession.markPacketSent(deviceIdentificationString, self_forced_eof);
								registerConnectionTag(new Integer(packet.getID()), pushSession);
								packet.setUsePushBack( pushSession.isUsePushBack() );
								packet.setLowerLayerId(pushSession.getLowerLayerId(deviceIdentificationString));
								packetQueue.enqueue( packet );
								StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
							}
						}
					}
				}
			}
			catch ( EOFException eof )
			{
				// Reached when the first available probe found the stream ended and empty; a
				// data-less closing packet is built, and its type follows the same ack rules as
				// above.
				self_forced_eof = true;
				sequenceNumber = pushSession.nextSequenceNumber();
				if ( sequenceNumber == 0 ) // first packet
				{
					if (!pushSession.supportsAcks()) {
						packet = new NotifyRequestPacket();
					} else {
						packet = new ConnectionRequestPacket();
					}
					ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
					connectionRequestPacket.setChannel(pushSession.getChannel());
					connectionRequestPacket.setProtocol(pushSession.getProtocol());
					connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
					pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
					pushSession.setStartTime(connectionRequestPacket.getStartTime());
				}
				else // data
				{
					if (!pushSession.supportsAcks()) {
						// data packet, disconnect after
						packet = new DisconnectOrderPacket(); 
					} else {
						packet = new IPLayerData();
					}
					packet.setAbsoluteFlowControlTimeout(pushSession.getDataFlowControlTimeout(), false);
				}
				// common to all
				packet.setID( IdGenerator.nextId() );
				packet.setDeviceIdentificationString( deviceIdentificationString );
				packet.setConnectionId( connectionId );
				packet.setSequenceNumber( sequenceNumber );
				if (pushHandler != null) {
					pushHandler.onPacketSent(packet);
				}
				pushSession.markPacketSent(deviceIdentificationString, self_forced_eof);
				registerConnectionTag(new Integer(packet.getID()), pushSession);
				packet.setUsePushBack( pushSession.isUsePushBack() );
				packet.setLowerLayerId(pushSession.getLowerLayerId(deviceIdentificationString));
				packetQueue.enqueue( packet );
				StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
				packet = null;
			}
			catch ( IOException ioe )
			{
				stashedException = ioe;
				removeConnection = true;
				// An error packet is sent only when the state, cut down to a byte, is positive;
				// example: in state 0 nothing is sent to the device, but the session is still
				// removed.
				byte errorCode = ( byte ) pushSession.getState();
				if ( errorCode > 0 )
				{
					ErrorSender errorSender = new ErrorSender( deviceIdentificationString, connectionId, pushSession.getLowerLayerId(deviceIdentificationString) );
					String msg = ioe.getMessage();
					if ( ioe instanceof ProtocolErrorInfo )
					{
						ProtocolErrorInfo pe = ( ProtocolErrorInfo ) ioe;
						errorSender.sendError( pe.getExceptionCode(), msg, errorCode );
						sequenceNumber = pushSession.nextSequenceNumber();
						// A transient protocol error clears the stored exception and keeps the
						// session queued for another pass.
						if (!pe.isPermanent()) {
							removeConnection = false;
							stashedException = null;
						}
					}
					else
					{
						errorSender.sendError( 255, msg, errorCode );
						sequenceNumber = pushSession.nextSequenceNumber();
					}
					errorSender = null;
					packet = null;
				}
			}
			catch ( Throwable t )
			{
				stashedException = t;
				LogHelper.logStackTraceOfThrowable(1, t);
				removeConnection = true;
			}
			finally
			{
				// The stored exception is handed to the session before close, so whatever waits on
				// the session can see why it ended.
				if (stashedException != null) {
					pushSession.setException(stashedException);
				}
				if ( removeConnection )
				{
					if (pushHandler != null) {
						// Releasing only when this session is the handler's active one lets
						// another session for the same device pass canSend on a later pass.
						if (connectionId == pushHandler.getActiveConnectionId()) {
							// make it easy for another session waiting for flow control
							pushHandler.release();
						}
					}
					StatisticsLogger.logValue("PushConnectionContentSize", new Double(pushSession.getAccumulatedDelay()/1024));
					if ( in != null )
					{
						in.close();
					}
					pushSession.close();
					LowerLayerRegistry.getConnectionsOrCreate().remove( pushSession.getConnectionKey() );
					LogHelper.log(4, LogHelper.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
				}
			}
		}
		catch ( IOException ioe )
		{
			// Failures while getting or closing the stream are only logged; the result still
			// reflects the removal decision.
			LogHelper.logStackTraceOfThrowable(1, ioe);
		}
		return removeConnection;
	}
	
	/**
	 * return false if the PushSession entry in the connections queue cannot be freed up.
	 * Sends the same packet to every device of pushSession.getDeviceIds(); the copies
	 * differ only in id and device id.
	 * @param pushSession
	 * @return true if the connection was removed
	 */
	private boolean processMultiPushConnection( PushSession pushSession )
	{
		// Multi-device variant of processPushConnection: one chunk is read per pass and the same
		// packet content is enqueued once for each id from getDeviceIds. It has no per-device flow
		// control handler and no abort or packet-error checks; a finished session is simply
		// removed. Returns true when the session was closed and removed.
		int connectionId = pushSession.getConnectionId();
		boolean removeConnection = false;
		boolean self_forced_eof = false;
		InputStream in = null;
		Throwable stashedException = null;
		try
		{
			in = pushSession.getInputStream();
			byte[] data = null;
			int sequenceNumber = 0;
			IPLayerPacket packet;
			// Device ids are fetched once per pass; every packet and error below is repeated for
			// each of them.
			String[] dids = pushSession.getDeviceIds();

			try
			{
				// Device timeout is folded straight into the removal flag instead of being checked
				// separately.
				removeConnection = pushSession.isDeviceTimedOut();
				if ( ! removeConnection )
				{
					if (pushSession.getState() == 0) {
						if (pushSession.getFlowControlTimeout() == 0) {
							// no timeout has been set:
							pushSession.setDefaultFlowControlTimeout(true); // set default
							pushSession.setFlowControlTimeout(System.currentTimeMillis() + flowControlTimeout);
						} else if (pushSession.getFlowControlTimeout() <= System.currentTimeMillis()) {
							// flow control timed out
							LogHelper.log(4, LogHelper.getResource("PUSH_EXPIRED") + ": " + connectionId);
							throw new PushError(LogHelper.getResource("PUSH_EXPIRED"));
						}
					}
					
					if ( pushSession.isFinished() )
					{
						removeConnection = true;
					}
					else
					{
						if ( pushSession.isFlowControlTimedOut() )
						{
							long currentTime = System.currentTimeMillis();
							if ( !pushSession.isExpiryDisabled() && currentTime > pushSession.getFlowControlTimeout() )
							{
								// this is a timeout
								LogHelper.log(4, LogHelper.getResource("PUSH_EXPIRED") + ": " + connectionId);
								throw new PushError(LogHelper.getResource("PUSH_EXPIRED"));
							}
							else
							{
								StatisticsLogger.increment("ConnectionTimeout");
								LogHelper.log(4, LogHelper.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
								throw new LowerLayerIOException(LogHelper.getResource("CONNECTION_TIMED_OUT"));
							}
						}
						else if (!pushSession.isFlowControlled()) // not flow controlled
						{
							int available = in.available();
							if ( available != 0 ) // data at hand
							{
								// the CPP datagram buffer size is used for multi-device pushes
								int bufferSizeSinglePacket = getFallbackBufferSize();
								int packetLength = available > bufferSizeSinglePacket ? bufferSizeSinglePacket : available;
								// The byte budget is charged once per chunk, not once per device.
								if ( pushSession.getMaxBufferSize() < available )
								{
									StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
									throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
								}
								if ( pushSession.getMaxBufferSize() <= 0 )
								{
									StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
									throw new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
								}
								data = new byte[ packetLength ];
								in.read( data, 0, data.length );
								pushSession.setMaxBufferSize( pushSession.getMaxBufferSize() - data.length );
								packet = null;
								sequenceNumber = pushSession.nextSequenceNumber();
								// One sequence number covers all copies of a chunk, so every
								// device sees the same numbering.
								if ( sequenceNumber == 0 ) // first packet
								{
									if ( available != data.length )
									{
										packet = new ConnectionRequestPacket();
									}
									else
									{
										try
										{
											// throws EOFException once the stream is closed and drained
											in.available();
											packet = new ConnectionRequestPacket();
										}
										catch ( EOFException eof )
										{
											self_forced_eof = true;
											if (!pushSession.supportsAcks()) {
												packet = new NotifyRequestPacket();
											} else {
												packet = new ConnectionRequestPacket();
											}
										}
									}
									ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
									connectionRequestPacket.setChannel(pushSession.getChannel());
									connectionRequestPacket.setProtocol(pushSession.getProtocol());
									connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
									pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
									pushSession.setStartTime(connectionRequestPacket.getStartTime());
								}
								else // data
								{
									if ( available == data.length )
									{
										try
										{
											// throws EOFException once the stream is closed and drained
											in.available();
											packet = new IPLayerData();
										}
										catch ( EOFException eof )
										{
											self_forced_eof = true;
											if (!pushSession.supportsAcks()) {
												packet = new DisconnectOrderPacket(); 
											} else {
												packet = new IPLayerData();
											}
										}
									}
									else
									{
										packet = new IPLayerData();
									}
									packet.setAbsoluteFlowControlTimeout(pushSession.getDataFlowControlTimeout(), false);
								}
								// common to all
		                        packet.setConnectionId( connectionId );
		                        packet.setSequenceNumber( sequenceNumber );
		                        packet.setData( data );
								packet.setUsePushBack( pushSession.isUsePushBack() );

								// send a copy to each device
		                        for (int i = 0; i < dids.length; i++) {
									packet.setID( IdGenerator.nextId() ); // must give each sub packet its own unique id
		                            packet.setDeviceIdentificationString( dids[i] );
									Integer tag = new Integer(packet.getID());
									registerConnectionTag(tag, pushSession);
									// The tag to device mapping lets the session tell which device
									// a later reference to a given packet id concerns.
									pushSession.mapTagToDevice(tag, dids[i]);
									pushSession.markPacketSent(dids[i], self_forced_eof);
									packet.setLowerLayerId(pushSession.getLowerLayerId(dids[i]));
		                            packetQueue.enqueue( packet );
		                            StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
		                            packet = IPLayerPacketFactory.create(packet);
		                        }

		                        // Byte count grows by the chunk size once, not once per device.
		                        pushSession.addDelay( data.length ); // increment byte count
							}
							else if ( pushSession.getState() == 0 )
							{
								// no data yet: send a first packet without data
		                        sequenceNumber = pushSession.nextSequenceNumber();
								// Same null-data opening request as the single-device path, copied
								// to every device.
								packet = new ConnectionRequestPacket();
								ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
								connectionRequestPacket.setChannel(pushSession.getChannel());
								connectionRequestPacket.setProtocol(pushSession.getProtocol());

								packet.setConnectionId( connectionId );
								packet.setSequenceNumber( sequenceNumber );
								packet.setData( data ); // will be null
								connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
								pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
								pushSession.setStartTime(connectionRequestPacket.getStartTime());
								packet.setUsePushBack( pushSession.isUsePushBack() );
			                    for (int i = 0; i < dids.length; i++) {
			    	                packet.setID( IdGenerator.nextId() ); // must give each sub packet its own unique id
			    	                packet.setDeviceIdentificationString( dids[i] );
			    					Integer tag = new Integer(packet.getID());
			    					registerConnectionTag(tag, pushSession);
			    					pushSession.mapTagToDevice(tag, dids[i]);
			    					pushSession.markPacketSent(dids[i], self_forced_eof);
			    					packet.setLowerLayerId(pushSession.getLowerLayerId(dids[i]));
                    				packetQueue.enqueue( packet );
                    				StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
                    				packet = (ConnectionRequestPacket) IPLayerPacketFactory.create(packet);
                    			}
							}
						}
					}
				}
			}
			catch ( EOFException eof )
			{
				// The stream ended with nothing left; one closing packet, of the type chosen by
				// the ack rules, is built and copied to each device.
				self_forced_eof = true;

                sequenceNumber = pushSession.nextSequenceNumber();
				if ( sequenceNumber == 0 ) // first packet
				{
					if (!pushSession.supportsAcks()) {
						packet = new NotifyRequestPacket();
					} else {
						packet = new ConnectionRequestPacket();
					}
					ConnectionRequestPacket connectionRequestPacket = ( ConnectionRequestPacket ) packet;
					connectionRequestPacket.setChannel(pushSession.getChannel());
					connectionRequestPacket.setProtocol(pushSession.getProtocol());
					connectionRequestPacket.setAbsoluteFlowControlTimeout(pushSession.getFlowControlTimeout(), true);
					pushSession.setFlowControlTimeoutMillis(connectionRequestPacket.getFlowControlTimeoutMillis());
					pushSession.setStartTime(connectionRequestPacket.getStartTime());
				}
				else // data
				{
					if (!pushSession.supportsAcks()) {
	                	// data packet, disconnect after
						packet = new DisconnectOrderPacket(); 
					} else {
						packet = new IPLayerData();
					}
					packet.setAbsoluteFlowControlTimeout(pushSession.getDataFlowControlTimeout(), false);
				}
                packet.setConnectionId( connectionId );
                packet.setSequenceNumber( sequenceNumber );
				packet.setUsePushBack( pushSession.isUsePushBack() );
                for (int i = 0; i < dids.length; i++) {
	                packet.setID( IdGenerator.nextId() ); // must give each sub packet its own unique id
	                packet.setDeviceIdentificationString( dids[i] );
					Integer tag = new Integer(packet.getID());
					registerConnectionTag(tag, pushSession);
					pushSession.mapTagToDevice(tag, dids[i]);
					pushSession.markPacketSent(dids[i], self_forced_eof);
					packet.setLowerLayerId(pushSession.getLowerLayerId(dids[i]));
    				packetQueue.enqueue( packet );
    				StatisticsLogger.increment("PushConnectionPacketCount"); // ** note inconsistent name between push and non push
    				packet = IPLayerPacketFactory.create(packet);
    			}
				// The loop leaves packet pointing at an unused factory copy; it is dropped here.
				packet = null;
			}
			catch ( IOException ioe )
			{
				stashedException = ioe;
				removeConnection = true;
				byte errorCode = ( byte ) pushSession.getState();
				if ( errorCode > 0 )
				{
					String msg = ioe.getMessage();
                	// send error for each device separately
                	for (int i = 0; i < dids.length; i++) {
                		ErrorSender errorSender = new ErrorSender( dids[i], connectionId, pushSession.getLowerLayerId(dids[i]));
						if ( ioe instanceof ProtocolErrorInfo )
						{
							ProtocolErrorInfo pe = ( ProtocolErrorInfo ) ioe;
							errorSender.sendError( pe.getExceptionCode(), msg, errorCode );
							sequenceNumber = pushSession.nextSequenceNumber();
							// The same exception is checked on every iteration, so a transient
							// protocol error keeps the session, whatever the number of devices.
							if (!pe.isPermanent()) {
								removeConnection = false;
								stashedException = null;
							}
						}
						else
						{
							errorSender.sendError( 255, msg, errorCode );
							sequenceNumber = pushSession.nextSequenceNumber();
						}
						errorSender = null;
                	}
					packet = null;
				}
			}
			catch ( Throwable t )
			{
				stashedException = t;
				LogHelper.logStackTraceOfThrowable(1, t);
				removeConnection = true;
			}
			finally
			{
				if (stashedException != null) {
					pushSession.setException(stashedException);
				}
				if ( removeConnection )
				{
					// Cleanup matches the single-device path, except that there is no flow control
					// handler to release.
					StatisticsLogger.logValue("PushConnectionContentSize", new Double(pushSession.getAccumulatedDelay()/1024));
					if ( in != null )
					{
						in.close();
					}
					pushSession.close();
					LowerLayerRegistry.getConnectionsOrCreate().remove( pushSession.getConnectionKey() );
					LogHelper.log(4, LogHelper.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
				}
			}
		}
		catch ( IOException ioe )
		{
			LogHelper.logStackTraceOfThrowable(1, ioe);
		}
		return removeConnection;
	}
	
	/**
	 * Called for every push packet enqueued; an existing entry under the same id is replaced.
	 */
	public static void registerConnectionTag(Integer tag, PushSession pushSession) {
		connectionsByTag.put(tag, pushSession); 
		LogHelper.log(5, "ConnectionsInputStreamesReader._tagToConnection.size() = " + connectionsByTag.size());
	}

	/**
	 * Returns null for an unknown tag; the size is logged only when an entry was actually removed.
	 */
	public static PushSession unregisterConnectionTag(Object tag) {
		PushSession session = (PushSession) connectionsByTag.remove(tag);
		if (session != null) {
			LogHelper.log(5, "ConnectionsInputStreamesReader._tagToConnection.size() = " + connectionsByTag.size());
		}
		return session;
	}

	/**
	 * Returns null when push flow control is off or no session has yet been processed for that
	 * device.
	 */
	public static PushFlowControl getPushHandler(String did) {
		return (PushFlowControl)pushHandlers.get(did);
	}

	//==========================================================
	// Runnable Operations
	//==========================================================
	@Override
	public void run()
	{
		// Serves connection keys one at a time from the shared pending list; a key whose
		// connection stays in the table is appended again on the next pass, so busy connections
		// take turns with new ones.
		LogHelper.logThreadStatus(4, getName(), ResourceKeys.startedKey );
		Hashtable connections = LowerLayerRegistry.getConnectionsOrCreate();
		List pendingKeys = LowerLayerRegistry.getPendingKeysOrCreate();
		// a key whose connection was not removed is queued again on the next pass
		String key = null;
		// The registry flag is checked only between passes; while the list is empty the thread
		// stays in the wait loop below.
		while ( !LowerLayerRegistry.isFlowControlEnabled() )
		{
			try
			{
				try
				{
					synchronized ( pendingKeys )
					{
						// Putting the previous key at the end of the list before taking the first
						// one is what gives each queued connection its turn.
						if ( key != null )
						{
							pendingKeys.add( key );
						}
						key = null;
						while ( pendingKeys.size() == 0 )
						{
							// The wait wakes at least once a minute but leaves the loop only when
							// a key is present.
							pendingKeys.wait( 1000 * 60 );
						}
						key = ( String ) pendingKeys.remove( 0 );
					}
				}
				catch ( InterruptedException ie )
				{}
				if ( key != null )
				{
					AbstractConnection conn = ( AbstractConnection ) connections.get( (String) key );
					if ( conn != null )
					{
						// Every connection stream is treated as a VectorPipedInputStream and given
						// a short timeout before any processor reads it.
						VectorPipedInputStream input = ( VectorPipedInputStream ) conn.getInputStream();
						input.setTimeOut( 50 );
						// A connection that is not ready keeps its key and is requeued next pass
						// without being read.
						if ( conn.isReady() )
						{
							boolean removeConnection = false;
							
							if (conn instanceof PushSession) {
								PushSession session = (PushSession) conn;
								// Sessions flagged as multi-device or multi-push take the
								// per-device copy path; other push sessions take the single-device
								// path; anything else is treated as a DeviceConnection.
								if (session.isMultiDevice() || session.isMultiPush()) {
									removeConnection = processMultiPushConnection( (PushSession) conn );
								} else {									
									removeConnection = processPushConnection( (PushSession) conn );
								}
							} else {
								removeConnection = processDatagramConnection( (DeviceConnection) conn );
							}
							if ( removeConnection )
							{
								key = null;
							}
						}
					}
					else
					{
						// A key with no connection in the table is dropped rather than requeued.
						key = null;
					}
				}
				try
				{
					// The pause bounds how fast connections are polled; an interrupt during it
					// sets the thread's interrupt flag again.
					Thread.sleep( readerDelay );
				}
				catch ( InterruptedException ie )
				{
					interrupt();
				}
			}
			catch ( Throwable t )
			{
				// Any other failure is logged and the loop continues; a key already taken stays
				// set and is requeued on the next pass.
				LogHelper.logStackTraceOfThrowable(1, t);
			}
		}
		LogHelper.logThreadStatus(4, getName(), ResourceKeys.stoppedKey );
	}

}
