package net.rim.protocol.mpaklayer.packet.element.address;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Used to model a three-byte MPAK (Mobitex
 *   Packet Assembler Disassembler protocol) address.  An MPAK address is represented by 3 bytes.</p>
 * <p>This class holds the address in its byte form.</p>  
 * 
 */
public class MpakLayerAddress {
	/**
	 *  The 3-element MPAK address, in binary representation, as a byte array.
	 */
	private byte addressAsBytes[] ;
/**
 *  Default constructor.
 */
public MpakLayerAddress() {
	super();
	
	// The empty default leaves the address with no bytes. writeToStream and asByteArray need at
	// least three held bytes.
	setAddressAsBytes(new byte[0]) ;
}
/**
 * Constructor.
 * @param aByteArray byte[]
 */
public MpakLayerAddress(byte aByteArray[]) throws IOException {
	// Only the first three bytes are read. Extra bytes are ignored, and fewer than three end in an
	// EOFException from readFully.
	this(
		new ByteArrayInputStream(aByteArray)) ;
}
/**
 * Constructor.
 * @param stream InputStream
 */
public MpakLayerAddress(InputStream stream) throws IOException {
	super() ;
	
	readFromStream(stream) ;
}
/**
 * Constructor.
 * @param anInteger Integer
 */
public MpakLayerAddress(Integer anInteger) throws IOException {
	super();

	// Only the low 24 bits are kept, high byte first: 0x12345678 gives 34 56 78, and the top byte
	// 12 is dropped.
	int value = anInteger.intValue();

	byte[] result = new byte[3];
	result[0] = (byte) ((value >>> 16) & 0xFF);
	result[1] = (byte) ((value >>> 8) & 0xFF);
	result[2] = (byte) ((value >>> 0) & 0xFF);
	
	setAddressAsBytes(result) ;
}
/**
 *
 * @return byte[]
 */
public byte[] asByteArray() throws IOException {
	ByteArrayOutputStream stream = new ByteArrayOutputStream() ;

	// Goes through writeToStream, so the result is always exactly the first three held bytes.
	writeToStream(stream) ;

	try {
		return stream.toByteArray() ;
	} finally {
		stream.close() ;
	}
}
/**
 * Compares two addresses to see if they are the same as one another.
 * @return boolean <code>true</code> if the addresses are the same; 
 * <code>false</code>if otherwise.
 *
 */
public boolean equals(Object obj) {
	try{
		if (obj instanceof MpakLayerAddress) {
			// retrieve and compare on the address field
			MpakLayerAddress anAddress = (MpakLayerAddress)obj;
			// Compares against the other address's written form. Any exception on either side,
			// such as a held array shorter than three bytes, makes equals answer false rather than
			// throw.
			byte[] theAddressBytes = anAddress.asByteArray() ;

			if ( addressAsBytes.length == theAddressBytes.length ) {
				for ( int i = addressAsBytes.length -1 ; i > -1 ; i-- ) {
					if ( addressAsBytes[i] != theAddressBytes[i] ) {
						return false ;
					}
				}
			} else {
				return false ;
			}

			return true ;
		} else {
			return false ;
		}
	} catch ( Throwable t ) {
		return false ;
	}
}
/**
 * Returns the encapsulated MPAK address as a <code>byte</code> array.
 * @return byte[] The encapsulated MPAK address.
 *
 * @see #setAddressAsBytes(byte[])
 */
protected byte[] getAddressAsBytes() {
	// Returns the held array itself, not a copy, so a caller's changes change this address.
	return addressAsBytes;
}
/**
 * Reads the address from the specified stream.
 * @param stream InputStream
 */
public void readFromStream(InputStream stream) throws IOException {
	DataInputStream dataInputStream = new DataInputStream(stream) ;
	
	byte[] theAddress = new byte[3] ;
	// readFully blocks until three bytes arrive or throws EOFException. The field is replaced only
	// after a full read, so a failed read keeps the previous address.
	dataInputStream.readFully(theAddress, 0, theAddress.length) ;

	this.setAddressAsBytes(theAddress) ;
}
/**
 * Sets the address, as a <code>byte</code> array, of this address.
 * @param addressAsBytes byte[]
 *
 * @see #getAddressAsBytes()
 */
protected void setAddressAsBytes(byte[] addressAsBytes) {
	// Stores the reference as given, with no copy and no length check.
	this.addressAsBytes = addressAsBytes;
}
/**
 * Writes the address out in byte form on the specified stream.
 * @param stream OutputStream
 *
 * @see #readFromStream(InputStream)
 */
public void writeToStream(OutputStream stream) throws IOException {
	stream.write(getAddressAsBytes(), 0, 3) ;
}
/**
 * Returns the address as a <code>String</code>.
 * @return String The encapsulated MPAK address.
 */
public String toString() {
	StringBuffer buffer = new StringBuffer() ;
	for (int i = 0 ; i < addressAsBytes.length ; i++ ) {
		// Masking with 0xFF stops bytes above 0x7F from printing sign-extended. For example,
		// {0x01, 0xAB, 0x00} gives "1.ab.0", with no zero padding.
		buffer.append(Integer.toHexString(addressAsBytes[i] & 0xFF)).append('.') ;
	}
	// Drops the trailing dot left by the loop.
	buffer.deleteCharAt(buffer.length() - 1) ;
	
	return buffer.toString() ;
}
}
