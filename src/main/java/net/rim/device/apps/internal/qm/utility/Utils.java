/*
 * Static text and hashing helpers with no shared mutable state: percent-encoding and decoding,
 * escaping of five XML characters, Base64 plus a variant with '+', '/' and '=' swapped, MD5
 * digests and MD5-crypt hashes, hex output, and a state machine that turns comma-separated
 * key=value lists into alternating keys and values. Hex comes out uppercase from toHex but
 * lowercase from byteArrayToHex, and MD5Crypt writes its result with the alphabet held in base64.
 */
package net.rim.device.apps.internal.qm.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.web.utilities.base64.Base64;

public class Utils
{
    private Utils()
    {
    }

    /*
    *	String urlEncode
    *   URL Encode data
    */
	public static String urlEncode(String s)
	{
		// A null input comes back as null, while urlDecode and the XML methods have no such check
		// and throw NullPointerException.
		if(s == null)
			return null;

		int nLen = s.length();
		StringBuffer sb = new StringBuffer(nLen);

		int nIndex = 0;

		while( nIndex < s.length() )
		{
			char c = s.charAt(nIndex++);

			// Letters, digits and _ - * . pass through unchanged. Every other char, space
			// included, becomes %XX in uppercase hex, so ' ' gives "%20", never '+'.
			// Chars above 255 become one %XX per UTF-8 byte.
			if( (c >= 'a' && c <= 'z') ||
			    (c >= 'A' && c <= 'Z' ) ||
			    (c >= '0' && c <= '9') ||
			     c == '_' || c == '-' || c == '*' ||
			    (c == '.') )
			{
				sb.append( c );
			}
			else if( c > 0xff )
			{
				int nEnd = nIndex;
				// A high surrogate followed by its low half is encoded as one code point, e.g.
				// U+1F600 gives %F0%9F%98%80, and nIndex then skips the low half.
				if( Character.isHighSurrogate(c) && nEnd < nLen && Character.isLowSurrogate(s.charAt(nEnd)) )
				{
					nEnd++;
				}
				byte[] utf8 = s.substring(nIndex - 1, nEnd).getBytes(StandardCharsets.UTF_8);
				nIndex = nEnd;
				for( int b = 0; b < utf8.length; b++ )
				{
					sb.append( '%' );
					// Bytes are signed, so >> 4 sign-extends and the mask keeps the nibble: 0xE2
					// (-30) >> 4 is -2, masked to 14, giving 'E'.
					sb.append( toHex( (utf8[b] >> 4) & 0xf ) );
					sb.append( toHex( utf8[b] & 0xf ) );
				}
			}
			else
			{
				// Chars 128 to 255 land here and give one %XX of the char value, not UTF-8, so 'é'
				// gives "%E9".
				sb.append( '%' );
				sb.append( toHex( (c >> 4) & 0xf ) );
				sb.append( toHex( (c & 0xf) ) );
			}
		}

		return sb.toString();

	}


