package net.rim.protocol.im.service.header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.ReadableMessage;
import net.rim.protocol.im.service.message.WritableMessage;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * A Protocol Data Unit (PDU).
 */
public class Pdu implements ReadableMessage, WritableMessage {
	public static final short TYPE_0 = 0x0000;
	public static final short TYPE_1 = 0x0001;
	public static final short TYPE_2 = 0x0002;

	public static final short TYPE_3 = 0x0003;

	public static final short TYPE_4 = 0x0004;

	public static final short TYPE_129 = 0x0081;

	public static final short TYPE_130 = 0x0082;
	public static final short TYPE_131 = 0x0083;
	public static final short TYPE_132 = 0x0084;
	public static final short TYPE_255 = 0xff;

	public static final short TYPE_16 = 0x0010;

	
	/**
	 * Constant for unset short, int, and long values. Used as a check during
	 * validation.
	 */
	public static final short UNSET_SHORT = -1;
	/**
	 * These match the -1 starting values of command, messageNumber and sequenceNumber.
	 * prepareForWrite tests for them.
	 */
	public static final int UNSET_INT = -1;
	public static final long UNSET_LONG = -1;

	/**
	 * Number of bytes in the fixed-length PDU header.
	 */
	public static final int HEADER_LENGTH = 12;

	/**
	 * Empty byte array used to initialize the data section of this PDU.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Version written into outgoing PDUs by default.
	 */
	private static short DEFAULT_VERSION = (short) 0x30;
	
	/**
	 * Specifies a protocol version of 1.
	 */
	private static final short VERSION_ONE = (short) 1;
	
	/**
	 * Specifies a protocol version of 0.
	 */
	private static final short VERSION_ZERO = (short) 0;

	/**
	 * Comparator used to order the headers before writing the packet.
	 */
	private static final Comparator HEADER_ORDER = new HeaderTypeComparator();

	/**
	 * Indicates the initial ack-requested flag value.
	 */
	private static final boolean INITIAL_FLAG = true;

	/**
	 * Indicates the initial message number and PDU length.
	 */
	private static final int INITIAL_INT = 0;

	/**
	 * Indicates the initial sequence number.
	 */
	private static final long INITIAL_LONG = 0;
	/**
	 * Indicates the initial read state value for read and write methods.
	 */
	private static final StreamState INITIAL_STATE = StreamState.PREPARE;


	/**
	 * Outgoing PDUs carry DEFAULT_VERSION. A read replaces it with the value received.
	 */
	private short version = DEFAULT_VERSION;
	/**
	 * Specifies the operation to perform. Must be set before
	 * serializing.
	 */
	private short command = -1;

	/**
	 * Reference number used to uniquely identify transactions between the
	 * client and server.
	 */
	private int messageNumber = -1;

	/**
	 * Reference number used to uniquely identify transactions between the
	 * client and server.
	 */
	private long sequenceNumber = -1;

	/**
	 * Number of bytes in the PDU including headers and data. This field is only
	 * valid on a received PDU or for a PDU that has already been serialized
	 * once.
	 */
	private int pduLength;

	/**
	 * Flag indicating whether or not an acknowledgment is requested.
	 */
	private boolean acknowledged;

	/**
	 * Type code for the first extension header in this PDU or 0 to indicate
	 * that here are no extension headers.
	 */
	private short nextHeaderType = 0;
	/**
	 * Total number of bytes used to store the extension headers in this PDU.
	 */
	private int headersLength;

	/**
	 * Raw bytes of data within the PDU.
	 */
	private byte[] data = EMPTY_BYTES;


	
	/**
	 * Index of the header that was last read or written.
	 */
	private int headerIndex;
	
	/**

	 * List of extension headers for this PDU.
	 */
	private List headers;


	/**
	 * Indicates the next data to be read or written.
	 */
	private StreamState state = INITIAL_STATE;

	/**
	 * Creates a PDU for the given command with no message number or sequence
	 * number set.
	 */
	public Pdu(short command) {
		super();
		this.command = command;
		// Outgoing PDUs use an ArrayList because writeHeaders and prepareForWrite fetch headers by
		// index.
		headers = new ArrayList();		
	}

	/**
	 * Creates a PDU whose command is not yet known, to be filled in by
	 * reading it from a byte source.
	 */
	Pdu() {
		super();
		this.command = -1;
		// Incoming PDUs begin with the unset command and get their headers inserted one at a time
		// as readHeaders creates them.
		headers = new LinkedList();

	}

