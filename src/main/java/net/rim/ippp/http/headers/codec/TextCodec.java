package net.rim.ippp.http.headers.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
	* Encodes text strings preceded by an octet command where the value is equal or greater than
	* 128, or less than 32. String values are terminated by the NULL character (0x0)<br><br>
	* 
	* If the first character in the String has an ascii value between 32 and 127, inclusive,
	* the string is encoded directly. Otherwise, the one-byte 0x7F command is prepended to the
	* result, indicating that this is a Text-value, and the value is terminated by the NULL
	* character (0x0)
	*/
public class TextCodec implements ValueCodec
{
	private static TextCodec instance;

	public static TextCodec getInstance()
	{
		if (instance == null)
			instance = new TextCodec();

		return instance;
	}

	public void encode(String value, OutputStream os) throws IOException
	{
		// Null and empty values write only the terminating 0. The 0x7F prefix stops a first byte
		// from reading as 0 (end), 1..4 (integer length) or 0x80 and up (small integer) when
		// IntegerCodec or DateCodec decodes it.
		if (value != null && value.length() > 0)
		{
			// Encode the leading 0x7F character if the first character is unsafe to encode directly
			char firstChar = value.charAt(0);
			
			// Outside the range of 32 - 127 inclusive, then encode
			// as 0x7F, a text-value:
			if (firstChar <= 31 || firstChar >= 128) 
				os.write(0x7F);
			
			// Each char becomes one byte, since write keeps only its low 8 bits.
			for (int index = 0; index < value.length(); index++)
				os.write(value.charAt(index));
		}

		os.write(0);
	}

	public void decode(InputStream is, StringBuffer text) throws IOException
	{
		int first = is.read();
		decodeRest(is, first, text);
	}

	/**
	 * first is the byte a caller already read while checking for a numeric prefix. Every 127 byte
	 * is dropped, not just a leading marker.
	 */
	public void decodeRest(InputStream is, int first, StringBuffer text) throws IOException
	{
		int current = first;

		// Read until a 0 or -1 is encountered, skipping 127:
		while (current != 0 && current != -1)
		{
			if (current != 127)
				text.append((char)current);

			current = is.read();
		}
	}
}
