package net.rim.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Util {
	
	public static void main(String[] args) {
	}
	
	/**
	 * Calculate SHA-1 value of any specified byte array
	 * 
	 * @param bytes
	 * @return byte array of SHA-1 result or null if the input is null or empty
	 */
	public final static byte[] sha1(final byte[] bytes) throws NoSuchAlgorithmException{
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		MessageDigest digest = null;
		
		digest = MessageDigest.getInstance("SHA-1");
		return digest.digest(bytes);
	}
	
    public final static boolean isEmptyArray(final Object[] array){
    	return (array == null || array.length == 0);
    }
    
    public final static boolean isEmptyBytes(final byte[] bytes){
    	return (bytes ==  null || bytes.length == 0);
    }

    /**
     * @return the four bytes of the value, most significant first
     */
    public final static byte[] intToBytes(final int value){
    	return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
