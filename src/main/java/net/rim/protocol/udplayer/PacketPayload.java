package net.rim.protocol.udplayer;

/**
 * Simple Class for containing the actual contents of a Packet.
 * contains helper methods for getting string and byte[] representations
 * of contents.
 *
 */
public class PacketPayload {

	/**
	 * A String represetation of the contents of a Packet.
	 */
	private String text;
	
	/**
	 * A byte[] representation of the contents of a Packet.
	 */
	private byte[] bytes;
	
	/**
	 * Default Constructor
	 */
	public PacketPayload(){
		
	}
	
	/**
	 * @return A String representation of contents of packet.
	 */
	public String getText(){
		// Returns the field as stored; null until setText is called and again after clear.
		return this.text;
	}
	
	/**
	 * @return A byte[] representation of contents of packet.
	 */
	public byte[] getBytes(){
		// Returns the stored array itself, not a copy, so changes made through it alter this
		// payload.
		return this.bytes;
	}
	
	/**
	 * Clears out contents of Payload.
	 */
	public void clear(){
		// Text and bytes are separate fields; nothing here keeps them in step, so both are reset
		// together.
		this.bytes = null;
		this.text = null;
	}
	/**
	 * Sets the text of Payload
	 * @param text	String representation of gram contents.
	 */
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * Sets the byte[] for payload.
	 * @param bytes	byte[] representation of gram contents.
	 */
	public void setBytes(byte[] bytes){
		// The array is kept by reference; later changes made by the caller show through getBytes.
		this.bytes = bytes;
	}

}
