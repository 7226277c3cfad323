/*
 * Wraps String's case-insensitive compare and equals; the left argument must be non-null.
 */
package net.rim.ippp.wap.codec;

/**
 * Case-insensitive string helpers.
 */

public final class StringUtils {

	public static int compareIgnoreCase(String left,String right) {
		// Same reference, including two nulls, gives 0.
		if (left == right)
			return 0;
		else return left.compareToIgnoreCase(right);
	}

	public static boolean equalsIgnoreCase(String left, String right){
		return left.equalsIgnoreCase(right);
	}

}