	/**
	 * Resumable reader: fixed fields, then extension headers, then data. When the source runs
	 * short it returns without moving to the next stage, and the next call continues there. After
	 * DONE it returns COMPLETED without reading.
	 */
	public final ReadState readFrom(MarkableByteSource source) {
		if (state == StreamState.DONE) {
			return ReadState.COMPLETED;
		}

		// Initialize necessary structures based on the PDU ID provided.
		if (state == StreamState.PREPARE) {
			prepare();
			state = StreamState.FIELDS;
		}

		// Read the fixed-length portion of the header.
		if (state == StreamState.FIELDS) {
			ReadState rs = readFixedFields(source);
			if (rs != ReadState.COMPLETED) {
				return rs;
			}
			state = StreamState.EXTENSION_HEADERS;
		}

		// Read each of the extension header blocks.
		if (state == StreamState.EXTENSION_HEADERS) {
			ReadState rs = readHeaders(source);
			if (rs != ReadState.COMPLETED) {
				return rs;
			}
			state = StreamState.DATA_FRAME;
		}

		// Read the variable length data part.
		if (state == StreamState.DATA_FRAME) {
			ReadState rs = readData(source);
			if (rs != ReadState.COMPLETED) {
				return rs;
			}
			state = StreamState.DONE;
			return ReadState.COMPLETED;
		}

		throw new IllegalStateException("Unknown read state for PDU: "
			+ state.name());
	}

	/**
	 * Resumable writer over the same stages and the same state field as readFrom. After DONE it
	 * writes nothing more until reset().
	 */
	public final WriteState writeTo(ByteSinkBuffer sink) {
		if (state == StreamState.DONE) {
			return WriteState.COMPLETED;
		}

		// Validate and prepare the headers before writing.
		if (state == StreamState.PREPARE) {
			// Must run before the fixed fields are written, because it sorts the headers and sets
			// nextHeaderType and pduLength, which those fields carry. It runs once per write,
			// before any byte goes out.
			prepareForWrite(true);
			state = StreamState.FIELDS;
		}

		// Write the fixed-length portion of the header.
		if (state == StreamState.FIELDS) {
			WriteState ws = writeFixedFields(sink);
			if (ws != WriteState.COMPLETED) {
				return ws;
			}
			state = StreamState.EXTENSION_HEADERS;
		}

		// Write each of the extension header blocks.
		if (state == StreamState.EXTENSION_HEADERS) {
			WriteState ws = writeHeaders(sink);
			if (ws != WriteState.COMPLETED) {
				return ws;
			}
			state = StreamState.DATA_FRAME;
		}

		// Write the variable length data part.
		if (state == StreamState.DATA_FRAME) {
			WriteState ws = writeData(sink);
			if (ws != WriteState.COMPLETED) {
				return ws;
			}
			state = StreamState.DONE;
			return WriteState.COMPLETED;
		}

		throw new IllegalStateException("Unknown read state: " + state.name());
	}

