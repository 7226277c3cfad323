/*
 * Converts ids between text and numbers. Values from 100000 to 16777216 inclusive are read and
 * written in decimal, and all others in lower-case hex.
 */
package net.rim.ippp.codec;

public class NumericId {
    public static final int LOW_BOUND = 100000;
	public static final int HIGH_BOUND = 16777216; // 2^24

    public static int parseIdBytes(byte[] cplenBytes) throws NumberFormatException {
		// Decodes the bytes with the platform default charset and truncates the long result to
		// int.
		return (int) parseId(new String(cplenBytes));
    }

    public static long parseId(String idString) throws NumberFormatException {
		boolean isDecimal = false;
		long id = -1;
        try {
            // "123456" is in range and stays 123456. "1000" parses as 1000 but is below range, so
            // it is reparsed as hex and gives 4096.
            id = Long.parseLong(idString); // decimal
			isDecimal = (id >= LOW_BOUND && id <= HIGH_BOUND);
        }
        catch (NumberFormatException nfe) {
			isDecimal = false;
		}
		if (!isDecimal) {
			id = Long.parseLong(idString, 16); // hex
		}
        return id;
    }

    public static String formatId(long id) throws NumberFormatException {
		boolean isDecimal = false;
		String idString = null;
        try {
			isDecimal = (id >= LOW_BOUND && id <= HIGH_BOUND);
        }
        catch (NumberFormatException nfe) {
			isDecimal = false;
		}
		if (isDecimal) {
			idString = String.valueOf(id);
		}
		else {
			// Ids outside the range are written in hex, and negative ids come out as 16 digits of
			// two's complement.
			idString = Long.toHexString(id);
		}
        return idString.toLowerCase();
    }
}
