/*
 * Builds a hex dump of the whole byte array during construction, and getOutput returns the text.
 * Each row has a six-digit hex offset, 16 two-digit hex cells, the "  |  " separator and a
 * character column, and ends with CRLF.
 */
package net.rim.ippp.app.common.util.format;

import net.rim.shared.SharedLogger;

public class HexDumper
{
	private static final char                     SPACE                 = 0x20;

	private static final char                     DOT                   = '.';

	private static final String                   NEWLINE               = "\r\n";

	private static final String                   SEPARATOR             = "  |  ";

	/**
	 * The static block fills this once, so each byte value 0..255 maps to two uppercase hex
	 * digits, for example 10 to "0A".
	 */
	private static final String[]                 HEX_TABLE             = new String[256];

	private static final int                      BYTES_PER_ROW         = 16;

	private static final int                      ROW_GROUP_SIZE        = 16;

	/**
	 * Evaluates to 2 because 0xff prints as "ff". It also sets how many blanks stand in for a
	 * missing byte.
	 */
	private static final int                      HEX_DIGITS_PER_BYTE   = Integer.toString(0xff, 16).length();

	private StringBuilder output;

	private byte[]                                data;

	private int                                   dataLength;

	static
	{
		StringBuffer buffer = new StringBuffer(2);

		for (int i = 0; i < 256; ++i)
		{
			buffer.setLength(0);

			buffer.append(Integer.toString(i, 16).toUpperCase());

			int bufferLength = buffer.length();

			for (int j = 0; j < HEX_DIGITS_PER_BYTE - bufferLength; ++j)
			{
				buffer.insert(0, '0');
			}

			HEX_TABLE[i] = buffer.toString();
		}
	}

	public HexDumper(byte[] data)
	{
		this(data, null);
	}

	public HexDumper(byte[] data, StringBuilder output)
	{
		if (data == null)
		{
			throw new NullPointerException(SPACE + SharedLogger.getResource("BUFFER_NULL") + SPACE);
		}
		else
		{
			// Size the data may be shorter than the specified data length
			int desiredLength = data.length;
			dataLength = (desiredLength <= data.length) ? desiredLength : data.length;
			this.output = output;
			// A caller-supplied builder is appended to, so any text it already holds stays in
			// front of the dump.
			if( this.output == null )
			{
				this.output = new StringBuilder();  				
			}
			// A 20-byte input gives two rows, "000000 - " and "000010 - ". The second row shows 4
			// bytes and pads the other 12 slots.
			for (int offset = 0; offset < desiredLength; offset += BYTES_PER_ROW)
			{
				this.output.append(String.format("%06X - ", offset));
				appendRow(data, offset);
			}
		}
	}

	private void appendRow(byte[] data, int offset)
	{
		if (data == null)
		{
			return;
		}
		//
		// Hex value
		//
		for (int i = offset; i < BYTES_PER_ROW + offset; ++i)
		{
			// Padding past the end keeps the last row's separator and character column aligned
			// with the rows above.
			if (i >= dataLength)
			{
				for (int j = 0; j < HEX_DIGITS_PER_BYTE; ++j)
				{
					output.append(SPACE);
				}
			}
			else
			{
				// Masking turns the signed byte into an index from 0 to 255.
				output.append(HEX_TABLE[data[i] & 0xff]);
			}

			output.append(SPACE);
		}

		output.append(SEPARATOR);

		//
		// Character value
		//
		for (int i = offset; i < BYTES_PER_ROW + offset; ++i)
		{
			if (i >= dataLength)
			{
				output.append(SPACE);
			}
			else if (data[i] >= 33 && data[i] <= 126)
			{
				output.append((char)data[i]);
			}
			else
			{
				output.append(DOT);
			}
		}

		output.append(NEWLINE);
	}

	public StringBuilder getOutput()
	{
		return output;
	}
}