	/**
	 * Accepts a <code>PduVisitor</code>, which can be used to invoke
	 * processing based on the command of this <code>Pdu</code>.
	 * 
	 * @param visitor
	 *            PDU visitor that can process the <code>Pdu</code>.
	 * @return <code>PduVisitor.ACCEPT</code> if only this visitor should know
	 *         about the PDU, or <code>PduVisitor.FORWARD</code> to allow other
	 *         visitors to process the PDU.
	 */
	public boolean acceptVisitor(PduVisitor visitor) {
		// Dispatches on the command code. Commands with no registered handler reach visitUnknown.
		return PduDispatcher.dispatch(this, visitor);
	}

	
	/**
	 * Looks for a header of the specified type code. If none is found,
	 * <code>null</code> is returned.
	 */
	private ExtensionHeader findHeader(short headerType) {
		// Returns the first header with this type code. Later duplicates are never returned.
		ExtensionHeader result = null;
		Iterator iterator = headers.iterator();
		while (iterator.hasNext()) {
			ExtensionHeader header = (ExtensionHeader) iterator.next();
			if (header.getTypeCode() == headerType) {
				result = header;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes the first header of the specified type code and returns it. If
	 * none is found, <code>null</code> is returned.
	 */
	private ExtensionHeader removeHeader(short headerType) {
		ExtensionHeader oldHeader = null;
		Iterator iterator = headers.iterator();
		while (iterator.hasNext()) {
			oldHeader = (ExtensionHeader) iterator.next();
			if (oldHeader.getTypeCode() == headerType) {
				iterator.remove();
				break;
			}
			// Cleared on each miss, so a search that finds nothing returns null rather than the
			// last header checked.
			oldHeader = null;
		}
		return oldHeader;
	}

	/**
	 * Gets the total length of the encoded PDU. The PDU is not validated.
	 * 
	 * @param validate
	 *            not used.
	 * @return encoded length of the PDU in bytes.
	 */
	public int getTotalLength(boolean validate) {
		// Side effect: sorts the headers and recomputes nextHeaderType, the header ids,
		// headersLength and pduLength. For example, one 4-byte header and 10 data bytes give 12 +
		// 14 = 26.
		prepareForWrite(false);
		return HEADER_LENGTH + pduLength;
	}


	/**
	 * Retrieves the command value for this PDU. This is the main type code of
	 * the PDU, different than extension header type codes.
	 * 
	 * @return short indicating the PDU type.
	 */
	public short getCommand() {
		return command;
	}

	/**
	 * Retrieves the message number for this PDU, used to uniquely identify
	 * transactions between the client and server.
	 * 
	 * @return <code>int</code> message number.
	 */
	public int getMessageNumber() {
		return messageNumber;
	}

	/**
	 * Set the message number.
	 * 
	 * @param messageNumber
	 *            new value for the message number.
	 */
	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * Retrieves the sequence number for this PDU, used to uniquely identify
	 * transactions between the client and server.
	 * 
	 * @return <code>long</code> sequence number.
	 */
	public long getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Set the sequence number.
	 * 
	 * @param newValue new value for the sequence number.
	 */
	public void setSequenceNumber(long newValue) {
		sequenceNumber = newValue;
	}

	/**
	 * Checks whether or not the sender has requested an acknowledgment of
	 * success.
	 * 
	 * @return <code>boolean</code> indicating whether or not an
	 *         acknowledgment is requested.
	 */
	public boolean isAcknowledged() {
		return acknowledged;
	}

	/**
	 * Sets whether or not an acknowledgment of success is requested.
	 * 
	 * @param ackRequested
	 *            <code>true</code> if successful processing must be indicated,
	 *            <code>false</code> if not.
	 */
	public void setAcknowledged(boolean ackRequested) {
		this.acknowledged = ackRequested;
	}

	/**
	 * Retrieves the raw PDU data from this PDU. The array is not copied.
	 * 
	 * @return byte array containing binary data specific to this PDU type.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Sets the raw PDU data.
	 * 
	 * @param newValue
	 *            <code>byte</code> array containing binary data specific to
	 *            this PDU type.
	 */
	public void setData(byte[] newValue) {
		// Stored without copying. A null array makes prepareForWrite throw NullPointerException.
		data = newValue;
	}


	/**
	 * Gets the number of extension headers contained in this PDU.
	 * 
	 * @return <code>int</code> count of extension headers.
	 */
	public int getHeaderCount() {
		return headers.size();
	}

	/**
	 * Adds an extension header to the PDU. Duplicate headers should not be
	 * added; no checks are made to ensure uniqueness.
	 * 
	 * @param newHeader
	 *            the new header to add to the PDU.
	 */
	public void addHeader(ExtensionHeader newHeader) {
		// The order of adding does not matter for writing, because prepareForWrite sorts headers
		// by type code.
		headers.add(newHeader);
	}

	/**
	 * Checks the PDU to make sure that all the data has been deserialized. If
	 * it has not, an exception is thrown. This is a safety measure to ensure
	 * that IO is only performed on fully initialized objects.
	 * 
	 * @throws IllegalStateException
	 *             if the IO is not complete.
	 */
	public void checkComplete() {
		if (state != StreamState.DONE) {
			throw new IllegalStateException("IO for PDU is not complete: "
				+ state.name());
		}
	}

	/**
	 * Resets the necessary read and write state on this PDU and its headers.
	 */
	public void reset() {
		// Each header's own read or write state is reset too, so none stays at DONE from an
		// earlier pass.
		state = INITIAL_STATE;
		headerIndex = 0;

		Iterator iterator = headers.iterator();
		while (iterator.hasNext()) {
			ExtensionHeader header = (ExtensionHeader) iterator.next();
			header.reset();
		}
	}

	/**
	 * Reads the fixed-length header fields.
	 */
	private ReadState readFixedFields(MarkableByteSource source) {
		// Waits for all 12 bytes, so the fixed fields are never read partly.
		if (source.remaining() < HEADER_LENGTH) {
			return ReadState.MORE;
		}

		version = source.readUnsignedByte();
		command = source.readUnsignedByte();
		messageNumber = source.readUnsignedShort();
		sequenceNumber = source.readUnsignedInt();
		pduLength = source.readUnsignedShort();
		// Only the lowest bit of this byte sets the acknowledgment flag.
		acknowledged = ((source.readUnsignedByte() & 1) == 1);
		nextHeaderType = source.readUnsignedByte();

		return ReadState.COMPLETED;
		
	}

	/**
	 * Writes the fixed-length portion of the header.
	 */
	private WriteState writeFixedFields(ByteSinkBuffer sink) {
		if (sink.remaining() < HEADER_LENGTH)
			return WriteState.MORE;

		sink.writeShort(version);
		sink.writeShort(command);
		sink.writeInt(messageNumber);
		sink.writeLong(sequenceNumber);
		sink.writeInt(pduLength);
		sink.writeShort(acknowledged ? (short) 1 : (short) 0);
		sink.writeShort(nextHeaderType);

		return WriteState.COMPLETED;
	}

	/**
	 * Reads extension headers from the byte source.
	 */
	private ReadState readHeaders(MarkableByteSource source) {
		// Repeatedly read headers until the code 0 is found.
		while (nextHeaderType != 0) {
			// Get the next header, resuming read state when possible.
			ExtensionHeader header;
			// On a resumed call, the header at headerIndex was created by an earlier partial read.
			// It is reused so it keeps its progress.
			if (headers.size() > headerIndex) {
				header = (ExtensionHeader) headers.get(headerIndex);
			} else {
				// An unsupported type code makes HeaderFactory throw IllegalArgumentException,
				// which ends the read.
				header = HeaderFactory.getInstance().createHeader(nextHeaderType);
				headers.add(headerIndex, header);
			}

			// Finish reading of the extension header and cache data
			// necessary to continue to the next header.
			ReadState rs = header.read(source);
			if (rs != ReadState.COMPLETED) {
				return rs;
			}

			// Check the number of bytes read by the header and store
			// information that must be read when a new header
			// object is created.
			headerIndex++;
			// Each header carries the type code of the header after it. A value of 0 ends the
			// chain.
			nextHeaderType = header.getHeaderId();
			headersLength += header.getLength(true);
			// Checked after each complete header, so the bytes of the header that crosses the
			// limit have already been consumed.
			if (headersLength > pduLength) {
				throw new IllegalArgumentException(
					"Extension headers exceed PDU length: " + headersLength
						+ " > " + pduLength);
			}
		}

		// Retrieve the first header type.
		if (headers.size() > 0) {
			// Sets nextHeaderType back to the first header's type and headerIndex back to 0, so a
			// later writeHeaders starts from the first header.
			ExtensionHeader header = (ExtensionHeader) headers.get(0);
			nextHeaderType = header.getTypeCode();
			headerIndex = 0;
		}

		return ReadState.COMPLETED;
	}

	/**
	 * Writes extension headers to the byte sink.
	 */
	private WriteState writeHeaders(ByteSinkBuffer sink) {
		// Resumes at headerIndex. A header that returns partway through is retried on the next
		// call, keeping its own progress.
		while (headerIndex < headers.size()) {
			ExtensionHeader header = (ExtensionHeader) headers.get(headerIndex);
			WriteState ws = header.write(sink);
			if (ws != WriteState.COMPLETED) {
				return ws;
			}
			headerIndex++;
		}

		return WriteState.COMPLETED;
	}

	/**
	 * Reads the variable length data and copies it to the <code>data</code>
	 * array.
	 */
	private ReadState readData(MarkableByteSource source) {
		// For example, pduLength 30 and headersLength 8 leave 22 data bytes.
		int dataLength = pduLength - headersLength;
		if (dataLength < 0) {
			throw new IllegalArgumentException("Invalid PDU data length: "
				+ dataLength);
		}
		// Waits for the whole data section. A length of zero completes at once with an empty
		// array.
		if (source.remaining() < dataLength) {
			return ReadState.MORE;
		}

		// Allocate a new buffer, copy the data, and return the buffer
		data = new byte[dataLength];
		source.getBytes(data);
		return ReadState.COMPLETED;
	}

	/**
	 * Writes the variable length data to the byte sink.
	 */
	private WriteState writeData(ByteSinkBuffer sink) {
		// Data is written in one piece, so the sink needs room for the whole array at once.
		if (sink.remaining() < data.length) {
			return WriteState.MORE;
		}
		sink.write(data);
		return WriteState.COMPLETED;
	}	
	
	
	/**
	 * Prepares for reading a PDU.
	 */
	private void prepare() {
	}

	/**
	 * Prepares for writing a complete PDU: optionally validates the fixed
	 * fields, orders and links the headers, and computes the PDU length.
	 * 
	 * @param validate
	 *            whether the PDU data should be checked for validity.
	 */
	private void prepareForWrite(boolean validate) {
		// Only a TYPE_16 PDU must have its message and sequence numbers set. Validation is skipped
		// when called from getTotalLength.
		if (validate) {
			if (command == UNSET_SHORT)
				throw new IllegalStateException("Command not initialized");
			if (command == TYPE_16) {
				if (messageNumber == UNSET_INT)
					throw new IllegalStateException(
						"Message number not initialized");
				if (sequenceNumber == UNSET_LONG)
					throw new IllegalStateException(
						"Sequence number not initialized");
			} else {
				// For every other command, any values set are replaced with 0.
				messageNumber = 0;
				sequenceNumber = 0;
			}
		}

		// Set up the headers by sorting them in order by header type
		// and filling in the type value.
		headersLength = 0;
		int headerCount = headers.size();
		if (headerCount > 0) {
			// Sorting keeps the chain in ascending type order, and the first type goes into the
			// fixed fields. Equal codes keep their insertion order.
			Collections.sort(headers, HEADER_ORDER);
			ExtensionHeader firstHeader = (ExtensionHeader) headers.get(0);
			nextHeaderType = firstHeader.getTypeCode();
			headersLength += firstHeader.getLength(true);

			// Each header gets the type code of the one after it. For example, types 4, 9 and 16
			// give a fixed-field type of 4, header 4 an id of 9, and header 9 an id of 16.
			for (int i = 1; i < headerCount; i++) {
				ExtensionHeader header = (ExtensionHeader) headers.get(i - 1);
				ExtensionHeader nextHeader = (ExtensionHeader) headers.get(i);
				header.setHeaderId(nextHeader.getTypeCode());
				headersLength += nextHeader.getLength(true);
			}
			((ExtensionHeader) headers.get(headerCount - 1)).setHeaderId((short) 0);
		} else {
			// A value of 0 tells the reader there are no extension headers.
			nextHeaderType = 0;
		}

		// Excludes the 12-byte fixed header. For example, 8 bytes of headers and 20 of data give
		// 28.
		pduLength = headersLength + data.length;
	}
	
	
	
	/**
	 * Retrieves the type 17 header. If the header is not present, null is
	 * returned.
	 */
	public ConnectionIdPart getType17Header() {
		// HeaderFactory creates ConnectionIdPart for type code 17.
		return (ConnectionIdPart) findHeader((short) 17);
	}

	/**
	 * Retrieves the type 8 header. If the header is not present, null is
	 * returned.
	 */
	public CapabilityHeader getType8Header() {
		return (CapabilityHeader) findHeader((short) 8);
	}

	/**
	 * Retrieves the type 7 header. If the header is not present, null is
	 * returned.
	 */
	public CirHeader getType7Header() {
		return (CirHeader) findHeader((short) 7);
	}

	/**
	 * Retrieves the type 3 (DID) header. If the header is not present, null
	 * is returned.
	 */
	public DidHeader getType3Header() {
		return (DidHeader) findHeader((short) 3);
	}


	/**
	 * Retrieves the type 9 (Direct IP) header. If the header is not present,
	 * null is returned.
	 */
	public DirectIpHeader getType9Header() {
		return (DirectIpHeader) findHeader((short) 9);
	}
	
	
	/**
	 * Retrieves the type 254 header. If the header is not present, null is
	 * returned.
	 */
	public SessionHeader getType254Header() {
		return (SessionHeader) findHeader((short) 254);
	}

	/**
	 * Retrieves the type 5 (Time to live) header. If the header is not
	 * present, null is returned.
	 */
	public TimeToLiveHeader getType5Header() {
		return (TimeToLiveHeader) findHeader((short) 5);
	}

	/**
	 * Retrieves the type 6 (Proxy URL) header. If the header is not present,
	 * null is returned.
	 */
	public ProxyUrlHeader getType6Header() {
		return (ProxyUrlHeader) findHeader((short) 6);
	}

	/**
	 * Retrieves the type 4 (timed) header. If the header is not present, null
	 * is returned.
	 */
	public TimedHeader getType4Header() {
		return (TimedHeader) findHeader((short) 4);
	}

	/**
	 * Removes the type 4 (timed) header if it exists. The header object
	 * representing the timed header or null is returned.
	 */
	public TimedHeader removeType4Header() {
		// Removes only the first header with type code 4.
		return (TimedHeader) removeHeader((short) 4);
	}

	/**
	 * Retrieves the type 16 (flag) header. If the header is not present, null
	 * is returned.
	 */
	public FlagHeader getType16Header() {
		return (FlagHeader) findHeader((short) 16);
	}

	/**
	 * Retrieves the type 2 header. If the header is not present, null is
	 * returned.
	 */
	public VcidHeader getType2Header() {
		return (VcidHeader) findHeader((short) 2);
	}
}
