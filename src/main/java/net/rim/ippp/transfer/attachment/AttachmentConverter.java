/*
 * Sends a document to an attachment conversion server and waits for the converted bytes. A caller
 * configures an instance through the setters and then calls convert. convert builds a
 * ServerCommand with conversion parameters, opens an ASP and an RQP socket channel to the server
 * host, registers both with a shared selector thread, and sends the process id on RQP and the
 * command on ASP. It then polls both streams until a result packet arrives, an error packet or a
 * double disconnect raises ASPException, or the deadline passes. Its finally block then tears down
 * both channels, and the result and md5 stay in fields for getResult and getMd5.
 */
package net.rim.ippp.transfer.attachment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.internal.core.protocol.content.conversion.remote.attachment.command.CommandPacket;
import net.rim.ippp.internal.core.protocol.content.conversion.remote.attachment.command.ConversionCommand;
import net.rim.ippp.internal.core.protocol.content.conversion.remote.attachment.command.DocumentCommand;
import net.rim.ippp.internal.core.protocol.content.conversion.remote.attachment.command.ServerCommand;
import net.rim.ippp.internal.core.transport.nio.channel.ChannelFactory;
import net.rim.ippp.channel.impl.ChannelSession;
import net.rim.ippp.channel.impl.ReadSelectorThread;
import net.rim.ippp.channel.impl.SocketChannelBinding;
import net.rim.ippp.util.HexUtil;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;

public class AttachmentConverter {

	static {
		// The selector thread is shared by every instance; an IOException here is ignored and
		// leaves the field unset.
		try {
			selectorThread = IPLayerSharedData.getSelectorThread();
		} catch (IOException e) {
			;
		}
	}

	/** The command sent to the attachment server. */
	private ServerCommand connection = null;

	/** The asp socket */
	private SocketChannelBinding aspSocket;

	/** The rqp socket */
	private SocketChannelBinding rqpSocket;

	/** Data reader for ASP */
	private DataInputStream aspInput;

	/** Data reader for RQP */
	private DataInputStream rqpInput;

	/** The selector thread. */
	private static ReadSelectorThread selectorThread;

	/** The public properties. */
	private static RimPublicProperties properties = RimPublicProperties.getInstance();

	/**
	 * A random number generator.
	 */
	private static Random random = new Random();

	/** The md5 value */
	private String md5 = null;

	/** The conversion result */
	private byte[] result = null;

	/** The process id. */
	private String procId = null;

	/** The transaction id. */
	private String transId = null;

	/** The origin key */
	private String originKey = "Unknown";

	/** The version code */
	private int versionCode;

	/** The version */
	private String version = "4.1";

	/** The display info. */
	private String displayInfo = "320x240x16";

	/**
	 * The additional parameters to send in the request.
	 */
	private Hashtable extraParams;

	/** The timeout. */
	private long timeout;

	/** The sequence number */
	private static int sequence = 0;

	/**
	 * Synchronized so concurrent converters draw distinct values; the first call returns 0, and
	 * convert uses the value as the transaction id when none is set.
	 */
	private static synchronized int nextSequence() {
		return sequence++;
	}

	/** The ASP channel */
	public ChannelSession aspChannel = null;

	/** The RQP channel */
	public ChannelSession rqpChannel = null;

	/** The chunk size. */
	private int chunkSize;