   /*
    *	String XmlEscape
    *   XML Escape data
    */
    public static String XmlEscape(String s)
    {
		// s must not be null; e.g. "a<b & 'c'" gives "a&lt;b &amp; &apos;c&apos;".
		StringBuffer sb = new StringBuffer();
        int nLen = s.length();

        for (int i=0;i<nLen;i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\"': sb.append("&quot;"); break;
				default: sb.append(ch); break;
			}
		}
		return sb.toString();
	}

   /*
    *	String XmlUnescape
    *   XML Unescape data
    */
	public static String XmlUnescape(String s)
	{
		StringBuffer sb = new StringBuffer();
		int nLen = s.length();

		for (int i=0;i<nLen;i++)
		{
			char ch = s.charAt(i);
			if (ch == '&')
			{
				// For "&lt;" at i, subStr is "&lt" with the ';' left out. The comparison ignores
				// case, so "&LT;" also decodes.
				int semicolonIndex = s.indexOf(';', i);
				if (semicolonIndex >= 0)
				{
					String subStr = s.substring(i, semicolonIndex);
					if (subStr.compareToIgnoreCase(XML_ESC_LT) == 0)
					{
						sb.append('<');
						// Advancing i by the name length leaves it on the ';', which the loop's
						// i++ steps over, so "&lt;x" yields "<x".
						i+=3; //len(&lt) = 3
					}
					else if (subStr.compareToIgnoreCase(XML_ESC_GT) == 0)
					{
						sb.append('>');
						i+=3; // len(&gt) = 3
					}
					else if (subStr.compareToIgnoreCase(XML_ESC_AMP) == 0)
					{
						sb.append('&');
						i+=4; // len(&amp) = 4
					}
					else if (subStr.compareToIgnoreCase(XML_ESC_apos) == 0)
					{
						sb.append('\'');
						i+=5; // len(&apos) = 5
					}
					else if (subStr.compareToIgnoreCase(XML_ESC_quot) == 0)
					{
						sb.append('"');
						i+=5; //len(&quot) = 5
					}
					else
					{
						// An unknown name such as "&#60;", or a '&' with no later ';', copies only
						// the '&' and the rest is read as plain text.
						sb.append(ch);
					}

				}
				else
					sb.append(ch);
			}
			else
				sb.append(ch);
        } 
		return sb.toString();
	}

	private static final String XML_ESC_LT   	= "&lt";
	private static final String XML_ESC_GT   	= "&gt";
	private static final String XML_ESC_AMP   	= "&amp";
	private static final String XML_ESC_apos  	= "&apos";
	private static final String XML_ESC_quot  	= "&quot";

	
	/**
	 * Maps 0..15 to '0'..'9' and 'A'..'F', e.g. 11 gives 'B'; any other value throws, but the
	 * callers mask with 0xf first.
	 */
	private static final char toHex( int nValue )
	{
		if( nValue >= 0 && nValue <= 9 )
		{
			return (char) ('0' + nValue);
		}
		else if( nValue >= 10 && nValue <= 15 )
		{
			return (char) ('A' + (nValue-10));
		}

		throw new RuntimeException("Invalid hex value: " + nValue );

	}


   /*
    *	String urlDecode
    *   URL Decode data
    */
	public static String urlDecode(String encoded)
	{
		// '+' stays as is, and each %XX becomes one char of that byte value, so "%E2%82%AC" yields
		// three chars.
		int nLen = encoded.length();
		StringBuffer sb = new StringBuffer(nLen);

		for (int i=0;i<nLen;i++)
        {
			char c = encoded.charAt(i);

			// A '%' needs two chars after it or is copied literally, as in a trailing "%4"; "%zz"
			// makes fromHex throw.
			if (c == '%' && i + 2 < nLen)
            {
				char c1 = encoded.charAt(i + 1);
                char c2 = encoded.charAt(i + 2);

                sb.append((char)((fromHex(c1) << 4) & 0xf0 | fromHex(c2) & 0x0f));

				i +=2;
            }
            else
            {
				sb.append(c);
            }
        } //for

        return sb.toString();
	} // urlDecode


	private static final int fromHex(char c)
    {
        if (c >= '0' && c <= '9')
            return (c - '0');

        if (c >= 'A' && c <= 'F')
            return (c - 'A' + 10);

        if (c >= 'a' && c <= 'f')
            return (c - 'a' + 10);

        throw new RuntimeException("Invalid hex char: " + c);
    } // fromHex


 	public static String encodeBase64(byte[] data, int offset, int length)
	{
		// The range is first turned into a String with the platform default charset, and that
		// String is what Base64.encode receives.
		return Base64.encode(new String(data, offset, length));
	}

 	public static String decodeBase64(byte[] encData, int offset, int length)
	{
		 return Base64.decode(new String(encData, offset, length));
	}

    public static String encodeMac64(byte[] data)
    {
        return encodeMac64(data, 0, data.length);
    }

    public static String encodeMac64(byte[] data, int offset, int length)
    {
       return encodeBase64(data, offset, length).replace('+', '.').replace('/', '_').replace('=', '-');
    }

	/**
	 * Salt needs at least 11 chars, else substring throws: the first three are skipped unchecked
	 * and chars 3 to 10 are hashed. The result is the whole salt argument followed by 22 alphabet
	 * chars.
	 */
	public static String MD5Crypt(String password, String salt)
    {
		MessageDigest md5 = null;

		try
		{
			byte[] passwordBytes = password.getBytes();
			byte[] saltBytes = salt.substring(3, 11).getBytes();

			md5 = MessageDigest.getInstance("MD5");

			md5.update(passwordBytes);
			md5.update("$1$".getBytes());
			md5.update(saltBytes);

            MessageDigest md5b = MessageDigest.getInstance("MD5");
            md5b.update(passwordBytes);
            md5b.update(saltBytes);
            md5b.update(passwordBytes);

            byte[] md5b_digest = md5b.digest();

			int l;

			// Adds 16 bytes of md5b's digest per 16 password bytes, the last chunk cut short: a
			// 20-byte password adds 16 then 4, an empty one adds none.
			for (l = passwordBytes.length; l > 0; l -= 16)
				md5.update(md5b_digest, 0, Math.min(16, l));

			Arrays.fill(md5b_digest, (byte)0);

			// With the digest zeroed, each set bit of the password length adds a zero byte and
			// each clear bit the password's first byte: length 5 (binary 101) adds 0, p[0], 0.
			for( l = passwordBytes.length; l != 0; l >>= 1 )
            {
				md5.update( ( (l & 1) != 0 ? md5b_digest : passwordBytes), 0, 1 );
            }

            byte[] digest = md5.digest();

			// digest() resets md5b, so each round starts fresh: odd rounds put the password first
			// and the previous digest last, even rounds the reverse; salt is skipped when i is a
			// multiple of 3, the middle password when i is a multiple of 7.
			for(int i = 0; i < 1000; ++i)
            {
                md5b.update( ((i & 1) != 0 ? passwordBytes : digest) );
				if(i % 3 != 0)
					md5b.update(saltBytes);
				if(i % 7 != 0)
					md5b.update(passwordBytes);

				md5b.update(((i & 1) != 0 ? digest : passwordBytes));
				digest = md5b.digest();
            } //for

            // Each row packs three digest bytes into 24 bits and writes four 6-bit chars, low bits
            // first; rows cover bytes 0-10 and 12-15, and byte 11 gives the last two chars below.
            int pos[][] = { {0, 6, 12}, {1, 7, 13}, {2, 8, 14}, {3, 9, 15}, {4, 10, 5} };
			StringBuffer result = new StringBuffer(34);
		
			result.append(salt);

			for(int j = 0; j < pos.length; ++j)
            {
				int v = ((digest[pos[j][0]] & 0xff) << 16) |
                       ((digest[pos[j][1]] & 0xff) << 8) |
                        (digest[pos[j][2]] & 0xff);

                for(int k = 0; k < 4; ++k)
                {
					result.append(base64.charAt(v & 63));
					v >>= 6;
                }
            }//for

            result.append(base64.charAt(digest[11] & 0x3f));
			// Top two bits of byte 11; the & 0xff keeps a negative byte's sign out of the shift.
			result.append(base64.charAt((digest[11] & 0xff) >> 6 & 0x3f));

			return result.toString();
		}//try
		catch(NoSuchAlgorithmException e)
		{
			throw new RuntimeException("No MD5 hash support");
		}// catch

	} // MD5 Crypt



	
	public static byte[] getMD5Hash(String s)
    {
        MessageDigest messagedigest = null;

        try
        {
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new RuntimeException("No MD5 hash support");
        }

        messagedigest.update(s.getBytes());

        return messagedigest.digest();
    }

	/**
	 * Two lowercase hex chars per byte, high nibble first: {0x0f, (byte)0xAB} gives "0fab", an
	 * empty array "".
	 */
	public static String byteArrayToHex(byte[] a)
    {
		StringBuffer sb = new StringBuffer(a.length * 2);

		for(int i = 0; i < a.length; i++)
        {
			int t = (a[i] >> 4) & 0x0F;
			sb.append( t >= 10 ? (char)(t - 10 + 'a') :(char)(t + '0'));

            t = a[i] & 0x0F;
			sb.append( t >= 10 ? (char)(t - 10 + 'a') :(char)(t + '0') );
        }

		return sb.toString();
    }
	private static final String base64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final int WHITESPACE = 0;
    private static final int TOKEN = 1;
    private static final int QUOTED_WHITESPACE = 2;
    private static final int BETWEEN_VALUE = 3;
    private static final int VALUE = 4;
    private static final int END_VALUE = 5;

    /**
     * Turns a=1, b="x y", c into "a","1","b","x y","c","": keys and values alternate, the size is
     * always even, and a key without '=' gets "". Quotes keep commas and whitespace inside; empty
     * input gives an empty Vector, null throws.
     */
    public static Vector parseCommaDelimited(String value)
    {
        value = value.trim();
		
		int length = value.length();
        Vector ret = new Vector();
        StringBuffer buffer = new StringBuffer();
        char quoteChar = 0;
        int state = WHITESPACE;
		int i;
        for(i = 0; i < length; i++)
        {
            char currentChar = value.charAt(i);

            switch(state)
            {
				case WHITESPACE:
					if(!isWhitespace(currentChar))
					{
						buffer.append(currentChar);
						state = TOKEN;
					}
						break;

				case BETWEEN_VALUE:
					// Whitespace after '=' is skipped; an opening quote is remembered, not copied,
					// and any other char starts an unquoted value.
					if(currentChar == '"' || currentChar == '\'')
					{
						state = VALUE;
						quoteChar = currentChar;
					} else
					if(!isWhitespace(currentChar))
					{
						buffer.append(currentChar);
						state = VALUE;
						quoteChar = 0;
					}
						break;

				case VALUE:
					// A quoted value ends only at its own quote, an unquoted one at whitespace or
					// ','; apart from ',', the end leads to END_VALUE, which drops all up to the
					// next ','.
					if(currentChar == quoteChar || quoteChar == 0 && (isWhitespace(currentChar) || currentChar == ','))
					{
						ret.addElement(buffer.toString());
						buffer.setLength(0);
						if(currentChar == ',')
							state = WHITESPACE;
						else
							state = END_VALUE;
					} else
					{
						buffer.append(currentChar);
					}
						break;

				case END_VALUE:
					if(currentChar == ',')
						state = WHITESPACE;
						break;

				case QUOTED_WHITESPACE:

					// Whitespace has ended a key: ',' gives it an empty value, '=' opens its
					// value, and other chars are dropped, so "a b" yields "a", "".
					if(currentChar == ',')
					{
						ret.addElement("");
						state = WHITESPACE;
					} else
					if(currentChar == '=')
						state = BETWEEN_VALUE;
						break;

				case TOKEN:
					if(currentChar == ',')
					{
						ret.addElement(buffer.toString());
						ret.addElement("");
						buffer.setLength(0);
						state = WHITESPACE;
					} else
					if(isWhitespace(currentChar))
					{
						ret.addElement(buffer.toString());
						buffer.setLength(0);
						state = QUOTED_WHITESPACE;
					} else
					if(currentChar == '=')
					{
						ret.addElement(buffer.toString());
						buffer.setLength(0);
						state = BETWEEN_VALUE;
					} else
					{
						buffer.append(currentChar);
					}
						break;
		    } //switch
		} //for

        // Flushes a key or value still open at the end, such as an unclosed quoted value.
        if(buffer.length() > 0)
            ret.addElement(buffer.toString());

        if(ret.size() % 2 == 1)
            ret.addElement("");

        return ret;
    } //parseCommaDelimited


    public static boolean isWhitespace(char c)
    {
        return c == '\r' || c == '\n' || c == '\t' || c == '\f' || c == ' ';
    }

    /**
     * Tokens are not trimmed and the key is a case-blind prefix: in "a=1, b=2" key "b" finds
     * nothing as the token is " b=2", while key "a" also matches "ab=3". A token without '=' comes
     * back whole.
     */
    public static String extractValue(String header, String key)
    {
        StringTokenizer strtoken = new StringTokenizer(header, ",");
        String token = null;

        while(strtoken.hasMoreTokens())
        {
            token = strtoken.nextToken();
            if(token.toLowerCase().startsWith(key.toLowerCase()))
            {
                return token.substring(token.indexOf('=') + 1);
            }
        }

        return null;
    }
} //class
