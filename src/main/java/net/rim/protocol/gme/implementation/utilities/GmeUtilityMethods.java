/*
 * Converts between int values and big-endian unsigned byte sequences. The read methods fold bytes
 * in with the most significant byte first. The write path picks a width of 1 to 4 bytes from value
 * ranges, then fills the buffer from its last byte backwards.
 */
package net.rim.protocol.gme.implementation.utilities;

import net.rim.shared.SharedLogger;

/** 
 * This simply provides a few functions that could be handy elsewhere 
 */ 
public class GmeUtilityMethods { 
  public static int byteArraytoInt(byte[] bytes) { 
    return byteArrayToInt(bytes, 0, bytes.length); 
  } 
  public static int byteArrayToInt(byte[] aryData, int offset, int length) { 
    int res = 0; 
    int end = offset + length; 
    for(int i=offset;i<end;i++) { 
      // Masking with 0xFF stops sign extension. For example, bytes {0x01, 0xFF} give (1 << 8) +
      // 255 = 511. With more than four bytes, the earliest bytes are shifted out of the int.
      res = (res << 8) + (aryData[i] & 0xFF); 
    } 
    return res; 
  } 
  
  /** 
   * 0 < 128 0 1 
   * 128 < 16384 1 2 
   * 16384 < 2097152 2 3 
   * 2097152 < 268435456 3 4 
   */ 
  private final static int getNumberOfBytesRquiredFor(int value) { 
    // Negative values also fall into this branch, because they are below 128. As an example, 200
    // fails this test and passes the next one, so it gets 2 bytes.
    if (value < 128) { 
      return 1; 
    } else if (value < 0x4000) { 
      return 2; 
    } else if (value < 0x200000) { 
      return 3; 
    } else if (value < 0x10000000) { 
      return 4; 
    } else { 
      // Any value from 0x10000000 upward ends here, so intToByteArray(int) throws before
      // allocating.
      throw new RuntimeException(SharedLogger.getResource("DOES_NOT_SUPPORT_4BYTES")); 
    } 
  } 
  
  public static byte[] intToByteArray(int value) { 
    int numberOfBytes = getNumberOfBytesRquiredFor(value); 
    byte[] bytes = new byte[numberOfBytes]; 
    intToByteArray(value, bytes, 0, numberOfBytes); 
    return bytes; 
  } 
  
  public static void intToByteArray(int value, byte[] data, int offset, int numBytes) { 
    // Stores the low byte in the last slot and shifts right unsigned, so the value ends up
    // big-endian. Bits beyond numBytes are dropped: 0x1234 written into one byte gives 0x34.
    for (int i=numBytes + offset - 1; i >= offset; i--) { 
      data[i] = (byte)value; 
      value >>>= 8; 
    } 
  } 
}