	/**
	 * Create an AttachmentConverter
	 */
	public AttachmentConverter() {
		this.aspSocket = null;
		this.rqpSocket = null;

		this.aspInput = null;
		this.rqpInput = null;

		// Process id is the MDSName property (default "MDS"), the current thread name and a random
		// number from 0 to 1023, e.g. "MDS-main-517".
		this.procId = properties.getProperty("MDSName", "MDS") + "-" + Thread.currentThread().getName() + "-"
			+ random.nextInt(1024);
		this.extraParams = new Hashtable();
		// The property is in kilobytes; the default 128 gives a chunk size of 131072 bytes, later
		// sent as the CS parameter.
		this.chunkSize = properties.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128)
			* 1024;
	}

	/**
	 * Create an AttachmentConverter with a connection name.
	 *
	 * @param connectionName the connection name.
	 */
	public AttachmentConverter(final String connectionName) {
		this();
		try {
			// A name that fails to parse is ignored and leaves connection null, so convert falls
			// back to a new ConversionCommand.
			this.connection = ServerCommand.parse(connectionName);
		} catch (Throwable e) {
			;
		}
	}

	/**
	 * Set the connection name.
	 *
	 * @param connectionName the connection name.
	 */
	public void setConnection(final String connectionName) {
		try {
			// On a parse failure the previously set command is kept unchanged.
			this.connection = ServerCommand.parse(connectionName);
		} catch (Throwable e) {
			;
		}
	}

	/**
	 * Set the chunk size.
	 *
	 * @param size the chunk size.
	 */
	public void setChunkSize(int size) {
		// Taken in bytes, unlike the kilobyte property read by the constructor.
		this.chunkSize = size;
	}

	/**
	 * Set the origin key.
	 *
	 * @param key the origin key.
	 */
	public void setOriginKey(String key) {
		this.originKey = key;
	}

	/**
	 * Set the version code.
	 *
	 * @param v the version code.
	 */
	public void setVersion(int v) {
		// Zero is ignored and keeps the default "4.1". Example: 5002007 gives major 5, minor
		// 5002007 % 100000 / 1000 = 2 and micro 7, so "5.2.7".
		if (v != 0) {
			this.versionCode = v;
			int major = v / 1000000;
			int minor = v % 100000 / 1000;
			int micro = v % 1000;
			this.version = major + "." + minor + "." + micro;
		}
	}

	/**
	 * Set the device height and width. The format of s is WxHxBitsPerPixel.
	 *
	 * @param s the device height and width to set DI.
	 */
	public void setDisplayInfo(String s) {
		this.displayInfo = s;
	}

	/**
	 * Return the result.
	 *
	 * @return the result.
	 */
	public byte[] getResult() {
		return this.result;
	}

	/**
	 * Return the md5 result.
	 *
	 * @return the md5 result.
	 */
	public String getMd5() {
		return this.md5;
	}

	/**
	 * Set the md5 value
	 *
	 * @param value the md5 value
	 */
	public void setMd5(String value) {
		// A value set here is sent as MD5 instead of hashing the document; convert also stores its
		// computed hash in this field, so later calls on the same instance reuse it.
		this.md5 = value;
	}

	/** Return the transaction Id. */
	public String getTransId() {
		return this.transId;
	}

	/** Set the transaction Id. */
	public void setTransId(String transactionId) {
		this.transId = transactionId;
	}

	/**
	 * Set the timeout.
	 *
	 * @param timeout the timeout.
	 */
	public void setTimeout(long timeout) {
		// Compared in milliseconds against System.currentTimeMillis; zero makes convert take the
		// Attachment.Server.timeout property instead.
		this.timeout = timeout;
	}

	/**
	 * Add a parameter to be sent with the document.
	 *
	 * @param key the parameter name.
	 * @param value the parameter value.
	 */
	public void addParameter(String key, String value) {
		// Entries are applied in convert after the built-in parameters, so a same-named key is set
		// last.
		this.extraParams.put(key, value);
	}

	/**
	 * Convert a document.
	 *
	 * @see SocketChannelBinding
	 * @see ChannelSession
	 * @param doc the document.
	 */
	public void convert(byte[] doc) throws IOException, ASPException {
		try {
			if (doc == null) {
				this.result = null;
			}

			// The host is resolved to all its addresses and one is picked by the sequence counter
			// modulo the count, e.g. sequence 7 with three addresses picks index 1; if the name
			// does not resolve, the name itself is used.
			String host = properties.getProperty("Attachment.Server.host", "localhost");

			try {
				InetAddress[] hosts = InetAddress.getAllByName(host);
				if (hosts != null && hosts.length > 0) {
					host = hosts[sequence % hosts.length].getHostAddress();
				}
			} catch (UnknownHostException e) {
				;
			}

			if (this.transId == null) {
				// A transaction id is generated only once per instance; later calls keep it unless
				// setTransId changes it.
				this.transId = Integer.toString(nextSequence());
			}

			if (this.connection == null) {
				this.connection = new ConversionCommand();
			}

			Enumeration keys;
			String key;
			String value;
			// Each command type gets its own parameter set: DocumentCommand adds display info and
			// SArDOMID, ConversionCommand adds PARTIDX, and any other ServerCommand receives only
			// the extra parameters.
			if (this.connection instanceof ConversionCommand) {
				this.connection.setParameter("PARTIDX", "-1");
				this.connection.setParameter("FileSize", Long.toString(doc.length));
				this.connection.setParameter("FileFormat", "2");
				// The hash is computed over the whole document only when no md5 was set
				// beforehand.
				if (this.md5 == null) {
					this.md5 = md5Hex(doc);
				}

				this.connection.setParameter("MD5", this.md5);
				this.connection.setParameter("OriginKey", this.originKey);
				this.connection.setParameter("ProcID", this.procId);
				this.connection.setParameter("TransID", this.transId);
				this.connection.setParameter("DeviceType", "1");
				this.connection.setParameter("LoadingChunk", "1");
				this.connection.setParameter("DT", "2");
				this.connection.setParameter("VER", this.version);
				this.connection.setParameter("CS", Integer.toString(this.chunkSize));
				this.connection.setParameter("ResponseRequire", "1");
			} else if (this.connection instanceof DocumentCommand) {
				this.connection.setParameter("FileSize", Long.toString(doc.length));
				this.connection.setParameter("FileFormat", "2");
				this.connection.setParameter("CS", Integer.toString(this.chunkSize));
				this.connection.setParameter("DT", "2");
				this.connection.setParameter("DI", this.displayInfo);
				this.connection.setParameterValues("SArDOMID", new String[] { "i0", "M=\"1\"" });
				this.connection.setParameter("DeviceType", "1");
				this.connection.setParameter("VER", this.version);
				if (this.md5 == null) {
					this.md5 = md5Hex(doc);
				}

				this.connection.setParameter("MD5", this.md5);
				this.connection.setParameter("OriginKey", this.originKey);
				this.connection.setParameter("ProcID", this.procId);
				this.connection.setParameter("TransID", this.transId);
				this.connection.setParameter("LoadingChunk", "1");
				this.connection.setParameter("ResponseRequire", "1");
			}

			keys = this.extraParams.keys();

			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				value = (String) this.extraParams.get(key);
				this.connection.setParameter(key, value);
			}

			// Both channels go to the same host on separately configured ports; the UCSDump flag
			// read below turns on hex logging of each result.
			this.aspSocket = (SocketChannelBinding) ChannelFactory.createChannel(host,
				properties.getIntProperty("Attachment.Server.port.asp", ServerDefaults.ASP_PORT));
			this.rqpSocket = (SocketChannelBinding) ChannelFactory.createChannel(host,
				properties.getIntProperty("Attachment.Server.port.rqp", ServerDefaults.RQP_PORT));
			boolean dump = properties.getBooleanProperty("Attachment.Server.UCSDump", false);


			this.aspSocket.connect();
			this.rqpSocket.connect();

			// Each ChannelSession receives a PipedInputStream, and convert reads the server's
			// packets from the DataInputStream wrapped around that same pipe.
			PipedInputStream aspReader = new PipedInputStream();
			DataInputStream aspIn = new DataInputStream(aspReader);
			this.aspChannel = new ChannelSession(this.aspSocket, aspReader, this.originKey);
			PipedInputStream rqpReader = new PipedInputStream();
			DataInputStream rqpIn = new DataInputStream(rqpReader);
			this.rqpChannel = new ChannelSession(this.rqpSocket, rqpReader, this.originKey);
			SharedLogger.log(100, "Sockets connection made");
			// Registration happens before the readiness wait; the loop below polls both sessions
			// up to 15 times at 200 ms, about 3 seconds in total.
			selectorThread.register(this.aspSocket.getChannel(), this.aspChannel);
			selectorThread.register(this.rqpSocket.getChannel(), this.rqpChannel);
			SharedLogger.log(100, "Waiting for channels to register");

			int i;
			for (i = 0; i < 15 && (!this.aspChannel.isReady() || !this.rqpChannel.isReady()); ++i) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					;
				}
			}

			// If either channel is still not ready, this block is skipped and an IOException is
			// thrown after cleanup.
			if (this.aspChannel.isReady() && this.rqpChannel.isReady()) {
				// send the process id over the rqp channel
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(b);
				CommandPacket packet = new CommandPacket();
				// A type 13 packet carrying the process id bytes goes out on RQP before the
				// command is sent on ASP.
				packet.setType(13);
				packet.setData(this.procId.getBytes());
				packet.writeTo(out);
				out.flush();
				this.rqpChannel.send(b.toByteArray());
				out.close();

				// send the command to start the conversion
				b = new ByteArrayOutputStream();
				out = new DataOutputStream(b);
				packet = new CommandPacket();
				packet.setCommand(this.connection);
				packet.writeTo(out);
				out.flush();
				this.aspChannel.send(b.toByteArray());
				SharedLogger.log(4, "Sent command to AS TransID:" + this.transId);
				out.close();
				packet = new CommandPacket();
				// The timeout property is read only if no explicit timeout was set; the deadline
				// is measured from after the command is sent.
				if (this.timeout == 0L) {
					this.timeout = properties.getIntProperty("Attachment.Server.timeout",
						ServerDefaults.TIMEOUT);
				}

				long start = System.currentTimeMillis();
				long deadline = start + this.timeout;

				while (true) {
					while (true) {
						// A packet is read only once at least six bytes are buffered; each pass
						// checks both streams, ASP first.
						if (this.aspSocket.isConnected() && aspIn.available() >= 6) {
							packet.readFrom(aspIn);
							byte[] buf;
							switch (packet.getType()) {
								case 4:
									SharedLogger.log(4,
										"Received ASPcommandPacket.SERVER_CMD_CONVERSION_INDICATOR: "
											+ packet.getData()[0]);
									// A first data byte of 3 or more ends the conversion with an
									// ASPException describing the packet's type and length.
									if (packet.getData()[0] >= 3) {
										throw new ASPException(packet);
									}
									break;
								case 5:
									SharedLogger.log(4,
										"Received ASPcommandPacket.SERVER_CMD_CONVERSION_FILE_INDICATOR: "
											+ packet.getData()[0]);
									// A first data byte of 0 makes convert send the whole document
									// as one type 6 packet; the size logged is the encoded
									// packet's size, not the document's.
									if (packet.getData()[0] == 0) {
										CommandPacket p = new CommandPacket();
										p.setType(6);
										p.setData(doc);
										ByteArrayOutputStream buf2 = new ByteArrayOutputStream();
										DataOutputStream out2 = new DataOutputStream(buf2);
										p.writeTo(out2);
										out2.flush();
										i = buf2.size();
										this.aspChannel.send(buf2.toByteArray());
										out2.close();
										SharedLogger.log(4, "Sent file content to AS, size: " + i);
									}
									break;
								case 10:
									if (packet.getData()[0] != 0) {
										throw new ASPException("Error receiving conversion result");
									}
									break;
								case 11:
									// The result drops the packet's first data byte, e.g. a
									// 101-byte payload yields 100 result bytes.
									buf = new byte[packet.getDataLength() - 1];
									System.arraycopy(packet.getData(), 1, buf, 0, buf.length);
									this.result = buf;
									SharedLogger.log(4,
										"Received ASPcommandPacket.SERVER_CONVERSION_RESULT: "
											+ this.result.length);
									if (dump) {
										SharedLogger.log(4,
											HexUtil.toSpacedHexWrapped(this.result).toString());
									}
									// Returning here runs the finally block, so the channels are
									// closed before the caller reads getResult.
									return;
								default:
									SharedLogger.log(4,
										"Received packet from asp: " + packet.getType() + " size: "
											+ packet.getLength());
							}
						}

						if (this.rqpSocket.isConnected() && rqpIn.available() >= 6) {
							packet.readFrom(rqpIn);
							byte[] data;
							switch (packet.getType()) {
								case 15:
									SharedLogger.log(4,
										"Received ASPcommandPacket.SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY size= "
											+ packet.getLength());
									break;
								case 16:
									// The first data byte must be 0; the payload needs at least
									// six bytes, and when it has more, bytes 2 to 5 hold a
									// little-endian key length.
									if (packet.getData()[0] != 0) {
										throw new ASPException("Document conversion failed");
									}

									byte[] buf = packet.getData();
									if (buf.length < 6) {
										throw new ASPException("Invalid conversion result");
									}
									i = 0;
									data = null;
									if (buf.length > 6) {
										// little-endian length of the result key
										i = buf[2] & 255 | (buf[3] & 255) << 8
											| (buf[4] & 255) << 16 | (buf[5] & 255) << 24;
										// Rejects a negative length (top byte set) or a key that
										// would run past the end of the payload.
										if (i < 0 || i > buf.length - 6) {
											throw new ASPException("Invalid conversion result");
										}
										byte[] id = new byte[i];
										System.arraycopy(buf, 6, id, 0, id.length);
									}

									// The result is everything after the six-byte header and the
									// key. Example: a 10-byte payload with length bytes 2,0,0,0
									// gives i = 2, skips bytes 6 and 7, and copies bytes 8 and 9;
									// a payload of exactly six bytes gives an empty result.
									data = new byte[buf.length - i - 6];
									System.arraycopy(buf, i + 6, data, 0, data.length);
									this.result = data;
									SharedLogger.log(4,
										"Received ASPcommandPacket.SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE: "
											+ this.result.length);
									if (dump) {
										SharedLogger.log(4,
											HexUtil.toSpacedHexWrapped(this.result).toString());
									}

									return;
								default:
									SharedLogger.log(4,
										"Received packet from rqp: " + packet.getType() + " size: "
											+ packet.getLength());
							}
						}

						// Fails only when both sockets are down; while either one stays connected,
						// polling continues.
						if (!this.aspSocket.isConnected() && !this.rqpSocket.isConnected()) {
							throw new ASPException("All channels to AS disconnected");
						}

						// Sleeps 100 ms only when neither stream has six bytes buffered, so
						// waiting packets are drained without delay.
						if (aspIn.available() < 6 && rqpIn.available() < 6) {
							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								;
							}
						}

						// Checked once per pass after both streams are polled; passing the
						// deadline throws the transcoder's external timeout exception.
						if (System.currentTimeMillis() > deadline) {
							throw new HttpContentTranscoderDeviceIOException(
								HttpContentTranscoderDeviceIOException.EXTERNAL_TIMEOUT_EXCEPTION,
								"Connection timeout");
						}
					}
				}
			}

			// Reached only when the channels never became ready, since the loop above exits solely
			// by return or throw.
			throw new IOException("Error connecting to attachment server: Cannot register channel");
		} finally {
			// Each session is unregistered from the selector before it is closed and its socket
			// disconnected; any failure here is swallowed so it does not replace the result or the
			// exception from the try block.
			try {
				if (this.aspChannel != null) {
					selectorThread.unregister(this.aspChannel);
					this.aspChannel.close();
				}

				if (this.aspSocket != null) {
					this.aspSocket.disconnect();
				}

				if (this.rqpChannel != null) {
					selectorThread.unregister(this.rqpChannel);
					this.rqpChannel.close();
				}

				if (this.rqpSocket != null) {
					this.rqpSocket.disconnect();
				}
			} catch (Throwable e) {
				;
			}

			// The fields are cleared so a later convert call on the same instance opens fresh
			// channels.
			this.aspSocket = null;
			this.rqpSocket = null;
			this.aspChannel = null;
			this.rqpChannel = null;
		}
	}

	/**
	 * Return an md5 hex-string representation of a byte array.
	 *
	 * @return the md5 hex-string representation.
	 */
	public static String md5Hex(byte[] bytes) throws IOException {
		byte[] digest;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm is rethrown as an unchecked exception.
			throw new RuntimeException("No MD5 hash support");
		}

		md5.update(bytes);
		digest = md5.digest();
		StringBuffer output = new StringBuffer();

		for (int i = 0; i < digest.length; ++i) {
			// ORing with 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g.
			// byte 0x0a gives "10a" and then "0a"; the output is 32 lowercase hex characters.
			output.append(Integer.toHexString((digest[i] & 255) | 0x100).substring(1));
		}

		return output.toString();
	}
}
