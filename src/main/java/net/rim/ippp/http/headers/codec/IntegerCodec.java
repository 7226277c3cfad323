package net.rim.ippp.http.headers.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
	* Encodes and decodes integer values, using a prefix byte that tells how many value
	* bytes follow. Values that cannot be parsed as an integer fall back to the text encoding.<br />
	*
	* Small integers are encoded by adding 0x80 to their value, giving a range of
	* 0 to 127 inclusive (0x0 to 0x7F) and a command byte of 0x80 to 0xFF.<br/>
	*
	* Other integers are written with a prefix of 1 to 4,
	* indicating how many bytes following constitute the value. The ranges are as follows:<br><br>
	*
	* <table>
	* <tr><th>bytes</th><th>min</th><th>max</th></tr>
	* <tr><td>1</td><td>0</td><td>0xFF</td></tr>
	* <tr><td>2</td><td>0xFF + 1</td><td>0xFFFF</td></tr>
	* <tr><td>3</td><td>0xFFFF + 1</td><td>0xFFFFFF</td></tr>
	* <tr><td>4</td><td>0xFFFFFF + 1, or negative</td><td>0x7FFFFFFF</td></tr>
	* </table><br><br>
	*
	* If the value cannot be parsed as an integer, it is encoded according to the text encoding.*/
public class IntegerCodec implements ValueCodec
{
	private static IntegerCodec instance;

	public static IntegerCodec getInstance()
	{
		if (instance == null)
			instance = new IntegerCodec();

		return instance;
	}

	/**
	 * Text that Integer.parseInt rejects, including numbers outside int range, is written with
	 * TextCodec instead.
	 */
	public void encode(String value, OutputStream os) throws IOException
	{
		try
		{
			int intValue = Integer.parseInt(value);
			encodeInt(intValue, os);
		}
		catch (NumberFormatException nfe)
		{
			// Fall back:
			TextCodec.getInstance().encode(value, os);
		}
	}

	public void encodeInt(int intValue, OutputStream os) throws IOException
	{
		// Each write below keeps only the low 8 bits of its argument, so shifting without masking
		// still gives one byte per call.
		if (intValue >= 0 && intValue <= 127)
		{
			// Case 1: number between 0 and 127 (incl.), encode directly
			intValue += 0x80; // Move the 0-127 range => 0x80 to 0xFF

			os.write(intValue);
		}
		else if (intValue >= 0 && intValue <= 0xFF)
		{
			// Case 2: number between 0 and 255, prefix 1 byte
			os.write(1);     // Cmd 1: size 1
			os.write(intValue);
		}
		else if (intValue >= 0 && intValue <= 0xFFFF)
		{
			// Case 3: number between 0 and 65535, prefix with 2 bytes
			os.write(2);
			// Example: 300 (0x012C) is written as 02 01 2C.
			os.write(intValue >> 8); // MSB
			os.write(intValue);      // LSB
		}
		else if (intValue >= 0 && intValue <= 0xFFFFFF)
		{
			// Case 4: number between 0 and 2^24 -1, prefix with 3 bytes
			os.write(3);
			os.write(intValue >> 16); // More significant bits
			os.write(intValue >> 8);  // Fewer significant bits
			os.write(intValue);
		}
		else
		{/* Case 5: larger or negative number, prefix with 4 bytes */
 			// Negative values always land here. Example: -1 is written as 04 FF FF FF FF, and
 			// decoding rebuilds -1 because the shifts wrap within int.
 			os.write(4);
 			os.write(intValue >> 24); // More significant bits
 			os.write(intValue >> 16); // More significant bits
 			os.write(intValue >> 8);  // Fewer significant bits
 			os.write(intValue);
 		}
	}

	public void decode(InputStream is, StringBuffer text) throws IOException
 	{
 		int prefix = is.read();

 		// For 0x80..0xFF, XOR with 0x80 equals subtracting it, e.g. 0xE4 gives 100.
 		if (prefix >= 0x80)
 		{
			// Small number	between 0 and 127, subtract 0x80 to get value:
 			text.append(prefix ^ 0x80);
 		}
 		else if (prefix <= 4)
 		{
			// Range of numbers, MAX = until they won't fit in an Integer:
 			int intValue = 0;

 			// Prefix 0 appends "0" without reading any value bytes. End of stream (-1) does the
 			// same.
 			while (prefix > 0)
 			{
 				// End of stream (-1) becomes 0xFF after the cast and mask.
 				intValue = (intValue << 8) + (((byte)is.read()) & 0xFF);
 				prefix --;
 			}

 			text.append(Integer.toString(intValue));
 		}
 		else
 		{
			// Not an integer prefix, decode as text
 			TextCodec.getInstance().decodeRest(is, prefix, text);
 		}
 	}



}
