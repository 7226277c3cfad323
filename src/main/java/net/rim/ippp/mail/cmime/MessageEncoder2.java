/*
 * Builds the bytes of one fixed sample message: buildMessage writes tag bytes, lengths and
 * payloads through a DataOutputStream subclass whose target is an in-memory byte stream, then
 * returns that stream's contents. Lengths go through writeCompressedInt, which spends one byte per
 * 7 bits of value. Apart from the four bytes of the current time, every call returns the same
 * bytes.
 */
package net.rim.ippp.mail.cmime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MessageEncoder2 implements MimeConstants
{
	public MessageEncoder2()
	{	
	}
	
    private class RimMessagingByteArrayOutputStream extends ByteArrayOutputStream 
    {
        public RimMessagingByteArrayOutputStream()
        {
            super();
        }
    }
	
    private class RimMessagingDataOutputStream extends DataOutputStream
    {
    	private RimMessagingByteArrayOutputStream  byteStream;
    	
		public RimMessagingDataOutputStream(OutputStream out)
		{
			super(out);
			// byteStream stays null for any other target, so getBytes works only when the
			// constructor was given this stream type.
			if(out instanceof RimMessagingByteArrayOutputStream)
			{
				byteStream = (RimMessagingByteArrayOutputStream)out;
			}
		}
		
        // Writes the value in 7-bit groups, most significant first, skipping leading empty groups
        public void writeCompressedInt(int value) throws IOException
        {
            // Set after the first written byte so that later zero groups are still written: 16384
            // gives 0x81, then 0x80, then 0x00.
            boolean outputZero = false;

            for (int x = 0; x < 5; x++) 
            {
                byte write = 0;
                
                if (x > 0 & x < 4) 
                {
                    // No 0x7F mask is needed here, because the byte cast drops the higher bits and
                    // bit 7 is forced on as the continuation flag.
                    write = (byte) (((value >>> (28 - (7 * x)))) | 0x80);
                } 
                else if (x == 0) 
                {
                    write = (byte) (((value >>> 28) & 0x0F) | 0x80);
                } 
                else 
                {
                    // The final group has bit 7 clear, so it is always written and ends the
                    // number: 0 encodes as the single byte 0x00, 300 as 0x82 0x2C, and any
                    // negative value, whose top group is nonzero, takes all five bytes.
                    write = (byte) (value & 0x7F);
                }

                if (write != (byte) 0x80 || outputZero) 
                {
                    outputZero = true;
                    writeByte(write);
                }
            }
        }

        /**
         * DataOutputStream keeps no buffer of its own, so every byte written is already in
         * byteStream.
         */
        public byte[] getBytes()
        {
        	return byteStream.toByteArray();
        }
		
    }

	// Builds a fixed sample message stamped with the current time
	public byte[] buildMessage()
	{
		RimMessagingDataOutputStream dataStream = new RimMessagingDataOutputStream(new RimMessagingByteArrayOutputStream());

		try
		{
			dataStream.writeByte(ONE_INT);
	        
	        int serverType = MARKER_16;
	        dataStream.writeByte(serverType);
	        
			dataStream.writeByte(0x0b);
	
	        dataStream.writeCompressedInt(1);
	        dataStream.writeByte(ONE);
	        dataStream.writeByte(ONE);

	        String from = "sender@mail.example";
	        dataStream.writeCompressedInt(from.length());
	        // writeBytes writes the low byte of each char, so length() equals the byte count for
	        // these ASCII literals.
	        dataStream.writeBytes(from);
	
	        dataStream.writeByte(FOUR_INT);
	        dataStream.writeCompressedInt(from.length());
	        dataStream.writeBytes(from);
	
	        dataStream.writeByte(EIGHT_INT);
	        String body = "testing";
	        int length = body.length();
	        dataStream.writeCompressedInt(length);
	        dataStream.writeBytes(body);
	
	        dataStream.writeByte(SEVEN_INT);
	        dataStream.writeCompressedInt(4);
	        // Seconds since the epoch, narrowed to int and written as four big-endian bytes to
	        // match the length 4 written before it.
	        int date = (int)(System.currentTimeMillis()/1000L);
	        dataStream.writeInt(date);
	        
	        dataStream.writeByte(NEG_15);
	        dataStream.writeCompressedInt(4);
	        dataStream.writeByte(0x11);
	        dataStream.writeByte(0x22);
	        dataStream.writeByte(0x33);
	        dataStream.writeByte(0x44);
	        
	        
	        dataStream.writeByte(NEG_10);
	        dataStream.writeCompressedInt(1);
	        dataStream.writeByte(ONE);
	        
	        dataStream.writeByte(0);
	        
	        dataStream.writeByte(ONE);
	        
	        dataStream.writeCompressedInt(2);
	        dataStream.writeByte(TWO);
	        dataStream.writeByte(ONE);
	
	        dataStream.writeByte(ZERO);

	        String dataString = "This is a TEST.";
	        dataStream.writeCompressedInt(dataString.length());
	        dataStream.writeBytes(dataString);
	        
		}
		catch(IOException ioe)
		{
			
		}
		return dataStream.getBytes();
	}
	
}
