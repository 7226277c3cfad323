package net.rim.protocol.fslayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.fslayer.connection.Connection;
import net.rim.protocol.fslayer.holder.FilterOutputHolder;
import net.rim.protocol.fslayer.logging.FsLayerLog;
import net.rim.protocol.fslayer.logging.LogConstants;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Specifies a container of a generic packet. 
 */
public class Packet {

	/** the packet data */
	private byte[] data;
	
	/** the packet address */
	private byte[] address;
	
	/**
	 * Constructs an instance of empty data
	 */
	public Packet() {
		// An empty array rather than null, so getLength() and writeToStream() work before any data
		// is set.
		setData(new byte[0]);
	}
	
	/**
	 * constructs an instance with a specified array of bytes as the
	 * packet data
	 * @param byte[] data part of the packet
	 */
	public Packet(byte[] data) {
		setData(data);
	}
	
	/**
	 * appends information about packet to the PaneLogAttribute.
	 * @param PaneLogAttribute logging info for the packet
	 */
	public void appendLogAttributes(PaneLogAttribute log) {
		// getLength() reads data.length, so data must not be null when this is called.
		log.appendInt(LogConstants.SIZE_KEY, getLength().intValue());
		log.appendPair(LogConstants.DESTINATION_KEY, getAddressString());
	}
	
	/**
	 * sends the packet to the given connection
	 * @param output the connection to send the packet to
	 */
	public void sendTo(Connection output) {
		// Only FilterOutputHolder connections are written to; any other connection, including
		// null, is ignored. Write failures are logged, not thrown.
		try {
			if (output instanceof FilterOutputHolder) {
				((FilterOutputHolder) output).getOutputStream().writePacket(this);
			}
		} catch (Throwable t) {
			
			FsLayerLog.logStackTraceOfThrowable(t);
		}
	}
	
	/**
	 * Gets the packet address
	 * @return the byte array containing the address
	 */
	public byte[] getAddress(){
		return address;
	}
	
	/**
	 * Gets the string representation of the address
	 * @return the address string
	 */
	public String getAddressString(){
		String addressString = null;
		// A null address gives "Empty". A non-null address needs at least one byte, because the
		// trailing dot is removed unconditionally.
		if(address == null)
			addressString = "Empty";
		else{
			// Each byte is masked to 0..255 and written as unpadded lowercase hex joined by dots,
			// e.g. {0x0A, 0x01, 0xFF} gives "a.1.ff".
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<address.length; i++)
				sb.append(Integer.toHexString(address[i] & 0xFF)).append('.');
			sb.deleteCharAt(sb.length()-1);
			addressString = sb.toString();
		}
		return(addressString);
	}
	
	/**
	 * Gets the packet data
	 * @return the byte array containing only the packet data
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Gets the length of the packet data
	 * @return the Integer packet length
	 */
	public Integer getLength() {
		return new Integer(data.length);
	}
	
	/**
	 * read a packet from a InputStream, its data will be available from <code>getData()</code>
	 * @param InputStream the stream to read data from
	 * @throws IOException unable to read from the stream
	 */
	public void readFromStream(InputStream in) throws IOException {
		// Sizes the data to what available() reports at this moment; a single read() may fill less
		// than that.
		setData(new byte[in.available()]);
		in.read(getData());
	}
	
	/**
	 * Sets the packet address
	 * @param address the byte array containing the address
	 */
	public void setAddress(byte[] address){
		this.address = address;
	}
	
	/**
	 * Sets the packet data
	 * @param byte[] the new byte array
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * returns a string representation of this packet
	 */
	@Override
	public String toString(){
		PaneLogAttribute pa = new PaneLogAttribute();
		this.appendLogAttributes(pa);
		return pa.toString();
	}
	
	/**
	 * writes this packet to the given stream
	 * @param OutputStream the stream to write data to
	 * @throws IOException unable to write to the stream
	 */
	public void writeToStream(OutputStream out) throws IOException {
		out.write(getData());
	}
}
