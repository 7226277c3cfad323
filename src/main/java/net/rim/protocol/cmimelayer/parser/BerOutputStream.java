/*
 * Encodes values for a cmime message into an in-memory byte buffer that callers read with the
 * inherited toByteArray. writeLong, writeAddress, writeCharsetText and writeContent put a
 * writeLength prefix ahead of their payload, while writeInt and writeShort write fixed-size
 * big-endian fields.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BerOutputStream extends ByteArrayOutputStream implements CmimeConstants{

	/**
	 * Writes the value's big-endian bytes with leading zero bytes dropped, after their count:
	 * 0x0102 gives 02 01 02, zero gives a lone 00, and a negative value keeps all eight bytes.
	 */
	public void writeLong(long l) {
	    
		ByteArrayOutputStream bytelength = new ByteArrayOutputStream();
    	boolean foundNonZero = false;  
    	int bytemask     = 0xff;   

    	for (int numBytes=0; numBytes<8; numBytes++)
    	{   
        	int shiftBy = (7-numBytes) * 8;   
        	// Mask for the value of the next byte from most significant to least significant    
        	long mask = (((long)bytemask) << shiftBy);    

        	byte bytevalue = (byte) ((l & mask) >>> shiftBy);

        	// If a previous non-zero byte was found, write this one even if it's zero    
        	// or if the current byte is non-zero.    
        	if ( foundNonZero || (bytevalue != 0)) 
        	{       
            	foundNonZero = true;     
            	bytelength.write(bytevalue);    
        	}     
    	} 
    	try
    	{    
        	writeLength(bytelength.size());  
        	write(bytelength.toByteArray());
    	}
    	catch (IOException ioe)
    	{
    	}
    }

	public void writeInt(int i) throws IOException
	{
		write((i >> 24) & 0xff);
		write((i >> 16) & 0xff);
		write((i >> 8) & 0xff);
		write(i & 0xff);
	}
	
	public void writeShort(int i) throws IOException
	{
		write((i >> 8) & 0xff);
		write(i & 0xff);
	}
	
    /**
     * Writes l in 7-bit groups, high first, with 0x80 set on every group but the last and leading
     * empty groups skipped; 300 gives 0x82 0x2C and 0 gives a single 0x00.
     */
    public void writeLength(int l) throws IOException 
    {
    
    	boolean foundNonZero = false; 
    	byte tempByte = (byte) 0;    
    	for (int i = 0; i<5; i++) 
    	{       
    		if (i > 0 & i < 4)
    		{
    			tempByte = (byte)(0x80|(l >> (28 - ( i * 7))) & 0x7f);
    		}
    		else if (i == 0)
    		{
    			// The first group carries only bits 28 to 31, so any int fits in five groups.
    			tempByte = (byte)(0x80|(l >> 28) & 0x0f);
    		}
    		else
        		tempByte = (byte)(l & 0x7f);      
       
    		if (tempByte != (byte)0x80 || foundNonZero == true)  
    		{      
    			foundNonZero = true;      
    			write(tempByte);          
    		}  
    	} 
    }  
	
	/**
	 * Splits on every comma with no trimming, so a space after a comma stays in the next address
	 * and a trailing comma adds an empty one.
	 */
	public void writeAddressList(String addrList, byte addrType) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int nameStart = 0;
		int namePos = addrList.indexOf(",");
		while (namePos != -1)
		{
			writeAddress(addrList.substring(nameStart, namePos), addrType);
			nameStart = namePos + 1;
			namePos = addrList.indexOf(",", nameStart);
		}
		writeAddress(addrList.substring(nameStart), addrType);
	}
	
	/**
	 * Without '<' the whole string is the payload; otherwise the payload is the text between '<'
	 * and the last character, a 0 byte, then the name minus the character just before '<', so "Ann
	 * <a@b>" gives a@b, a zero byte, Ann, with length 7.
	 */
	public void writeAddress(String email, byte addrType) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int namePos = email.indexOf("<");
		write(addrType);
		if(namePos == -1)
		{
			byte[] emailBytes = email.getBytes();
			writeLength(emailBytes.length);
			write(emailBytes);
		}
		else
		{
			baos.write(email.substring(namePos + 1, email.length()-1).getBytes());
			baos.write(0);
			if(namePos != 0)
				baos.write(email.substring(0, namePos-1).getBytes());
			writeLength(baos.size());
			write(baos.toByteArray());
		}
		
	}
	

	public void writeCharsetText(String strValue, int iEncoding) throws IOException
	{
	    String strCharset = "charset=UTF-8";
		write(1);
		writeLength(2 + strCharset.length());
		
		write(2);
		write(1);
		write(strCharset.getBytes());
		
		write(-15);
		writeLength(4);
		writeInt(0xFFFFFFFF);
		
		write(-16);
		writeLength(2);
		// The count comes from the UTF-8 bytes, not the characters, and writeShort keeps only its
		// low 16 bits.
		byte rawBytes[] = strValue.getBytes("UTF-8");
		int rawLength = rawBytes.length;
		writeShort(rawLength);
		write(0);
		writeLength(rawLength);
		write(rawBytes);
	}		

	/**
	 * Writes the body as length-prefixed chunks of at most bufferSize bytes; an empty body writes
	 * a single zero length. The encoding names the charset the bytes are already in.
	 */
	public void writeContent(byte[] content, String encoding, int bufferSize) throws IOException
	{
		int offset = 0;
		do
		{
			// bufferSize must be positive for offset to advance; 10 bytes with bufferSize 4 give
			// chunks of 4, 4 and 2.
			int chunk = Math.min(bufferSize, content.length - offset);
			writeLength(chunk);
			write(content, offset, chunk);
			offset += chunk;
		}
		while (offset < content.length);
	}
}
