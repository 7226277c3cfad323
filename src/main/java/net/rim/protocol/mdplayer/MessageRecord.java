/*
 * Holds a header, a payload and a checksum as byte arrays plus a sequence number as a boxed
 * Integer, each with a getter and setter, and clear resets all four. Nothing here computes or
 * verifies the checksum against the header or payload; it only keeps what a caller stores.
 */
package net.rim.protocol.mdplayer;

public class MessageRecord{
	private byte[] header;
	private byte[] payload;
	private byte[] checksum;
	/**
	 * Boxed so it can be null, which is its value before setSequenceNo runs and after clear;
	 * unboxing getSequenceNo's result into an int at that point throws NullPointerException.
	 */
	private Integer sequenceNo;

	public byte[] getHeader(){
		try { return this.header; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}
	
	public byte[] getPayload(){
		try { return this.payload; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}


	public byte[] getChecksum(){
		try { return this.checksum; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}

	public Integer getSequenceNo(){
		try { return this.sequenceNo; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}


	public void clear(){
		try{
			header = null;
			payload = null;
			checksum = null;
			sequenceNo = null;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	
	
	public void setChecksum(byte[] checksum){
		try{
			// Stores the caller's array reference without copying it.
			this.checksum = checksum;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setHeader(byte[] header){
		try{
			this.header = header;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setPayload(byte[] payload){
		try{
			this.payload = payload;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setSequenceNo(Integer sequenceNo){
		try{
			this.sequenceNo = sequenceNo;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
}
