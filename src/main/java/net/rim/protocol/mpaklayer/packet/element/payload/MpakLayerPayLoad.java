package net.rim.protocol.mpaklayer.packet.element.payload;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The MPAK layer - Payload of an MPAK packet.  The payload is a byte array.
 *
 */
public class MpakLayerPayLoad {
	/** Data ; raw binary byte stream. */
	private byte[]  payLoad ;
	
	
	/** Default constructor. */
	public MpakLayerPayLoad()
	{
		super() ;
		
		// Starts empty, so writeToStream writes nothing until a payload is set.
		setPayLoad(new byte[0]) ;
	}
	
	/**
	 * Constructs a pay load from the specified byte array.
	 * @param payLoadInBytes 	byte[]
	 */
	public MpakLayerPayLoad(byte[] payLoadInBytes)
	{
		super();
		setPayLoad(payLoadInBytes) ;
	}
	
	
	/**
	 * Returns the pay load as a byte array.
	 * @return byte[]		The payload.
	 *
	 */
	public byte[] getPayLoad() {
		// Returns the held array itself, not a copy. toByteArray returns this same array.
		return payLoad;
	}
	
	/**
	 * Initializes this pay load from the specified stream.
	 * @param stream 			InputStream
	 * @throws IOException 		If an I/O error occurred
	 * @see #writeToStream(OutputStream)
	 */
	public void readFromStream(InputStream stream) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(stream) ;

		// the payload is whatever is currently available on the stream
		this.payLoad = new byte[dataInputStream.available()] ;
		// The size comes from available() at this moment, not from the end of the stream. Bytes
		// that arrive later stay in the stream, and a stream reporting zero gives an empty
		// payload.
		dataInputStream.readFully(this.payLoad) ;
	}
	
	/**
	 * Sets the pay load, as a <code>byte</code> array.
	 * @param payLoad byte[]
	 *
	 * @see #getPayLoad()
	 */
	public void setPayLoad(byte[] payLoad) {
		this.payLoad = payLoad;
	}
	
	/**
	 * Returns this argument as a byte array.
	 * @return byte[]
	 */
	public byte[] toByteArray()
	{
		return payLoad ;
	}

	/**
	 * String representation of this class (payload) for logging purposes.
	 * @return java.lang.String
	 */
	public String toString()
	{
		// Always empty, so logs never show payload bytes.
		return "" ;
	}
	
	/**
	 * Writes out this pay load to the specified stream.
	 * @param outputStream OutputStream
	 * @throws IOException  If an I/O error occurred.
	 * @see #readFromStream(InputStream)
	 */
	public void writeToStream(OutputStream outputStream) throws IOException {
		// Writes the whole array with no length prefix, so a reader has to know where the payload
		// ends.
		outputStream.write(getPayLoad()) ;
	}
}
