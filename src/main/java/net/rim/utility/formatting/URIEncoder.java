package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.BitSet;

/**
 * The Class URIEncoder.
 * <p>
 * This class Performs URI encoding by not encoding a set of character which need to be retained
 * If additional characters are needed in your URI, use the addSafeCharacter method
 * Basic scenario:
 * <Pre>
 * URIEncoder encoder = new URIEncoder();
 * encoder.addSafeCharacter('/');
 * String uri = encoder.encode("%");
 * </Pre>
 */
public class URIEncoder {

	/** The hexadecimal. */
	protected static final char[] hexadecimal = {'0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D',
		'E', 'F'};

	/** The safe characters. */
	protected BitSet safeCharacters;

	/**
	 * The set starts with letters, digits, - . _ ~ and the reserved delimiters, so URI structure
	 * passes through unchanged. The BitSet grows past 256 if a wider char is added.
	 */
	public URIEncoder() {
		safeCharacters = new BitSet(256);

		//"a" through "z"
		//"0" through "9"
		//"-" "." "_" "~"
		for(char ch = 'a'; ch <= 'z'; ch++)
		{
			addSafeCharacter(ch);
		}
		for(char ch = 'A'; ch <= 'Z'; ch++)
		{
			addSafeCharacter(ch);
		}
		for(char ch = '0'; ch <= '9'; ch++)
		{
			addSafeCharacter(ch);
		}
		addSafeCharacter('-');
		addSafeCharacter('.');
		addSafeCharacter('_');
		addSafeCharacter('~');

		// Also should include
		// reserved    = gen-delims / sub-delims
		// gen-delims  = ":" / "/" / "?" / "#" / "[" / "]" / "@"
		// sub-delims  = "!" / "$" / "&" / "'" / "(" / ")"
		//             / "*" / "+" / "," / ";" / "="		
		addSafeCharacter(':');
		addSafeCharacter('/');
		addSafeCharacter('?');
		addSafeCharacter('#');
		addSafeCharacter('[');
		addSafeCharacter(']');
		addSafeCharacter('@');
		addSafeCharacter('!');
		addSafeCharacter('$');
		addSafeCharacter('&');
		addSafeCharacter('\'');
		addSafeCharacter('(');
		addSafeCharacter(')');
		addSafeCharacter('*');
		addSafeCharacter('+');
		addSafeCharacter(',');
		addSafeCharacter(';');
		addSafeCharacter('=');
	}

	/**
	 * <b>addSafeCharacters</b>
	 * <p>
	 * This methods sets up additional valid characters that should not be encoded.
	 * </p>
	 *
	 * @param newChar the new character
	 */
	public void addSafeCharacter(char newChar) {
		safeCharacters.set(newChar);
	}

	/**
	 * Encode a String using the UTF8 encoding. Alphanumeric characters are not converted.
	 *
	 * @param s the string
	 * @return the encoded version of the input string
	 */
	public String encode(String s) {
		if (s == null) { return null; }
		int len = s.length();
		StringBuilder out = new StringBuilder(len);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(buf, "UTF8");
		} catch (Exception e1) {
			// UTF8 is one of the guaranteed CharSets.
			e1.printStackTrace();
			// If "UTF8" is rejected, the platform default charset is used instead.
			writer = new OutputStreamWriter(buf);		
		}

		for (int i=0; i < len; i++) {

			char ch = s.charAt(i);
			if (safeCharacters.get(ch)) {
				out.append(ch);
			} else if ((ch == '%') && 
					((((i+2) < len) && 
							(isHexDigit(s.charAt(i+1)) &&
									isHexDigit(s.charAt(i+2)))) ||
									(((i+5) < len) &&
											s.charAt(i+1) == 'u'))) {
				// A '%' is kept when two hex digits follow it, or when 'u' plus any four more
				// chars follow it; otherwise it becomes %25. So "%2" gives "%252", while "%25" and
				// "%256" stay as they are.
				out.append(ch);

			} else {
				try {
					// Each char is written and flushed on its own so buf holds exactly its UTF-8
					// bytes; é becomes %C3%A9.
					writer.write(ch);
					writer.flush();
				} catch (IOException e) {
					// If the write fails, the char is left out of the result.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j=0; j<ba.length; j++) {
					// Convert a byte to hex notation
					int b = ba[j];
					out.append('%');
					// Masking first makes the sign of the byte irrelevant: 0xC3 gives 12 and 3,
					// printed "C3".
					int ch1 = (b & 0xf0) >> 4;
					out.append(hexadecimal[ch1]);
					int ch2 = b & 0x0f;
					out.append(hexadecimal[ch2]);
				}
				buf.reset();
			}
		}
		return out.toString();
	}

	/**
	 * <b>isHexDigit</b>
	 * 
	 * <p>
	 * Check if the character sent to the method is a valid hex character.
	 * </p>
	 * 
	 * @param  c, the character to be tested
	 * @return true if the character is a valid hex character. else returns false
	 */
	private boolean isHexDigit(char c) {
		return (((c >= '0') && (c <= '9')) ||
				((c >= 'A') && (c <= 'F')) ||
				((c >= 'a') && (c <= 'f')));
	}

	public static void main(String[] args) {
		String s = "https://myinfo.example/mobile/m_login_detail.aspx" +
				"?auth=Q%10%1e%3ca-%u00bd%7b%03%u00cf%u201a%u00e8%u00ca%u00b6%u00" +
				"e5)%u0161%u00f2%12%u0178%u008d_%3a%u00e2%7e%40M";
		try {
			URI uri = new URI(s);
			System.out.println(uri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}


		URIEncoder e = new URIEncoder();
		String ss = new String("%");

		System.out.println(s);
		System.out.println(e.encode(s));

		ss = new String("%2");
		System.out.println(e.encode(ss));

		ss = new String("%25");
		System.out.println(e.encode(ss));

		ss = new String("%256");
		System.out.println(e.encode(ss));

		ss = new String("%2D6");
		System.out.println(e.encode(ss));

		System.out.println(e.encode(s));
	}
}
