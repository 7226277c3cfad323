package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.core.base.gme.messaging.transport.logging.GmeConstants;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Root class for GME messages.
 */
public abstract class Message2 implements MessageConstants {

	/** MessageCallback object. */
	public MessageCallback responder;

	/** Version of protocol. */
	public int version;

	/** Whether the destination was flagged. */
	public boolean flagged;

	/** Content identifier. */
	public byte[] contentId;

	/** Destination of message. */
	public byte[] destination;

	/** Source of message. */
	public byte[] source;

    /** Route of message. */
    public byte[] via;	
	
	/** Transaction identifier. */
	public int transactionId;

	/** Whether an acknowledgment was requested. */
	public boolean ackRequested = false;

	/** Urgent flag. */
	public boolean urgent;

	/** Label. */
	public String label;

	/** Retry count. */
	public int retryCount;

	/** Command type of this message. */
	public int command;

	// Message command types
	/** Data message. */
	public static final int DATA_COMMAND = 0x03;

	/** Delivery notification message. */
	public static final int DELIVERY_COMMAND = 0xfc;

	/** System check message. */
	public static final int SYSTEM_CHECK_COMMAND = 0x0a;

	/** System ok message. */
	public static final int SYSTEM_OK_COMMAND = 0x0b;

	/** Transaction failure message. */
	public static final int TRANSACTION_FAILURE_COMMAND = 0xfd;

	/** Unknown message. */
	public static final int UNKNOWN_COMMAND = 0xff;

	/** Name for the data message. */
	public static final String DATA_NAME = "DATA";

    /** Name for the delivery notification message. */
    public static final String DELIVERY_NAME = "DELIVERY";	
	
	/** Name for the system check message. */
	public static final String SYSTEM_CHECK_NAME = "SYSTEM CHECK";

	/** Name for the system ok message. */
	public static final String SYSTEM_OK_NAME = "SYSTEM OK";

	/** Name for the transaction failure message. */
	public static final String TRANSACTION_FAILURE_NAME = "TRANSACTION_FAILURE";

	/** Name for an unknown message. */
	public static final String INVALID_NAME = "INVALID";

	/**
	 * Message subclasses indexed by command type, used to create the correct
	 * subclass for a command.
	 */

	public static Class[] commandClasses = new Class[255];

	static {
		/*
		 * Commands without a class here are parsed into an ErrorMessage.
		 */
		commandClasses[DATA_COMMAND] = (new DataMessage()).getClass();

        // The index is the command byte. With 255 slots the valid indexes are 0 to 254, so 0xff
        // has no slot and parse treats it as unsupported. Each entry runs its class's constructor
        // once during class initialisation.
        commandClasses[DELIVERY_COMMAND] = (new DeliveryMessage()).getClass();
            
		commandClasses[SYSTEM_CHECK_COMMAND] = (new SystemCheckMessage())
				.getClass();

		commandClasses[SYSTEM_OK_COMMAND] = (new SystemOkMessage()).getClass();

		commandClasses[TRANSACTION_FAILURE_COMMAND] = (new TransactionFailureMessage())
				.getClass();
	}

	/**
	 * Retrieves the label.
	 * 
	 * @return label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Specifies the label for this message.
	 * 
	 * @param label
	 *            to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Generates the bytes that make up the GmeMessage.
	 * 
	 * @return the bytes that make up this message
	 * @throws IOException
	 *             on I/O error
	 */
	public byte[] encode() throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		writeTo(byteArrayOutputStream);
		// Closing a ByteArrayOutputStream has no effect, so encode and toBytes give the same
		// bytes.
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Creates a subclass of Message2 from an array of bytes.
	 * 
	 * @param abyte0
	 *            message bytes
	 * @param abyte1
	 *            source override, may be null
	 * @return GME message
	 * @throws GmeException
	 *             if the bytes cannot be parsed
	 */
	public static Message2 parse(byte[] abyte0, byte[] abyte1) throws GmeException {
		return parse(abyte0, abyte1, null);
	}

	/**
	 * Creates a subclass of Message2 from an array of bytes.
	 * 
	 * @param abyte0
	 *            message bytes
	 * @param abyte1
	 *            source override, may be null
	 * @param callback
	 *            callback object
	 * @return GME message
	 * @throws GmeException
	 *             if the bytes cannot be parsed
	 */
	public static Message2 parse(byte[] abyte0, byte[] abyte1,
			MessageCallback callback) throws GmeException {
		return parse(new ByteArrayInputStream(abyte0), abyte1, callback);
	}

