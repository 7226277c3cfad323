package net.rim.ippp.http.headers.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
	* Encoder/decoder used for codebook-encoded Strings.
	*
	* Every occurrence of a token from the table is replaced by a single byte holding the
	* token's index plus one. The result is terminated by the NULL character (0x0).
	* When decoding, bytes from 1 to 31 are looked up in the token table, 0x7F is skipped
	* and all other bytes are taken as literal characters.
	*/
public class TokenCodec implements ValueCodec
{
	/**
	 * Token i is encoded as byte i+1. decode maps only bytes 1..31, so at most 31 tokens
	 * round-trip.
	 */
	private String tokens[];
	private boolean caseSensitive;

	public TokenCodec(String tokens[])
	{
		this(tokens, false);
	}

	public TokenCodec(String tokens[], boolean caseSensitive)
	{
		this.tokens = tokens;
		this.caseSensitive = caseSensitive;
	}

	public void encode(String text, OutputStream os) throws IOException
	{
		// Only the text is lowercased, so tokens must already be lowercase to match in this mode.
		// Decoding yields the table's spelling.
		if (!caseSensitive)
			text = text.toLowerCase();

		StringBuffer work = new StringBuffer(text);

		// Replace all occurences of tokens in the text with the token value encoded
		// as an index rather than the text:
		for (int tok = tokens.length - 1; tok >= 0; tok--)
		{
			// Tokens are replaced from the end of the table backwards, so later tokens win where
			// two overlap. Each token must be non-empty, because indexOf always finds an empty
			// string and this loop would never end.
			int index = 0, loc = 0;
			while ((loc = work.indexOf(tokens[tok], loc)) != -1)
			{
				index = loc + tokens[tok].length();
				// Replace the token text with its one-character index:
				work.setCharAt(loc, (char)(tok + 1)); // 0 reserved for delimiter
				work.delete(loc +1, index);
			}
		}

		// Write result
		os.write(work.toString().getBytes());

		// NULL delimiter:
		os.write(0);
	}

	public void decode(InputStream is, StringBuffer text) throws IOException
	{
		int b = is.read();

		while (b != 0 && b != -1) // 0 - NULL delimiter, -1 - end of stream
		{
			if (b <= 31)
			{
				if (b > tokens.length)
					throw new IOException("Token index " + b + " out of range");

				text.append(tokens[b - 1]); // Token within bounds, look up in table
			}
			else if (b != 127) // 127 - text-value marker, skipped
				text.append((char)b);

			b = is.read();
		}
	}
}
