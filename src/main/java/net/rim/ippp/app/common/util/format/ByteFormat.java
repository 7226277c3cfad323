package net.rim.ippp.app.common.util.format;

import java.io.UnsupportedEncodingException;

/**
 * Collection of byte formatting methods.
 */
public class ByteFormat
{
	/**
	 * Dotted-decimal output formatted bytes (signed values)
	 * Ex: 10.0.0.1
	 */
	public static StringBuffer toDottedDecimal(byte[] bytes)
	{
		return toDottedDecimal(bytes, 0, bytes.length);
	}

	/**
	 * Dotted-decimal output formatted bytes (signed values)
	 * Ex: 10.0.0.1
	 */
	public static StringBuffer toDottedDecimal(byte[] bytes, int offset, int length)
	{
		StringBuffer s = new StringBuffer();
		// offset + length must lie within bytes; nothing here checks it.
		int end = offset + length;

		for (int i = offset; i < end; ++i)
		{
			if (i != offset)
			{
				s.append('.');
			}
			s.append(bytes[i]);
		}
		return s;
	}

	/**
	 * Space-separated hexidecimal output formatted bytes
	 * Ex: FE 80 00 00 00 00 00 00 00 00 00 00 00 00 00 01
	 */
	public static StringBuffer toHexSpaced(byte[] bytes)
	{
		return toHexSpaced(bytes, 0, bytes.length);
	}

	/**
	 * Space-separated hexidecimal output formatted bytes
	 * Ex: FE 80 00 00 00 00 00 00 00 00 00 00 00 00 00 01
	 */
	public static StringBuffer toHexSpaced(byte[] bytes, int offset, int length)
	{
		return toHex(bytes, offset, length, ' ');
	}

	/**
	 * Dot-separated hexidecimal output formatted bytes
	 * Ex: 4E.00.1E.12.26.7C.11.77.16.2F
	 */
	public static StringBuffer toHexDotted(byte[] bytes)
	{
		return toHexDotted(bytes, 0, bytes.length);
	}

	/**
	 * Dot-separated hexidecimal output formatted bytes
	 * Ex: 4E.00.1E.12.26.7C.11.77.16.2F
	 */
	public static StringBuffer toHexDotted(byte[] bytes, int offset, int length)
	{
		return toHex(bytes, offset, length, '.');
	}

	/**
	 * Input is read as pairs of hex digits decoded as UTF-16LE, so "4100" gives "A". An odd length
	 * throws from substring, and a non-hex digit throws from parseInt.
	 */
	public static String hexToString(String hex)
	{
		if(hex == null)
		{
			return null;
		}
		int numHexChars = hex.length();
		if (numHexChars == 0)
		{
			return "";
		}
		byte[] data = new byte[numHexChars/2];
		for (int i = 0; i < numHexChars; i += 2)
		{
			data[i/2] = (byte) Integer.parseInt(hex.substring(i, i+2), 16);
		}

		String convStr = null;

		try
		{
			convStr = new String(data, "UTF-16LE");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-16LE is a standard charset that every Java platform must support.
			convStr = null;
		}

		return convStr;
	}
	// Helper method for toHexSpaced and toHexDotted.
	private static StringBuffer toHex(byte[] bytes, int offset, int length, char separator)
	{

		StringBuffer s = new StringBuffer();
		int end = offset + length;

		for (int i = offset; i < end; ++i)
		{
			if (i != offset)
			{
				s.append(separator);
			}
			// toHexString gives one digit for 0 to 15, two for 16 to 127, and eight for negatives,
			// so -1 is "FFFFFFFF".
			String hex = Integer.toHexString(bytes[i]).toUpperCase();
			switch (hex.length())
			{
				case 1 :
					s.append('0');
					s.append(hex);
					break;
				case 2 :
					s.append(hex);
					break;
				case 8 : // Integer formatting pads to 8 hex digits for negative numbers.
					s.append(hex.substring(6));
					break;
				default : // Shouldn't happen.
					break;
			}
		}

		return s;
	}
}
