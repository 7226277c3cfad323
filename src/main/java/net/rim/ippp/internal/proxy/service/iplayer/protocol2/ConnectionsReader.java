/*
 * Runs as a polling thread that takes connection keys from a shared list, looks up each
 * connection, and turns the bytes waiting in its input stream into IP-layer packets on the sending
 * queue. run() sends HttpConnection2 objects to readConnection, single-device pushes to
 * readPushConnection, and multi or group pushes to readPushConnectionBatch. Each reader returns
 * true once it has closed the connection and removed it from the shared connections table. A key
 * whose connection is not finished goes back to the tail of the list on the next loop, so
 * connections are served in turn, one chunk per turn. sendingQueue is only assigned in
 * loadSettings, so that call must come before run handles data. Static tables shared by every
 * instance map packet ids to push connections and device ids to flow-control objects.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import net.rim.ippp.proxy.server.util.IdGenerator;
import net.rim.ippp.internal.proxy.service.iplayer.PacketIOException;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.http.RequestException;
import net.rim.ippp.a.b.g.m.queue.SendQueueManager;
import net.rim.ippp.proxy.server.gateway.core.connection.HttpConnection2;
import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.protocol.packets.ConnectionRequest;
import net.rim.ippp.protocol.packets.DisconnectOrder;
import net.rim.ippp.protocol.packets.NotifyRequest;
import net.rim.ippp.push.PushException;
import net.rim.ippp.push.PushFault;
import net.rim.ippp.push.PushFlowControl;
import net.rim.ippp.stream.ErrorSender;
import net.rim.ippp.stream.error.CodedError;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.streaming.VectorPipedInputStream;

public class ConnectionsReader extends Thread {
	/**
	 * Upper bound of the accepted range for every configured size; a configured value above it is
	 * replaced by a fallback when a size is chosen.
	 */
	private static int maxBufferSize;

	/**
	 * Lower bound of the accepted range, and also the fallback used for an out-of-range
	 * single-packet size.
	 */
	private static int minBufferSize;

	/**
	 * Fallback used for out-of-range datagram and CPP sizes.
	 */
	private static int defaultBufferSize;

	/**
	 * Chunk size in bytes for ordinary reads from devices that have a stored profile; loadSettings
	 * sets it from a kilobyte count, so 8 gives 8192.
	 */
	private static int maxDatagramSize;

	/**
	 * Chunk size in bytes for connections that report isSinglePacket(), set from a kilobyte count
	 * like the others.
	 */
	private static int singlePacketSize;

	/**
	 * Chunk size for batch pushes and for devices without a usable profile, range-checked by
	 * getCppBufferSize.
	 */
	private static int cppDatagramSize;

	/**
	 * Destination of every packet built in this class; it is assigned on both the normal and the
	 * failure path of loadSettings.
	 */
	private SendQueueManager sendingQueue;

	/**
	 * Idle time in milliseconds after which an HTTP connection with no new data is failed with a
	 * timeout.
	 */
	private long connectionTimeout;

	/**
	 * Milliseconds added to the current time to give a push its deadline on the first attempt when
	 * none was set; the default is 600000.
	 */
	private long flowControlTimeout;

	/**
	 * Milliseconds run() sleeps after each turn, whether or not a connection was read.
	 */
	private long inputDelay;

	/**
	 * When true, single-device pushes are throttled through a per-device PushFlowControl; batch
	 * pushes never use it.
	 */
	private boolean flowControlPush;

	// Push flow control per device id
	private static Hashtable pushFlowControls;

	// Packet id to the push connection that sent it
	private static Hashtable tagToConnection;

	static {
		// These values stay in effect until loadSettings overwrites the three configurable sizes.
		maxBufferSize = 29696;
		minBufferSize = 2048;
		defaultBufferSize = 8192;
		maxDatagramSize = defaultBufferSize;
		singlePacketSize = minBufferSize;
		cppDatagramSize = defaultBufferSize;
		pushFlowControls = new Hashtable();
		tagToConnection = new Hashtable();
	}

	{
		// Push flow control stays off unless loadSettings reads a true property.
		flowControlPush = false;
	}

	public ConnectionsReader() {
		
	}

	public ConnectionsReader(final Runnable runnable) {
		super(runnable);
	}

	public ConnectionsReader(final Runnable runnable, final String name) {
		super(runnable, name);
	}

	public ConnectionsReader(final String name) {
		super(name);
	}

	public ConnectionsReader(final ThreadGroup group) throws RequestException {
		
	}

	public ConnectionsReader(final ThreadGroup group, final Runnable runnable) {
		super(group, runnable);
	}

	public ConnectionsReader(final ThreadGroup group, final Runnable runnable, final String name) {
		super(group, runnable, name);
	}

	public ConnectionsReader(final ThreadGroup group, final String name) {
		super(group, name);
	}

	// Configured CPP datagram size, or the default when out of range
	private int getCppBufferSize() {
		// Example: a configured 32 KB gives 32768, which is above maxBufferSize, so
		// defaultBufferSize (8192) is used instead.
		return (ConnectionsReader.cppDatagramSize > ConnectionsReader.maxBufferSize || ConnectionsReader.cppDatagramSize < ConnectionsReader.minBufferSize) ? ConnectionsReader.defaultBufferSize
				: ConnectionsReader.cppDatagramSize;
	}

	/**
	 * Chooses the chunk size for one read from a device-bound connection. A device with no
	 * storage, no DeviceProfile record or null profile data gets the CPP size. Otherwise
	 * single-packet connections get singlePacketSize and others maxDatagramSize, each checked
	 * against the min/max range. The profile data is only checked for null and is not otherwise
	 * examined.
	 */
	public int getBufferSize(final String uid, final boolean singlePacket) {
		final DeviceStorage storage = DeviceStorage.getDeviceStorageFor(uid);
		if (storage == null) {
			return this.getCppBufferSize();
		}
		final DeviceStorageRecord deviceProfile = storage.get("DeviceProfile");
		if (deviceProfile == null) {
			return this.getCppBufferSize();
		}
		final String deviceModel = (String) deviceProfile.getData();
		if (deviceModel == null) {
			return this.getCppBufferSize();
		}
		// An out-of-range single-packet size falls back to minBufferSize, not the default; for
		// example a configured 0 KB gives 0, below 2048, so 2048 is used.
		if (singlePacket) {
			return (ConnectionsReader.singlePacketSize > ConnectionsReader.maxBufferSize || ConnectionsReader.singlePacketSize < ConnectionsReader.minBufferSize) ? ConnectionsReader.minBufferSize
					: ConnectionsReader.singlePacketSize;
		}
		// Example: IPPP.Datagram.Maxsize of 16 gives 16384, which lies inside the range, so it is
		// used as is.
		return (ConnectionsReader.maxDatagramSize > ConnectionsReader.maxBufferSize || ConnectionsReader.maxDatagramSize < ConnectionsReader.minBufferSize) ? ConnectionsReader.defaultBufferSize
				: ConnectionsReader.maxDatagramSize;
	}

	/**
	 * Reads timeouts, sizes and the push flow-control switch from the shared IP-layer properties.
	 * Timeouts come in minutes, seconds or milliseconds, and sizes in kilobytes. If any value
	 * fails to parse, the catch resets all sizes and timeouts to built-in values and still fetches
	 * the sending queue; flowControlPush keeps whatever value it had.
	 */
	public void loadSettings() {
		try {
			final String connectionTimeoutStr = IPLayerSharedData.getProperties().getProperty("IPPP.connection.timeout", "2");
			// Minutes to milliseconds: the default "2" gives 2 * 1000 * 60 = 120000.
			this.connectionTimeout = Long.parseLong(connectionTimeoutStr) * 1000L * 60L;
			final String connectionTimeoutSubtractStr = IPLayerSharedData.getProperties().getProperty("IPPP.connection.timeout.subtract.seconds", "10");
			// With the defaults, 120000 - 10 * 1000 = 110000 ms, so the idle timeout fires ten
			// seconds before the configured minutes run out.
			this.connectionTimeout -= Long.parseLong(connectionTimeoutSubtractStr) * 1000L;
			this.flowControlTimeout = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.timeout", "600000"));
			final String singleStr = IPLayerSharedData.getProperties().getProperty("IPPP.Datagram.Maxsize.1Packet", String.valueOf(2));
			final String dgramStr = IPLayerSharedData.getProperties().getProperty("IPPP.Datagram.Maxsize", String.valueOf(8));
			final String cppSizeStr = IPLayerSharedData.getProperties().getProperty("IPPP.DatagramCPP.Maxsize", String.valueOf(8));
			this.sendingQueue = IPLayerSharedData.getSendingQueueManager();
			// Kilobytes to bytes with no range check here; out-of-range results are caught later,
			// when getBufferSize or getCppBufferSize picks a size.
			ConnectionsReader.maxDatagramSize = Integer.parseInt(dgramStr) * 1024;
			ConnectionsReader.cppDatagramSize = Integer.parseInt(cppSizeStr) * 1024;
			ConnectionsReader.singlePacketSize = Integer.parseInt(singleStr) * 1024;
			this.inputDelay = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.inputstreamsreader.delay", "20"));
			this.flowControlPush = Boolean.valueOf(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false"));
		} catch (final Throwable t) {
			ProxyLogger.logStackTraceOfThrowable(1, t);
			ConnectionsReader.cppDatagramSize = ConnectionsReader.defaultBufferSize;
			ConnectionsReader.singlePacketSize = ConnectionsReader.minBufferSize;
			ConnectionsReader.maxDatagramSize = ConnectionsReader.defaultBufferSize;
			this.flowControlTimeout = 600000L;
			// The fallback is the full two minutes, without the ten-second subtraction applied on
			// the normal path.
			this.connectionTimeout = 120000L;
			this.inputDelay = 20L;
			// Fetched again here so the readers still have a queue when an earlier property failed
			// to parse.
			this.sendingQueue = IPLayerSharedData.getSendingQueueManager();
		}
	}

	/**
	 * Reads at most one chunk from an HTTP-side connection and enqueues it for the device,
	 * returning true once the connection has been closed and removed. Sequenced connections send
	 * an IPLayerData packet for each chunk and a DisconnectOrder when the stream reports its end.
	 * Non-sequenced connections end after their first read. When no data is waiting, only the idle
	 * timeout is checked.
	 */
	private boolean readConnection(final HttpConnection2 httpConn) {
		boolean doneReading = false;
		Throwable fault = null;
		try {
			final InputStream is = httpConn.getStream();
			final String deviceId = httpConn.getDescriptor().getDeviceId();
			final boolean isSequenced = httpConn.isSequenced();
			final int connectionId = httpConn.getConnectionId();
			byte[] body = null;
			IPLayerPacket connectionPacket = null;
			int sequenceNumber = 0;
			final boolean priority = httpConn.getDescriptor().getPriority();
			try {
				// The stream signals its end by throwing EOFException from available(); the catch
				// below turns that into a closing packet.
				final int availableBytes = is.available();
				if (availableBytes != 0) {
					final int bufferSize = this.getBufferSize(deviceId, httpConn.isSinglePacket());
					// Example: 20000 bytes available with an 8192 buffer gives an 8192-byte chunk,
					// and the remaining 11808 bytes wait for later turns.
					final int bodyLen = (availableBytes > bufferSize) ? bufferSize : availableBytes;
					// The limit is compared with all available bytes, not just this chunk.
					// Example: remaining 10000 with 12000 available fails even though the
					// 8192-byte chunk would fit.
					if (httpConn.getRemaining() < availableBytes) {
						StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
						throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
					}
					if (httpConn.getRemaining() <= 0) {
						StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
						throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
					}
					body = new byte[bodyLen];
					is.read(body, 0, body.length);
					httpConn.markSent();
					// Remaining shrinks by the chunk size, so later chunks are checked against the
					// bytes still allowed.
					httpConn.setRemaining(httpConn.getRemaining() - body.length);
					if (isSequenced) {
						sequenceNumber = httpConn.nextSequenceNumber();
						// When the whole backlog fit in this chunk, available() is probed again.
						// An EOFException then means this was the last chunk, so it goes out as a
						// DisconnectOrder carrying the data, and the connection finishes.
						if (availableBytes == body.length) {
							try {
								is.available();
								connectionPacket = new IPLayerData();
							} catch (EOFException e1) {
								doneReading = true;
								connectionPacket = new DisconnectOrder();
							}
						} else {
							connectionPacket = new IPLayerData();
						}
					} else {
						// No packet is built on this path; connectionPacket stays null, and the
						// connection is closed in finally after this one read.
						doneReading = true;
					}
					if (connectionPacket != null) {
						connectionPacket.setID(IdGenerator.next());
						connectionPacket.setDeviceIdentificationString(deviceId);
						connectionPacket.setConnectionId(connectionId);
						connectionPacket.setSequenceNumber(sequenceNumber);
						connectionPacket.setData(body);
						connectionPacket.setPriority(priority);
						connectionPacket.setLowerLayerId(httpConn.getLowerLayerId());
						// The byte count is added only after the packet has been handed to the
						// queue.
						this.sendingQueue.enqueue(connectionPacket);
						httpConn.addSentBytes(body.length);
						StatisticsLogger.increment("DeviceConnectionPacketCount");
					}
				} else {
					// Idle timeout example: with 110000 ms configured and the last activity 115000
					// ms ago, an IOException is thrown and handled as a failed read below.
					if (System.currentTimeMillis() - httpConn.getLastActivity() >= this.connectionTimeout) {
						httpConn.markSent();
						StatisticsLogger.increment("ConnectionTimeout");
						throw new IOException(ProxyLogger.getResource("CONNECTION_TIMED_OUT"));
					}
				}
			} catch (EOFException e) {
				// The stream ended with no data pending. Sequenced connections get an empty
				// DisconnectOrder with the next sequence number, and non-sequenced ones are just
				// closed.
				doneReading = true;
				if (isSequenced) {
					connectionPacket = new DisconnectOrder();
					connectionPacket.setID(IdGenerator.next());
					connectionPacket.setDeviceIdentificationString(deviceId);
					connectionPacket.setConnectionId(connectionId);
					connectionPacket.setSequenceNumber(httpConn.nextSequenceNumber());
					connectionPacket.setLowerLayerId(httpConn.getLowerLayerId());
					this.sendingQueue.enqueue(connectionPacket);
					StatisticsLogger.increment("DeviceConnectionPacketCount");
					connectionPacket = null;
				}
			} catch (IOException e3) {
				// Handles truncation and idle timeouts. Sequenced connections get an error packet,
				// with the CodedError code or 255 for others, and one sequence number is consumed
				// for it.
				doneReading = true;
				if (e3.getMessage() != null) {
					ProxyLogger.log(4, e3.getMessage());
				}
				// The attempt count is narrowed to a byte because that is the type sendError
				// takes.
				final byte attempts = (byte) httpConn.getAttempts();
				StatisticsLogger.increment("DeviceConnectionPacketCount");
				if (isSequenced) {
					final ErrorSender errorsender = new ErrorSender(deviceId, connectionId, httpConn.getLowerLayerId());
					final String errMsg = e3.getMessage();
					if (e3 instanceof CodedError) {
						final CodedError codedError = (CodedError) e3;
						errorsender.sendError(codedError.getExceptionCode(), errMsg, attempts);
						httpConn.nextSequenceNumber();
						// A non-permanent CodedError leaves the connection open, so run puts its
						// key back and reads it again later.
						if (!codedError.isPermanent()) {
							doneReading = false;
						}
					} else {
						errorsender.sendError(255, errMsg, attempts);
						httpConn.nextSequenceNumber();
					}
					connectionPacket = null;
					body = null;
				}
			} catch (Throwable e2) {
				// Any other failure closes the connection without sending an error packet to the
				// device.
				doneReading = true;
				ProxyLogger.logStackTraceOfThrowable(4, e2);
			} finally {
				// Cleanup runs only when the connection is finished, so run can drop the key; for
				// unfinished connections the stream and table entry stay intact for the next turn.
				if (doneReading) {
					StatisticsLogger.logValue("DeviceConnectionContentSize", new Double(httpConn.getContentSize() / 1024L));
					if (is != null) {
						is.close();
					}
					httpConn.close();
					IPLayerSharedData.getConnections().remove(httpConn.getKey());
				}
			}
		} catch (IOException e) {
			// IOExceptions from getStream or from close in the finally block end up here and are
			// only logged; the return value still reflects doneReading.
			ProxyLogger.logStackTraceOfThrowable(4, e);
		}
		return doneReading;
	}

	/**
	 * Performs one step of a single-device push: flow-control admission, deadline check, state
	 * checks (done, error, timed out), then at most one chunk read. The opening packet (sequence
	 * 0) is a ConnectionRequest carrying name and payload, or a NotifyRequest when the whole
	 * content fits one chunk and the push is not paused. Later chunks are IPLayerData, and the
	 * last one is a DisconnectOrder unless paused. Returns true when the connection was closed and
	 * removed, and false when it must be revisited, including when flow control refused it.
	 */
	private boolean readPushConnection(final PushConnection pushConn) {
		final int connectionId = pushConn.getConnectionId();
		boolean doneReading = false;
		boolean finalPacket = false;
		Throwable fault = null;
		try {
			final InputStream is = pushConn.getStream();
			final String deviceId = pushConn.getDescriptor().getDeviceId();
			byte[] body = null;
			int sequenceNumber = 0;
			PushFlowControl flowControl = null;
			// The flow-control object is created by the first push to a device and reused by later
			// pushes to the same device; it is built from the push that created it.
			if (this.flowControlPush) {
				flowControl = (PushFlowControl) ConnectionsReader.pushFlowControls.get(deviceId);
				if (flowControl == null) {
					flowControl = new PushFlowControl(pushConn);
					ConnectionsReader.pushFlowControls.put(deviceId, flowControl);
				}
			}
			IPLayerPacket connectionPacket = null;
			// A complete push goes straight to cleanup without passing through flow control.
			if (pushConn.isComplete()) {
				doneReading = true;
			} else if (flowControl != null && !flowControl.tryAcquire(pushConn)) {
				// Refused by flow control: nothing is read or closed, and the key stays queued, so
				// run retries on a later turn.
				return false;
			}
			try {
				if (!doneReading) {
					// First attempt only. With no deadline set, the deadline becomes now plus
					// flowControlTimeout (ten minutes by default) and the push becomes retryable.
					// A preset deadline that has already passed fails the push as expired.
					if (pushConn.getAttempts() == 0) {
						if (pushConn.getTimeout() == 0L) {
							pushConn.setRetryable(true);
							pushConn.setTimeout(System.currentTimeMillis() + this.flowControlTimeout);
						} else if (pushConn.getTimeout() <= System.currentTimeMillis()) {
							ProxyLogger.log(4, ProxyLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
							throw new PushFault(ProxyLogger.getResource("PUSH_EXPIRED"));
						}
					}
					// The device has finished. An abort reason becomes a PushException that
					// finally passes to onFailure; without one, the push counts as acknowledged
					// and resend() is called.
					if (pushConn.isDone()) {
						doneReading = true;
						final String abortCode = pushConn.getAbortReason();
						if (abortCode != null) {
							ProxyLogger.log(100, "connection " + pushConn.getConnectionId() + " aborted by device with code " + abortCode);
							fault = new PushException(ProxyLogger.getResource("PUSH_ABORTED_BY_DEVICE"), abortCode);
						} else {
							ProxyLogger.log(100, "connection " + pushConn.getConnectionId() + " acknowledged");
							pushConn.resend();
						}
					} else if (pushConn.getErrorMessage() != null) {
						doneReading = true;
						fault = new Exception(ProxyLogger.getResource("PUSH_PACKET_ERROR") + pushConn.getErrorMessage());
					} else if (pushConn.isTimedOut()) {
						final long now = System.currentTimeMillis();
						if (pushConn.isRetryable() || now <= pushConn.getTimeout()) {
							StatisticsLogger.increment("ConnectionTimeout");
							ProxyLogger.log(4, ProxyLogger.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
							throw new PacketIOException(ProxyLogger.getResource("CONNECTION_TIMED_OUT"));
						}
						ProxyLogger.log(4, ProxyLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
						throw new PushFault(ProxyLogger.getResource("PUSH_EXPIRED"));
					} else if (!pushConn.isFinalPacket()) {
						final int availableBytes = is.available();
						if (availableBytes != 0) {
							// Single-device pushes always use the ordinary size, never the
							// single-packet one.
							final int bufferSize = this.getBufferSize(deviceId, false);
							final int bodyLen = (availableBytes > bufferSize) ? bufferSize : availableBytes;
							if (pushConn.getRemaining() < availableBytes) {
								StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
								throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
							}
							if (pushConn.getRemaining() <= 0) {
								StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
								throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
							}
							body = new byte[bodyLen];
							is.read(body, 0, body.length);
							pushConn.setRemaining(pushConn.getRemaining() - body.length);
							sequenceNumber = pushConn.nextSequenceNumber();
							if (sequenceNumber == 0) {
								ConnectionRequest connReq;
								// The same end-of-stream probe as in readConnection. If it ends
								// here, the whole push fits one packet, and a NotifyRequest is
								// sent unless the push is paused.
								if (availableBytes == body.length) {
									try {
										is.available();
										connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
									} catch (EOFException e2) {
										finalPacket = true;
										if (!pushConn.isPaused()) {
											connectionPacket = new NotifyRequest();
											connReq = (ConnectionRequest) connectionPacket;
										} else {
											connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
										}
									}
								} else {
									connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
								}
								connReq.setName(pushConn.getName());
								connReq.setPayload(pushConn.getPayload());
								// The push deadline goes into the opening packet as an absolute
								// timeout. The resulting flow-control millis and start time are
								// stored on the connection, and later packets read them back
								// through getFlowControlTimeout.
								connReq.setAbsoluteFlowControlTimeout(pushConn.getTimeout(), true);
								pushConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
								pushConn.setStartTime(connReq.getStartTime());
							} else {
								if (availableBytes == body.length) {
									try {
										is.available();
										connectionPacket = new IPLayerData();
									} catch (EOFException e2) {
										finalPacket = true;
										if (!pushConn.isPaused()) {
											connectionPacket = new DisconnectOrder();
										} else {
											connectionPacket = new IPLayerData();
										}
									}
								} else {
									connectionPacket = new IPLayerData();
								}
								connectionPacket.setAbsoluteFlowControlTimeout(pushConn.getFlowControlTimeout(), false);
							}
							connectionPacket.setID(IdGenerator.next());
							connectionPacket.setDeviceIdentificationString(deviceId);
							connectionPacket.setConnectionId(connectionId);
							connectionPacket.setSequenceNumber(sequenceNumber);
							connectionPacket.setData(body);
							if (flowControl != null) {
								// Flow control is told about each packet before it is queued.
								flowControl.onPacketSent(connectionPacket);
							}
							pushConn.addPacket(deviceId, finalPacket);
							// The packet id is mapped to this push so a later response can find it
							// through unregisterTag.
							register(new Integer(connectionPacket.getID()), pushConn);
							connectionPacket.setUsePushBack(pushConn.isFlushed());
							connectionPacket.setLowerLayerId(pushConn.getLowerLayerIdFor(deviceId));
							this.sendingQueue.enqueue(connectionPacket);
							pushConn.addSentBytes(body.length);
							StatisticsLogger.increment("PushConnectionPacketCount");
						} else if (pushConn.getAttempts() == 0) {
							sequenceNumber = pushConn.nextSequenceNumber();
							final ConnectionRequest connReq = new ConnectionRequest();
							connReq.setName(pushConn.getName());
							connReq.setPayload(pushConn.getPayload());
							connReq.setID(IdGenerator.next());
							connReq.setDeviceIdentificationString(deviceId);
							connReq.setConnectionId(connectionId);
							connReq.setSequenceNumber(sequenceNumber);
							connReq.setData(body);
							connReq.setAbsoluteFlowControlTimeout(pushConn.getTimeout(), true);
							pushConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
							pushConn.setStartTime(connReq.getStartTime());
							if (flowControl != null) {
								flowControl.onPacketSent(connReq);
							}
							pushConn.addPacket(deviceId, finalPacket);
							register(new Integer(connReq.getID()), pushConn);
							connReq.setUsePushBack(pushConn.isFlushed());
							connReq.setLowerLayerId(pushConn.getLowerLayerIdFor(deviceId));
							this.sendingQueue.enqueue(connReq);
							StatisticsLogger.increment("PushConnectionPacketCount");
						}
					}
				}
			} catch (EOFException e) {
				// The stream ended with nothing pending, so a closing packet with no data is sent.
				// At sequence 0 this is a NotifyRequest, or a ConnectionRequest if paused; later
				// it is a DisconnectOrder, or IPLayerData if paused.
				sequenceNumber = pushConn.nextSequenceNumber();
				finalPacket = true;
				if (sequenceNumber == 0) {
					final ConnectionRequest connReq;
					if (!pushConn.isPaused()) {
						connectionPacket = new NotifyRequest();
						connReq = (ConnectionRequest) connectionPacket;
					} else {
						connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
					}
					connReq.setName(pushConn.getName());
					connReq.setPayload(pushConn.getPayload());
					connReq.setAbsoluteFlowControlTimeout(pushConn.getTimeout(), true);
					pushConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
					pushConn.setStartTime(connReq.getStartTime());
				} else {
					if (!pushConn.isPaused()) {
						connectionPacket = new DisconnectOrder();
					} else {
						connectionPacket = new IPLayerData();
					}
					connectionPacket.setAbsoluteFlowControlTimeout(pushConn.getFlowControlTimeout(), false);
				}
				connectionPacket.setID(IdGenerator.next());
				connectionPacket.setDeviceIdentificationString(deviceId);
				connectionPacket.setConnectionId(connectionId);
				connectionPacket.setSequenceNumber(sequenceNumber);
				if (flowControl != null) {
					flowControl.onPacketSent(connectionPacket);
				}
				pushConn.addPacket(deviceId, finalPacket);
				register(new Integer(connectionPacket.getID()), pushConn);
				connectionPacket.setUsePushBack(pushConn.isFlushed());
				connectionPacket.setLowerLayerId(pushConn.getLowerLayerIdFor(deviceId));
				this.sendingQueue.enqueue(connectionPacket);
				StatisticsLogger.increment("PushConnectionPacketCount");
				connectionPacket = null;
			} catch (IOException e4) {
				// The failure is kept for onFailure. Error packets go to the device only after at
				// least one attempt, and a non-permanent CodedError clears the failure and keeps
				// the push open.
				fault = e4;
				doneReading = true;
				if (!(e4 instanceof PacketIOException)) {
					ProxyLogger.logStackTraceOfThrowable(1, e4);
				}
				final byte attempts = (byte) pushConn.getAttempts();
				if (attempts > 0) {
					final ErrorSender errorsender = new ErrorSender(deviceId, connectionId, pushConn.getLowerLayerIdFor(deviceId));
					final String errMsg = e4.getMessage();
					if (e4 instanceof CodedError) {
						errorsender.sendError(((CodedError) e4).getExceptionCode(), errMsg, attempts);
						pushConn.nextSequenceNumber();
						if (!((CodedError) e4).isPermanent()) {
							doneReading = false;
							fault = null;
						}
					} else {
						errorsender.sendError(255, errMsg, attempts);
						pushConn.nextSequenceNumber();
					}
					connectionPacket = null;
					body = null;
				}
			} catch (Throwable e2) {
				fault = e2;
				doneReading = true;
				ProxyLogger.logStackTraceOfThrowable(1, e2);
			} finally {
				// onFailure runs before cleanup, so it sees the connection still open and still in
				// the table.
				if (fault != null) {
					pushConn.onFailure(fault);
				}
				if (doneReading) {
					// Flow control is released only when it is tracking this connection, so
					// finishing another push to the same device leaves it held.
					if (flowControl != null && connectionId == flowControl.getConnectionId()) {
						flowControl.releaseConnection();
					}
					StatisticsLogger.logValue("PushConnectionContentSize", new Double(pushConn.getContentSize() / 1024L));
					if (is != null) {
						is.close();
					}
					pushConn.close();
					IPLayerSharedData.getConnections().remove(pushConn.getKey());
					ProxyLogger.log(4, ProxyLogger.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
				}
			}
		} catch (IOException e) {
			ProxyLogger.logStackTraceOfThrowable(1, e);
		}
		return doneReading;
	}

	/**
	 * Does the same step as readPushConnection for a push to several devices, without flow control
	 * and always with the CPP chunk size. Each chunk is sent once per pending device, with a fresh
	 * packet id per copy. Each id is registered both in the shared tag table and on the connection
	 * together with its device. Failures produce one error packet per device.
	 */
	private boolean readPushConnectionBatch(final PushConnection batchConn) {
		final int connectionId = batchConn.getConnectionId();
		boolean doneReading = false;
		boolean finalPacket = false;
		Throwable fault = null;
		try {
			final InputStream is = batchConn.getStream();
			// This device list is used by every fan-out loop in this call.
			final String[] deviceId = batchConn.getPendingDevices();
			byte[] body = null;
			int sequenceNumber = 0;
			IPLayerPacket connectionPacket = null;
			try {
				doneReading = batchConn.isComplete();
				if (!doneReading) {
					if (batchConn.getAttempts() == 0) {
						if (batchConn.getTimeout() == 0L) {
							batchConn.setRetryable(true);
							batchConn.setTimeout(System.currentTimeMillis() + this.flowControlTimeout);
						} else if (batchConn.getTimeout() <= System.currentTimeMillis()) {
							ProxyLogger.log(4, ProxyLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
							throw new PushFault(ProxyLogger.getResource("PUSH_EXPIRED"));
						}
					}
					if (batchConn.isDone()) {
						doneReading = true;
					} else if (batchConn.isTimedOut()) {
						final long now = System.currentTimeMillis();
						if (batchConn.isRetryable() || now <= batchConn.getTimeout()) {
							StatisticsLogger.increment("ConnectionTimeout");
							ProxyLogger.log(4, ProxyLogger.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
							throw new PacketIOException(ProxyLogger.getResource("CONNECTION_TIMED_OUT"));
						}
						ProxyLogger.log(4, ProxyLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
						throw new PushFault(ProxyLogger.getResource("PUSH_EXPIRED"));
					} else if (!batchConn.isFinalPacket()) {
						final int availableBytes = is.available();
						if (availableBytes != 0) {
							final int bufferSize = this.getCppBufferSize();
							final int bodyLen = (availableBytes > bufferSize) ? bufferSize : availableBytes;
							if (batchConn.getRemaining() < availableBytes) {
								StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
								throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
							}
							if (batchConn.getRemaining() <= 0) {
								StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
								throw new IOException(ProxyLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
							}
							body = new byte[bodyLen];
							is.read(body, 0, body.length);
							batchConn.setRemaining(batchConn.getRemaining() - body.length);
							sequenceNumber = batchConn.nextSequenceNumber();
							if (sequenceNumber == 0) {
								ConnectionRequest connReq;
								if (availableBytes == body.length) {
									try {
										is.available();
										connReq = new ConnectionRequest();
										connectionPacket = connReq;
									} catch (EOFException e2) {
										finalPacket = true;
										if (!batchConn.isPaused()) {
											connectionPacket = new NotifyRequest();
											connReq = (ConnectionRequest) connectionPacket;
										} else {
											connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
										}
									}
								} else {
									connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
								}
								connReq.setName(batchConn.getName());
								connReq.setPayload(batchConn.getPayload());
								connReq.setAbsoluteFlowControlTimeout(batchConn.getTimeout(), true);
								batchConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
								batchConn.setStartTime(connReq.getStartTime());
							} else {
								if (availableBytes == body.length) {
									try {
										is.available();
										connectionPacket = new IPLayerData();
									} catch (EOFException e2) {
										finalPacket = true;
										if (!batchConn.isPaused()) {
											connectionPacket = new DisconnectOrder();
										} else {
											connectionPacket = new IPLayerData();
										}
									}
								} else {
									connectionPacket = new IPLayerData();
								}
								connectionPacket.setAbsoluteFlowControlTimeout(batchConn.getFlowControlTimeout(), false);
							}
							// Fields shared by every copy are set once here; the id, device string
							// and lower-layer id are set per device inside the loop.
							connectionPacket.setConnectionId(connectionId);
							connectionPacket.setSequenceNumber(sequenceNumber);
							connectionPacket.setData(body);
							connectionPacket.setUsePushBack(batchConn.isFlushed());
							for (final String dev : deviceId) {
								connectionPacket.setID(IdGenerator.next());
								connectionPacket.setDeviceIdentificationString(dev);
								final Integer tag = new Integer(connectionPacket.getID());
								register(tag, batchConn);
								batchConn.register(tag, dev);
								batchConn.addPacket(dev, finalPacket);
								connectionPacket.setLowerLayerId(batchConn.getLowerLayerIdFor(dev));
								this.sendingQueue.enqueue(connectionPacket);
								StatisticsLogger.increment("PushConnectionPacketCount");
								// each device gets its own copy of the packet
								connectionPacket = IPLayerPacketFactory.create(connectionPacket);
							}
							// Sent bytes are counted once per chunk, not per device: an 8192-byte
							// chunk sent to three devices adds 8192.
							batchConn.addSentBytes(body.length);
						} else if (batchConn.getAttempts() == 0) {
							sequenceNumber = batchConn.nextSequenceNumber();
							ConnectionRequest connReq = new ConnectionRequest();
							connReq.setName(batchConn.getName());
							connReq.setPayload(batchConn.getPayload());
							connReq.setConnectionId(connectionId);
							connReq.setSequenceNumber(sequenceNumber);
							connReq.setData(body);
							connReq.setAbsoluteFlowControlTimeout(batchConn.getTimeout(), true);
							batchConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
							batchConn.setStartTime(connReq.getStartTime());
							connReq.setUsePushBack(batchConn.isFlushed());
							// The empty opening ConnectionRequest is fanned out the same way, with
							// a new copy made after each enqueue.
							for (final String dev : deviceId) {
								connReq.setID(IdGenerator.next());
								connReq.setDeviceIdentificationString(dev);
								final Integer tag = new Integer(connReq.getID());
								register(tag, batchConn);
								batchConn.register(tag, dev);
								batchConn.addPacket(dev, finalPacket);
								connReq.setLowerLayerId(batchConn.getLowerLayerIdFor(dev));
								this.sendingQueue.enqueue(connReq);
								StatisticsLogger.increment("PushConnectionPacketCount");
								connReq = (ConnectionRequest) IPLayerPacketFactory.create(connReq);
							}
						}
					}
				}
			} catch (EOFException e) {
				// End of stream with nothing pending: one closing packet with no data is built,
				// then fanned out to every pending device as above.
				sequenceNumber = batchConn.nextSequenceNumber();
				finalPacket = true;
				if (sequenceNumber == 0) {
					final ConnectionRequest connReq;
					if (!batchConn.isPaused()) {
						connectionPacket = new NotifyRequest();
						connReq = (ConnectionRequest) connectionPacket;
					} else {
						connReq = (ConnectionRequest) (connectionPacket = new ConnectionRequest());
					}
					connReq.setName(batchConn.getName());
					connReq.setPayload(batchConn.getPayload());
					connReq.setAbsoluteFlowControlTimeout(batchConn.getTimeout(), true);
					batchConn.setFlowControlMillis(connReq.getFlowControlTimeoutMillis());
					batchConn.setStartTime(connReq.getStartTime());
				} else {
					if (!batchConn.isPaused()) {
						connectionPacket = new DisconnectOrder();
					} else {
						connectionPacket = new IPLayerData();
					}
					connectionPacket.setAbsoluteFlowControlTimeout(batchConn.getFlowControlTimeout(), false);
				}
				connectionPacket.setConnectionId(connectionId);
				connectionPacket.setSequenceNumber(sequenceNumber);
				connectionPacket.setUsePushBack(batchConn.isFlushed());
				for (final String dev : deviceId) {
					connectionPacket.setID(IdGenerator.next());
					connectionPacket.setDeviceIdentificationString(dev);
					final Integer tag = new Integer(connectionPacket.getID());
					register(tag, batchConn);
					batchConn.register(tag, dev);
					batchConn.addPacket(dev, finalPacket);
					connectionPacket.setLowerLayerId(batchConn.getLowerLayerIdFor(dev));
					this.sendingQueue.enqueue(connectionPacket);
					StatisticsLogger.increment("PushConnectionPacketCount");
					connectionPacket = IPLayerPacketFactory.create(connectionPacket);
				}
				connectionPacket = null;
			} catch (IOException e3) {
				fault = e3;
				doneReading = true;
				if (!(e3 instanceof PacketIOException)) {
					ProxyLogger.logStackTraceOfThrowable(1, e3);
				}
				final byte attempts = (byte) batchConn.getAttempts();
				// Error packets go out per device, and each consumes a sequence number, so three
				// devices advance the sequence by three. Any non-permanent CodedError keeps the
				// batch open.
				if (attempts > 0) {
					final String errMsg = e3.getMessage();
					for (final String dev : deviceId) {
						final ErrorSender errorsender = new ErrorSender(dev, connectionId, batchConn.getLowerLayerIdFor(dev));
						if (e3 instanceof CodedError) {
							errorsender.sendError(((CodedError) e3).getExceptionCode(), errMsg, attempts);
							batchConn.nextSequenceNumber();
							if (!((CodedError) e3).isPermanent()) {
								doneReading = false;
								fault = null;
							}
						} else {
							errorsender.sendError(255, errMsg, attempts);
							batchConn.nextSequenceNumber();
						}
					}
					connectionPacket = null;
					body = null;
				}
			} catch (Throwable e2) {
				fault = e2;
				doneReading = true;
				ProxyLogger.logStackTraceOfThrowable(1, e2);
			} finally {
				if (fault != null) {
					batchConn.onFailure(fault);
				}
				// No flow-control release is needed here because batch pushes never acquire it.
				if (doneReading) {
					StatisticsLogger.logValue("PushConnectionContentSize", new Double(batchConn.getContentSize() / 1024L));
					if (is != null) {
						is.close();
					}
					batchConn.close();
					IPLayerSharedData.getConnections().remove(batchConn.getKey());
					ProxyLogger.log(4, ProxyLogger.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
				}
			}
		} catch (IOException e) {
			ProxyLogger.logStackTraceOfThrowable(1, e);
		}
		return doneReading;
	}

	/**
	 * Maps a packet id to the push that sent it in the shared table; a repeated id replaces the
	 * earlier entry, and Hashtable rejects a null tag or connection with a NullPointerException.
	 */
	public static void register(final Integer tag, final PushConnection pc) {
		ConnectionsReader.tagToConnection.put(tag, pc);
		ProxyLogger.log(100, "ConnectionsInputStreamesReader._tagToConnection.size() = " + ConnectionsReader.tagToConnection.size());
	}

	public static PushConnection unregisterTag(final Object tag) {
		// Returns null for an unknown tag, and only logs the new table size when an entry was
		// actually removed.
		final PushConnection pc = (PushConnection) ConnectionsReader.tagToConnection.remove(tag);
		if (pc != null) {
			ProxyLogger.log(100, "ConnectionsInputStreamesReader._tagToConnection.size() = " + ConnectionsReader.tagToConnection.size());
		}
		return pc;
	}

	public static PushFlowControl getFlowControl(final String uid) {
		// Returns null for a device that has never had a flow-controlled push, which includes
		// every device while flowControlPush is off.
		return (PushFlowControl) ConnectionsReader.pushFlowControls.get(uid);
	}

	@Override
	public void run() {
		// Each loop takes one key, serves at most one chunk of that connection, sleeps, and
		// repeats until the IP layer is stopping.
		ProxyLogger.logThreadStatus(4, this.getName(), ResourceKeys.THREAD_STARTING);
		final Hashtable connections = IPLayerSharedData.getConnections();
		final List connkeys = IPLayerSharedData.getConnectionKeys();
		boolean doneReading = false;
		String key = null;
		while (!IPLayerSharedData.isLayerStopping()) {
			try {
				try {
					// Under the list's lock, the key kept from the previous turn goes back to the
					// tail before the next key is taken, which gives the round-robin order. The
					// wait wakes at least every 60000 ms but only leaves once the list is
					// non-empty.
					synchronized (connkeys) {
						if (key != null) {
							connkeys.add(key);
						}
						key = null;
						while (connkeys.size() == 0) {
							connkeys.wait(60000L);
						}
						key = (String) connkeys.remove(0);
					}
				} catch (InterruptedException e) {
					// The previous key was returned to the list before waiting, so dropping it
					// here loses no connection.
					key = null;
				}
				if (key != null) {
					final ServerContext conn = (ServerContext) connections.get(key);
					if (conn != null) {
						// Every connection stream is cast to VectorPipedInputStream, and a short
						// timeout is set on it before any reads.
						final VectorPipedInputStream vpis = (VectorPipedInputStream) conn.getStream();
						vpis.setTimeOut(50L);
						// A connection that is not ready is skipped, but its key is kept and
						// requeued on the next loop.
						if (conn.isReady()) {
							if (conn instanceof PushConnection) {
								PushConnection pushConn = (PushConnection) conn;
								if (pushConn.isMulti() || pushConn.isGroup()) {
									doneReading = this.readPushConnectionBatch(pushConn);
								} else {
									doneReading = this.readPushConnection((PushConnection) conn);
								}
							} else {
								doneReading = this.readConnection((HttpConnection2) conn);
							}
							// Finished connections have already been removed from the table, so
							// their keys are dropped; all others go back to the list.
							if (doneReading) {
								key = null;
							}
						}
					} else {
						// The connection was removed from the table elsewhere, so its key is
						// dropped rather than requeued.
						key = null;
					}
				}
				try {
					// With the default 20 ms, every turn takes at least 20 ms however many
					// connections are waiting.
					Thread.sleep(this.inputDelay);
				} catch (InterruptedException e2) {
					// Restores the interrupt status that the interrupted sleep cleared.
					this.interrupt();
				}
			} catch (Throwable t) {
				// Any failure during a turn is logged and the loop continues; key keeps its value,
				// so that connection is requeued on the next loop.
				ProxyLogger.logStackTraceOfThrowable(1, t);
			}
		}
		ProxyLogger.logThreadStatus(4, this.getName(), ResourceKeys.THREAD_ENDING);
	}
}