	/***
	 * Factory for instantiating Message* by their command number
	 * 
	 * @param command
	 *            Command ID for this Message
	 * @return A Message with its command field set to command, but otherwise
	 *         uninitialized, or null if the command has no class.
	 */
	public static Message2 create(int command) {

		Message2 message = null;

		try {
			// A command outside 0 to 254 throws ArrayIndexOutOfBoundsException, because only the
			// reflection exceptions are caught. An empty slot, or a failed instantiation, returns
			// null.
			Class messageClass = commandClasses[command];

			if (messageClass != null)
				message = (Message2) messageClass.newInstance();
		} catch (java.lang.IllegalAccessException e) {
		} catch (java.lang.InstantiationException e) {
		}
		return message;
	}

	/**
	 * Parses a GmeMessage from a stream.
	 * <p>
	 * 
	 * @param inputStream
	 *            stream to read the message from
	 * @param sourceOverride
	 *            source to use instead of the one in the header, may be null
	 * @param message
	 *            callback object
	 * @return Message
	 * @throws GmeException
	 *             if the stream cannot be parsed
	 */
	public static Message2 parse(InputStream inputStream, byte[] sourceOverride,
			MessageCallback message) throws GmeException {
		String classString = "GmeMessage";
		String methodString = "create";

		Message2 msg = null;

		try {
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			byte[] source = null;
			byte[] destination = null;
            byte[] via = null;
			boolean flagged = false;
			byte[] contentId = null;
			int transactionId = 0;

			// check protocol version
			int version = inputStream.read();

			// The first byte must be 0x20. An empty stream reads -1 and fails here.
			if (version != VERSION_MARKER) {
				throw new VersionMismatchException(classString, methodString,
						SharedLogger.getResource("EXPECTED_VERSION") + " "
								+ VERSION_MARKER + ", "
								+ SharedLogger.getResource("RECEIVED_VERSION")
								+ " " + version);
			}

			int id;
			int type;

			/*
			 * This section is used for parsing the header
			 */
			while ((id = inputStream.read()) != HEADER_END_MARKER) {
				type = MoreEncoding.readMoreEncodedNumber(inputStream);
				byte[] data = readBytes(inputStream, type);
				if (id == CONTENT_ID_MARKER) {
					// The field under CONTENT_ID_MARKER fills source; writeTo writes the source
					// under the same marker. The content id comes later, from the CONTENT_MARKER
					// field.
					source = data;
				}

				else if (id == DESTINATION_MARKER) {
					destination = data;
					// When several destination fields appear, the last one wins, and flagged
					// follows that last one.
					flagged = false;
				} else if (id == DESTINATION_FLAGGED_MARKER) {
					destination = data;
					flagged = true;
				}

                else if (id == VIA_MARKER) {
                	
                    via = data;
                }
			}

			if (sourceOverride != null) {
				// The override replaces the header's source, even when the header carried none.
				source = sourceOverride;
			}

			// A 4-byte big-endian id directly after the header end. DataInputStream does not
			// buffer, so mixing its reads with direct reads on inputStream keeps the stream
			// position consistent.
			transactionId = dataInputStream.readInt();

			// Any byte other than CONTENT_MARKER here aborts parsing with an exception.
			if ((id = inputStream.read()) != CONTENT_MARKER) {
				throw new ThreeStringMessage(classString, methodString,
						SharedLogger.getResource("EXPECTED") + " "
								+ CONTENT_MARKER + ", "
								+ SharedLogger.getResource("RECEIVED") + " "
								+ id);
			}

			type = MoreEncoding.readMoreEncodedNumber(inputStream);

			byte[] data = readBytes(inputStream, type);
			contentId = data;

			/*
			 * End of header section
			 */

			// Get correct subclass of Message
			int command = inputStream.read();

			// Commands outside the table are treated like unsupported ones
			Class commandClass = (command >= 0 && command < commandClasses.length)
					? commandClasses[command] : null;
			// Any command without a class, including 0xff and -1 at end of stream, becomes an
			// ErrorMessage with DEFAULT_ERROR_CODE. Its process() therefore replies with a
			// transaction failure, and no body is read.
			if (commandClass == null) {

				msg = new ErrorMessage();

				msg.setFlagged(flagged);
				msg.setContentId(contentId);
				msg.setSource(source);
				msg.setDestination(destination);
                msg.setVia(via);				
				msg.setTransactionId(transactionId);
				msg.setVersion(version);
				msg.setResponder(message);

				((ErrorMessage) msg).setErrorCode(DEFAULT_ERROR_CODE);
				((ErrorMessage) msg).setErrorMessage("");

			} else {
				// Needs a public no-argument constructor. A reflection failure is swallowed, and
				// parse then returns null.
				msg = (Message2) commandClass.newInstance();

				msg.setFlagged(flagged);
				msg.setContentId(contentId);
				msg.setSource(source);
				msg.setDestination(destination);
				msg.setVia(via);								
				msg.setTransactionId(transactionId);
				msg.setVersion(version);
				msg.setResponder(message);

				// The body is read last, from the position right after the content id. An
				// AuthenticationException2 is a GmeException and passes out of parse unwrapped.
				msg.readBody(dataInputStream);
			}

		} catch (java.lang.IllegalAccessException e) {
		} catch (java.lang.InstantiationException e) {
		} catch (java.io.IOException e) {
			// Any I/O failure, including a truncated stream, is rethrown as a GmeException
			// carrying the original exception's text.
			throw new GmeException(classString, methodString, e.toString());
		}
		return msg;
	}

