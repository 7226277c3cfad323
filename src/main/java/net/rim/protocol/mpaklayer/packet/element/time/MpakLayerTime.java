package net.rim.protocol.mpaklayer.packet.element.time;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Used to model time.  The time occupies 24 bits (3 bytes) of
 * an MPAK network header (MPAK packet).
 * </p>
 *
 */
public class MpakLayerTime {
	/** The time, in binary representation. */
	private byte timeAsBytes[];

/** Default constructor. */
public MpakLayerTime() {
	super();
	
	// Starts with no bytes. writeToStream needs three held bytes.
	setTimeAsBytes(new byte[0]) ;
}
	/**
	 * Constructs a time.
	 * @param  aByteArray byte[]
	 * @throws IOException
	 */
	public MpakLayerTime(byte[] aByteArray) throws IOException {
		// Reads only the first three bytes of the array. A shorter array ends in an EOFException.
		this(
			new ByteArrayInputStream(aByteArray)) ;
		}
/**
 * Constructs a time from the specified value.
 * @param aTime int
 * @throws IOException
 */
public MpakLayerTime(int aTime) throws IOException {
	super() ;

	// Keeps the low 24 bits, high byte first: 70000 (0x011170) gives 01 11 70. Values of 2^24 or
	// more lose their top byte, and -1 gives ff ff ff.
	byte[] result = new byte[3];
	result[0] = (byte) ((aTime >>> 16) & 0xFF);
	result[1] = (byte) ((aTime >>> 8) & 0xFF);
	result[2] = (byte) ((aTime >>> 0) & 0xFF);

	setTimeAsBytes(result) ;
}
	/**
	 * Constructs a time from the specified stream.
	 * @param stream InputStream
	 * @throws IOException
	 */
	public MpakLayerTime(InputStream stream) throws IOException {
		super() ;
		
		readFromStream(stream) ;
}
		/**
		 * Returns this argument as a byte array.
		 * @return byte[]
		 * @throws IOException
		 */
		public byte[] asByteArray() throws IOException {
			ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
	
			writeToStream(stream) ;
	
			try {
				return stream.toByteArray() ;
		} finally {
			stream.close() ;
}
}
		/**
		 * Extracts to a <code>byte</code> array and returns the
		 * encapsulated time.
		 * @return byte[] The time in byte-array form.
		 *
		 * @see #setTimeAsBytes(byte[])
		 */
		protected byte[] getTimeAsBytes() {
			// Returns the held array itself. readFromStream relies on this to fill the array in
			// place.
			return timeAsBytes;
		}
	/**
	 * Initializes this MPAK time from the specified stream.
	 * @param stream InputStream
	 * @throws IOException
	 * @see #writeToStream(OutputStream)
	 */
	public void readFromStream(InputStream stream) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(stream) ;
		
		// The new array is installed before reading. If readFully fails, the held time is this
		// array, with zeros wherever no byte arrived.
		setTimeAsBytes(new byte[3]) ;
		dataInputStream.readFully(getTimeAsBytes()) ;
}
		/**
		 * Sets the time, as a <code>byte</code> array.
		 * @param timeAsBytes byte[]
		 *
		 * @see #getTimeAsBytes()
		 */
		protected void setTimeAsBytes(byte[] timeAsBytes) {
			this.timeAsBytes = timeAsBytes;
		}
/**
 * String representation of this time for logging purposes;
 * always empty.
 * @return String An empty string.
 *
 */
public String toString()
{
	return "" ;
}
/**
 * Writes the time out in byte form on the specified stream.
 * @param stream OutputStream
 * @throws IOException
 *
 * @see #readFromStream(InputStream)
 */
public void writeToStream(OutputStream stream) throws IOException {
	// Always exactly three bytes, matching the three read by readFromStream.
	stream.write(getTimeAsBytes(), 0, 3) ;
}
}
