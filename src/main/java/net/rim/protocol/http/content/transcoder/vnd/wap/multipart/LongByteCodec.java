package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

/**
 * Stateless helpers for big-endian byte order: the most significant byte sits at the lowest index.
 */
public final class LongByteCodec
{
    /**
     * The purpose of this method is to encode a long value into a byte[] object.
     * The bytes are written from the end of the array backwards, least significant
     * byte last.
     * The byte[] object is modified in place, and it is expected that the caller
     * has previously allocated enough space.  If a valid byte[] object is passed
     * with proper space, the return value will be the number of bytes written
     * into the provided byte[] object.  0 will be returned if the provided byte[]
     * was null.  All other errors will result in an Exception being thrown.
     */
    public static short encodeLong(long value, byte[] data) 
    {
        try
    {
            if(data == null) return 0;
            
            short count = 1;
            int position = data.length;
            if(value >= 0)
            {
            while(value != 0)
            {
                // The value is right-aligned, so the slots before it keep their old contents. A
                // positive value uses only as many bytes as it needs, so 0x80 writes the single
                // byte 0x80. If the array is too short, an ArrayIndexOutOfBoundsException escapes.
                // Example: 0x07EA into a 4-byte array sets data[3]=0xEA and data[2]=0x07, then
                // returns 2.
                data[position - count] = (byte) (value & 0xFF);
                    value = value >> 0x8;
                    count++;
            }
                
            return (short) (count - 1);
        }
        else
        {
            while(value != -1)
            {
                data[position - count] = (byte) (value & 0xFF);
                    value = value >> 0x8;
                    count++;
            }   
            return (short) (count - 1);
        }
        }
        catch(IllegalArgumentException e)
        {
            throw e;    
        }
        catch(IndexOutOfBoundsException e)
        {
            throw e;    
        }
    }

    /**
     * The purpose of this method is to take bytes in a byte[] object and to 
     * decode them into a long value.  The length of the value encoded will be
     * the second parameter and determines how many bytes starting from the beginning of
     * the array will be used in constructing the long value.  There is a possibility 
     * for error, and if one occurs an Exception will be thrown.
     */
    public static long decodeLong(byte[] data, short length) 
    {
        try
        {    
            long result = 0;
        
            // Reading starts at index 0, so this undoes encodeLong only when the encoded bytes
            // begin the array. For example, {0x07, 0xEA} with length 2 gives 0x07EA. A length
            // above 8 shifts the earlier bytes out, and a length of 0 or less gives 0.
            for(int i=0; i<length; i++)
            {
                result = result << 8;
                // The mask stops sign extension. Without it, byte 0xEA would OR in
                // 0xFFFFFFFFFFFFFFEA.
                result |= data[i] & 0xFF;
            }
            
            return(result);
        }    
        catch(IllegalArgumentException e)
        {
            throw e;
        }
        catch(NullPointerException e)
        {
            throw e;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw e;
        }
        
    }
}