	/**
	 * Compares this Message to another Message to determine if they are
	 * different.
	 * 
	 * @param message
	 *            the message
	 * @return a description of message differences, or and empty string if
	 *         there are none
	 */
	public String describeDifferences(Message2 message) {
		// An empty result means equal; equals depends on this.
		String result = new String();

		if (message.getVersion() != this.version) {
			result = result + "Expected version number is " + this.version
					+ ", actual is " + message.getVersion() + ". ";
		}

		if (!java.util.Arrays
				.equals(message.getContentId(), this.contentId)) {
			result = result + "Expected content identifier is "
					+ this.contentId + ", actual is "
					+ message.getContentId() + ". ";
		}

		if (message.getCommand() != this.command) {
			result = result + "Expected command is " + this.command
					+ ", actual is " + message.getCommand() + ". ";
		}

		if (!java.util.Arrays.equals(message.getDestination(),
				this.destination)) {
			result = result + "Expected destination is "
					+ new String(this.destination) + ", actual is "
					+ new String(message.getDestination()) + ". ";
		}

		if (!java.util.Arrays.equals(message.getSource(), this.source)) {
			result = result + "Expected source is "
					+ new String(this.source) + ", actual is "
					+ new String(message.getSource()) + ". ";
		}

		if (message.getTransactionId() != this.transactionId) {
			result = result + "Expected transaction identifier is "
					+ this.transactionId + ", actual is "
					+ message.getTransactionId() + ". ";
		}

		return result;
	}

	/**
	 * Messages are equal when describeDifferences finds no difference.
	 * 
	 * @param o
	 *            message
	 * @return true if there are no differences
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		// The argument must be a Message2, or the cast throws.
		return (this.describeDifferences((Message2) o)).length() == 0;
	}

	/**
	 * Reading a message.
	 * 
	 * @param datainputstream
	 *            message
	 * @throws AuthenticationException2
	 *             if the body is rejected
	 * @throws IOException
	 *             on I/O error
	 */
	public abstract void readBody(DataInputStream datainputstream)
			throws AuthenticationException2, IOException;

	/**
	 * Contains the functionality of this message.
	 */
	public abstract void process() throws Throwable;

	/**
	 * Returns the callback class, if any, to which this message will be sent.
	 * 
	 * @return MessageCallback
	 */
	public MessageCallback getResponder() {
		return responder;
	}

	/**
	 * Gets the message-command type of the current message.
	 * @return command type of this message
	 */
	public int getCommand() {
		return command;
	}

	/**
	 * Gets a human-readable name for the type of this message.
	 * @return readable name of this message's command type
	 */
	public String getCommandName() {
		// Any other command, including UNKNOWN_COMMAND, is named INVALID.
		switch (command) {
		case DATA_COMMAND:
			return DATA_NAME;

        case DELIVERY_COMMAND:
            return DELIVERY_NAME;
			
        case SYSTEM_CHECK_COMMAND:
			return SYSTEM_CHECK_NAME;

		case SYSTEM_OK_COMMAND:
			return SYSTEM_OK_NAME;

		case TRANSACTION_FAILURE_COMMAND:
			return TRANSACTION_FAILURE_NAME;

		default:
			return INVALID_NAME;
		}
	}

