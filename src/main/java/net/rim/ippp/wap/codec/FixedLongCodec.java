package net.rim.ippp.wap.codec;

/**
 * A set of methods for encoding long types
 */

public final class FixedLongCodec {

	// Writes the value big-endian into the end of classArr, returns the number of bytes written
	public static short writeFixedLong(long value,byte[] classArr){
	if (classArr == null){
	      return 0;
	    }
		// Bytes are written right-aligned at the end of classArr, lowest byte last, and the bytes
		// before them are left untouched. 0x1234 in 8 bytes sets [6]=0x12 and [7]=0x34 and returns
		// 2.
		long tmpV		= value;
		int tmpArrSz	= classArr.length-1;
		int count		= 0;
		if(tmpV >= 0) {
			while (tmpV != 0) {
				long tmp		= tmpV & (short)0xff;
				tmpV			= tmpV >> 8;
				count++;
				long theeByte	= tmp & (short)0xff;
				classArr[tmpArrSz-(count -1)] = (byte)theeByte;
			}
			return (short) count;
		}
		else {
			// This loop stops once only sign bits remain: -2 writes 0xFE and returns 1, and -1
			// writes nothing.
			while(tmpV != 0xFFFFFFFFFFFFFFFFL) {
				long tmp		= tmpV & (short)0xff;
				tmpV			= tmpV >> 8;
				count++;
				long theeByte	= tmp & (short)0xff;
				classArr[tmpArrSz-(count -1)] = (byte)theeByte;
			}
			return (short) count;
		}
	}

	public static long readFixedLong(byte [] value, short numBytes){
		long tmp	= 0x00;
		int i		= 0;
		for ( ; i < numBytes; i++){
		  tmp = (tmp << 8) | ((long)value[i] & (long)0xFF);
		}
		return  tmp;
	}

}