	/**
	 * Gets the content ID of this message.
	 * @return content ID
	 */
	public byte[] getContentId() {
		return contentId;
	}

	/**
	 * Gets destination of this message.
	 * @return destination
	 */
	public byte[] getDestination() {
		return destination;
	}

	/**
	 * Gets the source of this message.
	 * @return source
	 */
	public byte[] getSource() {
		return source;
	}

	/**
	 * Gets the transaction ID (number) for this message.
	 * @return transaction ID
	 */
	public int getTransactionId() {
		return transactionId;
	}

	/**
	 * Gets the protocol version number for this message.
	 * @return version number
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Utility for getting the serialized data for a Message.
	 * 
	 * @return serialized data for this message
	 * @throws IOException
	 *             on I/O error
	 */
	public byte[] toBytes() throws java.io.IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		writeTo(byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Checks if the destination was flagged.
	 * 
	 * @return true if flag was set, otherwise false
	 */
	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Utility for reading a byte stream, which is prefixed with the number of
	 * bytes in the stream.
	 * 
	 * @param datainputstream
	 *            data input stream
	 * @return byte array
	 * @throws IOException
	 *             on I/O error
	 */
	public static byte[] readPrefixedBytes(DataInputStream datainputstream)
			throws java.io.IOException {
		return readLength(datainputstream, MoreEncoding.readMoreEncodedNumber(datainputstream));
	}

	/**
	 * Reads the given number of bytes, growing the result only as data
	 * actually arrives.
	 */
	private static byte[] readLength(InputStream inputStream, int length)
			throws IOException {
		// A negative length is rejected before anything is allocated.
		if (length < 0) {
			throw new IOException("Invalid length " + length);
		}
		// The buffer is capped at 4096 bytes, so output grows only as bytes arrive. A declared
		// length of 1000000 followed by 10 bytes and end of stream throws EOFException after using
		// a 4096-byte buffer.
		int chunk = Math.min(length, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop continues until the count is
			// met. -1 means the stream ended early. A length of 0 returns an empty array without
			// reading.
			int n = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}


	/**
	 * Reads a big-endian integer prefixed with its number of bytes.
	 * 
	 * @param inputStream
	 *            byte stream
	 * @return the integer read
	 * @throws IOException
	 *             on I/O error
	 */
	public static int readEncodedInt(InputStream inputStream)
			throws IOException {
		int number = 0;
		int bytes = MoreEncoding.readMoreEncodedNumber(inputStream);

		// Example: length 2 with bytes 0x01 0x02 gives 0x0102 = 258. With more than 4 bytes, the
		// earlier bytes are shifted out of the int.
		while (bytes > 0) {
			number <<= 8;
			number += inputStream.read();
			bytes--;
		}

		return number;
	}

	/**
	 * Reads in the bytes of a message.
	 * 
	 * @param inputStream
	 *            byte stream
	 * @param bytes
	 *            number of bytes to read
	 * @return byte array
	 * @throws IOException
	 *             on I/O error
	 */
	public static byte[] readBytes(InputStream inputStream, int bytes)
			throws IOException {
		return readLength(inputStream, bytes);
	}

	/**
	 * Writing the connection callback.
	 * 
	 * @param responder
	 *            callback object
	 */
	public void setResponder(MessageCallback responder) {
		this.responder = responder;
	}

	/**
	 * Specifies whether the destination is flagged.
	 * 
	 * @param flag
	 *            flag value
	 */
	public void setFlagged(boolean flag) {
		flagged = flag;
	}

	/**
	 * Modifier for writing the contentId.
	 * 
	 * @param byteArray
	 *            byte array
	 */
	public void setContentId(byte[] byteArray) {
		contentId = byteArray;
	}

	/**
	 * Sets the destination address.
	 * 
	 * @param byteArray
	 *            byte array
	 */
	public void setDestination(byte[] byteArray) {
		destination = byteArray;

	}

	/**
	 * Writes the source.
	 * 
	 * @param byteArray
	 *            byte array
	 */
	public void setSource(byte[] byteArray) {
		source = byteArray;
	}

	/**
	 * Writes transactionId.
	 * 
	 * @param transactionIdentifier
	 *            transaction identifier
	 */
	public void setTransactionId(int transactionIdentifier) {
		transactionId = transactionIdentifier;
	}

	/**
	 * Sets the protocol version.
	 * 
	 * @param v
	 *            integer
	 */
	public void setVersion(int v) {
		version = v;
	}

	/***************************************************************************
	 * Method is used to serialize the message header and content.
	 * <p>
	 * 
	 * @param outputStream
	 *            output stream
	 * @throws IOException
	 *             on I/O error
	 */
	public void writeTo(OutputStream outputStream) throws IOException {

		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		// The field order must match parse: version, source field, destination, header end,
		// transaction id, then content marker and content id. Subclasses append their command byte
		// afterwards. source, destination and contentId must be non-null, or .length throws.
		outputStream.write(VERSION_MARKER);

		outputStream.write(CONTENT_ID_MARKER);
		
		// Write via (if any) and source
		if( via != null )
		{

			// With a via, the CONTENT_ID_MARKER field carries the via, and the source follows as a
			// separate SOURCE_PREFIX_MARKER field.
			MoreEncoding.writeMoreEncodedNumber(outputStream, via.length);
						
			writeBytes(outputStream, via);		
			
			outputStream.write(SOURCE_PREFIX_MARKER);
			MoreEncoding.writeMoreEncodedNumber(outputStream, source.length);
			
			writeBytes(outputStream, source);
			
			
		}
		else
		{

			MoreEncoding.writeMoreEncodedNumber(outputStream, source.length);

			writeBytes(outputStream, source);
		}

		// Write destination
		if (flagged) {

			outputStream.write(DESTINATION_FLAGGED_MARKER);

		} else {
			outputStream.write(DESTINATION_MARKER);
		}
		// The destination field's marker byte is what carries the flagged setting.
		MoreEncoding.writeMoreEncodedNumber(outputStream,
				destination.length);
		writeBytes(outputStream, destination);

		//Write termination header
		outputStream.write(HEADER_END_MARKER);
		// Write transaction ID
		dataOutputStream.writeInt(transactionId);
		outputStream.write(CONTENT_MARKER);
		MoreEncoding.writeMoreEncodedNumber(outputStream,
				contentId.length);
		writeBytes(outputStream, contentId);


	}

	/**
	 * Writes out bytes.
	 * 
	 * @param outputStream
	 *            byte stream
	 * @param bytes
	 *            the bytes to write
	 * @throws IOException
	 *             on I/O error
	 */
	public void writeBytes(OutputStream outputStream, byte[] bytes)
			throws IOException {
		outputStream.write(bytes);
	}

	/**
	 * Specifies the routing address of this message.
	 * 
	 * @param via
	 *            routing address
	 */
	public void setVia(byte[] via)
	{
		this.via = via;
	}

	/**
	 * Gets the routing address of this message.
	 * 
	 * @return routing address
	 */
	public byte[] getVia()
	{
		return via;
	}
	
	/**
	 * Adds attributes for the message like transaction id, content id,
	 * source, destination, command name etc
	 */
	public void addLogAttributes(PaneLogAttribute attributes)
	{
		attributes.add(GmeConstants.TRANSACTION_ID, getTransactionId());
		// new String uses the platform default charset. A null content id, source or destination
		// throws here.
		attributes.add(GmeConstants.CONTENT_ID, new String(getContentId()));
		attributes.add(GmeConstants.SOURCE, new String(getSource()));
		attributes.add(GmeConstants.DESTINATION, new String(getDestination()));
		attributes.add(GmeConstants.COMMAND_NAME, getCommandName());
	}
	
	/**
	 * Sets whether this message requested an acknowledgment.
	 */
	public void setAckRequested(boolean ackRequested)
	{
		this.ackRequested = ackRequested;

	}

	/**
	 * Returns whether this message requested an acknowledgment.
	 * @return boolean whether ACK was requested
	 */
	public boolean isAckRequested()
	{
		return ackRequested;
	}
	
	public void setUrgent(boolean urgent)
	{
		this.urgent = urgent;
	}

	public boolean isUrgent()
	{
		return urgent;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
	
}
