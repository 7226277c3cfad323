package net.rim.protocol.http.content.transcoder.wmls.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The tokenizer breaks the input WMLScript stream into meaningful tokens for the Lexer
 * to work upon.
 */

public class Tokenizer {
	/** The current token */
	public int token;
	/** Value for integer tokens */
	public int tokenValue;
	/** Value for string tokens */
	public String tokenText;
	/** The current line number */
	public int line;
	/** Look-ahead character */
	public int lookahead;

	/** Input stream */
	private InputStream input;
	/** Table of keywords */
	private Hashtable keywords;
	/** Control end-of-line processing */
	private int pendingLineIncrement;  // Incrementally track the number of lines we've read so far.

	/** Special char tokens */
	public static final int EOF        = -1;
	/**
	 * Special codes are negative, as are keyword tokens. Single-character tokens are the char
	 * code, and multi-character operators use codes in the ASCII letter ranges, which never come
	 * back as raw chars because a letter always starts an identifier.
	 */
	public static final int IDENTIFIER = -2;
	public static final int NUMBER     = -3;
	public static final int FLOAT      = -4;

	/**
	 * Construct an object to tokenize the given input stream.
	 *
	 * @param in the input stream
	 */
	public Tokenizer(InputStream in) throws IOException {
		input = in;

		// Load keywords
		int numKeywords = Keyword.keywordCount();

		if (numKeywords > 0) {
			keywords = new Hashtable();
			for (int i = 0; i < numKeywords; i++) {
				Keyword kwd = new Keyword(i);
				keywords.put(kwd.getKeyword(), kwd);
			}
		} else {
			keywords = null;
		}

		line = 0;
		// Starting at 0 with one pending increment makes the first advance set line to 1.
		pendingLineIncrement = 1; // We incremented on first advance
		// Primes lookahead with the first character; nextToken always works from lookahead.
		advance();
	}

	/**
	 * If the lookahead matches ch, then advance the current
	 * lookahead char. Return a boolean to indicate a match (if this is the
	 * case, then we set the token to val, otherwise we return false and
	 * the calling method is responsible for further processing.
	 *
	 * @param ch the next character
	 * @param val the value to match
	 * @return true if match found
	 */
	private boolean matchNext(char ch, int val) throws IOException {
		// lookahead is -1 at end of input, so it never matches; token changes only on a match.
		if (lookahead == ch) {
			advance();
			token = val;
			return true;
		}
		return false;
	}

	/**
	 * Get the next token.
	 *
	 * @exception IOException if an input exception occurs
	 * @exception MissingQuoteException if end quote is missing
	 */
	public void nextToken() throws IOException, MissingQuoteException, InvalidEscapeException {
		int ch;

		// Repeat forever.
		for (;;) {
			ch = lookahead;
			// Once input ends, every further call keeps returning EOF.
			if (ch < 0) {
				token = EOF;
				return;
			}

			// Consume the lookahead character.
			advance();

			// Default values
			tokenText = null;
			tokenValue = 0;
			// Single-character tokens keep the char code as their token.
			token = ch;

			switch (ch) {
				case '\n': // end of line; there is no token returned for that
				case '\r':
				case ' ':  // whitespace tokens: spaces, tabs, and new lines.
				case '\t':
				case '\f':
					continue;  // consume the whitespace token

				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
				case 'g':
				case 'h':
				case 'i':
				case 'j':
				case 'k':
				case 'l':
				case 'm':
				case 'n':
				case 'o':
				case 'p':
				case 'q':
				case 'r':
				case 's':
				case 't':
				case 'u':
				case 'v':
				case 'w':
				case 'x':
				case 'y':
				case 'z':
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
				case 'G':
				case 'H':
				case 'I':
				case 'J':
				case 'K':
				case 'L':
				case 'M':
				case 'N':
				case 'O':
				case 'P':
				case 'Q':
				case 'R':
				case 'S':
				case 'T':
				case 'U':
				case 'V':
				case 'W':
				case 'X':
				case 'Y':
				case 'Z':
				case '_':
					{
						// We have an identifier with a char in [a-zA-Z_].
						token = IDENTIFIER;

						StringBuilder identifier = new StringBuilder();
						identifier.append((char) ch);

						// Consume all chars that are still part of the ident.
						while (((lookahead >= 'a') && (lookahead <= 'z')) ||
							((lookahead >= 'A') && (lookahead <= 'Z')) ||
							((lookahead >= '0') && (lookahead <= '9')) ||
							(lookahead == '_')) {
							identifier.append((char) lookahead);
							advance();
						}

						// Remember its name.
						tokenText = identifier.toString();

						// Check if it's a known keyword, and if so return it.
						if (keywords != null) {
							// Keyword lookup is case-sensitive, and tokenText keeps the keyword
							// text as well.
							Keyword kwd = (Keyword) keywords.get(tokenText);
							if (kwd != null) {
								token = kwd.getToken();

								// Special exception for "div": a following '='
								// turns it into the "div=" token.
								if (token == 68) {
									matchNext('=', 105);
								}
							}
						}
						break;
					}

				// After a leading 0, "0x1F" reads hex with no digit limit (31), and octal reads up
				// to three digits: "0123" is 83 and "01234" leaves '4' for the next token.
				case '0':
					{
						// Parse an integer literal.
						// Special handling to let the first character be zero.
						tokenValue = readNumericEscape( -1);
						// Checks for a float (i.e., 0.123 or 0123.456) *following* an initial zero.
						token = NUMBER;
						if (lookahead == '.') {
							advance();
							tokenValue = readFloat(tokenValue);
						} else if ((lookahead == 'e') || (lookahead == 'E')) {
							// No '.' is consumed here; "1e5" is parsed as "1.e5", giving 100000.
							tokenValue = readFloat(tokenValue);
						}
						break;
					}

				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					{
						// No overflow check: literals above Integer.MAX_VALUE wrap.
						tokenValue = ch - '0';

						// Consume all the digits.
						while (lookahead >= '0' && lookahead <= '9') {
							tokenValue = tokenValue * 10 + (lookahead - '0');
							advance();
						}

						// Checks for a float (i.e., 0.123) *following* a number in [1..9] range.
						token = NUMBER;
						if (lookahead == '.') {
							advance();
							tokenValue = readFloat(tokenValue);
						} else if ((lookahead == 'e') || (lookahead == 'E')) {
							tokenValue = readFloat(tokenValue);
						}
						break;
					}

				case '"':
				case '\'': // i.e., simple "..." and '...' string
					{
						// Parse a string literal.
						StringBuilder str = new StringBuilder();
						while (lookahead >= 0) {
							if ((lookahead == '\n') ||
								(lookahead == '\r')) {
								// A string may not span lines; the error carries the line on which
								// the string breaks off.
								throw new MissingQuoteException(line, new String(str));
							} else if (lookahead == ch) {
								// Consume trailing quote and break out of loop.
								advance();
								break;
							} else if (lookahead == '\\') {
								advance();
								str.append((char) readEscape());
							} else {
								str.append((char) (lookahead));
								advance();
							}
						}
						tokenText = str.toString();
						break; // string was parsed
					}

				case '.':
					{
						// May we have a float "( \.[0-9]+ | 0\.[0-9]+ | [1-9][0-9]*\.[0-9]+ )"?
						if (lookahead >= '0' && lookahead <= '9') {
							// ".5" is read as "0.5"; a '.' not followed by a digit stays the '.'
							// token.
							tokenValue = readFloat(0);
						}

						break;
					}

				case '/':
					{
						// May we have a division oprerator (\/ | \/=)?
						if (matchNext('=', 100)) break;

						// May we have a single-line comment (\/\/[^\n]*)?
						if (matchNext('/', 0)) {
							// Single-line comment. Skip this line.
							while (lookahead >= 0 && lookahead != '\r' && lookahead != '\n') {
								advance();
							}
							// Comments act as whitespace: scanning goes on and no token is
							// returned for them.
							continue; // in order to avoid break and to preserve current default values (EOLN)
						}

						// May we have a multi-line comment (\/\*( . | \n)*?\*\/)?
						if (matchNext('*', 0)) {
							// Multi-line comment. Skip these lines.
							for (;;) {
								// An unclosed block comment runs to end of input, and the next
								// pass returns EOF.
								if (lookahead < 0) break;

								// May we have a stop marker (\*\/)?
								if (lookahead == '*') {
									advance();
									if (lookahead == '/') {
										advance();
										break;
									}
								} else {
									advance();
								}
							}
							// Do not break out of the "switch" here, or we will
							// return a normal "/" token.  Instead, "continue" so
							// we consume more input (which may return a token or not).
							continue;
						}

						break; // normal division operator was parsed
					}

				case '(':
				case ')':
				case '[':
				case ']':
				case '{':
				case '}':
				case ';':
				case ',':
				case '?':
				case ':':
					break;
				case '%':
					// Possible operations: [%] | [%][=]
					matchNext('=', 122);
					break;
				case '*':
					// Possible operations: [*] | [*][=]
					matchNext('=', 116);
					break;
				case '+':
					// Possible operations: \+ | \+\+ | \+=
					if (matchNext('+', 80))
						break;
					// "++" is tried first, so "++=" yields "++" followed by "=".
					matchNext('=', 112);
					break;
				case '-':
					// Possible operations: \- | \-\- | \-=
					if (matchNext('-', 77))
						break;
					matchNext('=', 109);
					break;

				// !
				case '!':
					// Possible operations : [!] | [!][=]
					matchNext('=', 78);
					break;

				// &
				case '&':
					// Operations accepted: [&] | [&][&] | [&][=]
					if (matchNext('&', 65)) {
						// token already set
					} else if (matchNext('=', 97)) {
						// token already set
					}
					break;

				// <
				case '<':
					// Possible operations: [<] | [<][<] | [<][<][=] | [<][=]
					if (matchNext('=', 66)) {
						// token already set
					} else if (matchNext('<', 76)) {
						// Token already set
						matchNext('=', 108);
					}
					// Results: "<=" 66, "<<" 76, "<<=" 108, a lone '<' its char code.
					break;

				// =
				case '=':
					// Possible operations: [=] | [=][=]
					matchNext('=', 69);
					break;

				// >
				case '>':
					// Possible operations: [>] | [>][=] | [>][>] | [>][>][=] | [>][>][>] | [>][>][>][=]
					if (matchNext('=', 71)) {
						// token already set
					} else if ((matchNext('>', 83)) &&
						(matchNext('=', 115))) {
						// token already set
						break;
					} else if ((matchNext('>', 82)) &&
						(matchNext('=', 114))) {
						// token already set
					}
					// Results: ">=" 71, ">>" 83, ">>=" 115, ">>>" 82, ">>>=" 114. When ">>" is not
					// followed by '=', token is already 83 and the next test looks for a third
					// '>'.
					break;

				// ^
				case '^':
					// Possible operations: [^] | [^][=]
					matchNext('=', 120);
					break;

				// |
				case '|':
					// Possible operations: [|] | [|][|] | [|][=]
					if (matchNext('|', 85)) {
						// token already set
					} else if (matchNext('=', 117)) {
						// token already set
					}
					break;

				default: // none of the cases from above matched: a special token or something unknown
					// Any other char, non-ASCII included, comes back as its own code.
					token = ch;
					break;
			}
			return; // let the parser to parse this token
		} // for(;;)
	}

	/**
	 * Skip whitespace and check if current character is equal to specified character
	 *
	 * @param ch the character to match
	 * @return true if ch is encountered, false if eof/not_whitespace is encountered
	 */
	public boolean skipTo(char ch) throws IOException {
		int c;

		// Repeat forever.
		for (;;) {
			// ch is left in lookahead and not consumed; token is changed only at end of input.
			c = lookahead;
			if (c == ch) {
				return true;
			}
			if (c < 0) {
				token = EOF;
				return false;
			}
			switch (c) {
				case ' ': // whitespace tokens: spaces, tabs, and new lines.
				case '\t':
				case '\n':
				case '\f':
				case '\r':
					advance();
					break;

				default:
					return false;
			}
		}
	}

	/**
	 * Advance in the stream. Allow the input file to use CR, LF, or CRLF as line
	 * endings.
	 *
	 * @exception IOException if an I/O error occurs
	 */
	private void advance() throws IOException {
		// The line count rises lazily, as the char after a line break is read, so line still names
		// the break's line while lookahead holds it.
		line += pendingLineIncrement;
		pendingLineIncrement = 0;

		// Save the current character and read the next one.
		int oldLookahead = lookahead;
		lookahead = input.read();
		// Look to see if the current line should be incremented.
		if (lookahead == '\r') {
			// If it's a CR, then we'll need to increment.
			pendingLineIncrement = 1;
		} else if (lookahead == '\n') {
			// If it's an LF, only need to increment if the previous
			// char was not a CR.
			if (oldLookahead != '\r')
				pendingLineIncrement = 1;
		}
	}

	/**
	 * Read an escape sequence in a string. Assume the backslash ('\')
	 * has already been read.
	 *
	 * @exception IOException if an I/O error occurs
	 */
	private int readEscape() throws IOException, InvalidEscapeException {
		int v = lookahead;
		switch (v) {
			case '"':
				advance();
				return '"';

			case '\'':
				advance();
				return '\'';

			case '/':
				advance();
				return '/';

			case '0':
				// "\0" consumes the 0, then reads "\0x41" as two hex digits or up to three octal
				// digits; "\1" to "\3" keep their digit as the first octal digit.
				advance();
				// fall through
			case '1':
			case '2':
			case '3':
				return readNumericEscape(2);

			case '\\':
				advance();
				return '\\';

			case 'b':
				advance();
				return '\b';

			case 'f':
				advance();
				return '\f';

			case 'n':
				advance();
				return '\n';

			case 'r':
				advance();
				return '\r';

			case 't':
				advance();
				return '\t';

			case 'u': // encoding of character code <HH HH HH HH>
				StringBuilder numString = new StringBuilder();
				numString.append('\\');
				// readHex skips the 'u' and then requires exactly four hex digits.
				return readHex(4, numString);

			case 'x': // character code <HH>
				StringBuilder hexString = new StringBuilder();
				hexString.append('\\');
				return readHex(2, hexString);

			default:
				// Any other char is not a valid escape sequence
				throw new InvalidEscapeException(line, "\\" + (char)v);
		}
	}

	/**
	 * Read a float literal.
	 *
	 * @param packed the first token of the float 
	 * @return modified packed
	 * @exception IOException if an I/O error occurs
	 */
	private int readFloat(int packed) throws IOException {
		token = FLOAT;

		// packed is the integer part read so far: "12.5e2" is built as "12.5e2", giving 1250.0.
		StringBuilder sb = new StringBuilder(Integer.toString(packed));
		sb.append(".");

		// Consume all the digits.
		while ((lookahead >= '0') && (lookahead <= '9')) {
			sb.append((char) lookahead);
			advance();
		}

		// May it be followed by an exponent specification (i=[eE][+\-]?[0-9]+)
		if ((lookahead == 'e') || (lookahead == 'E')) {
			sb.append((char) lookahead);
			// An exponent with no digits, as in "1e", makes parseFloat throw
			// NumberFormatException.
			advance();

			if ((lookahead == '+') || (lookahead == '-')) {
				sb.append((char) lookahead);
				advance();
			}

			while ((lookahead >= '0') && (lookahead <= '9')) {
				sb.append((char) lookahead);
				advance();
			}
		}
		// FLOAT tokens carry the float's IEEE bit pattern in tokenValue, not a numeric value.
		packed = Float.floatToIntBits((Float.parseFloat(sb.toString())));
		return packed;
	}

	/**
	 * Read a hex escape sequence in a character constant.
	 *
	 * @param digits   the count of hex digits
	 * @return the resulting character
	 * @exception IOException if an I/O error occurs
	 */
	private int readHex(int digits, StringBuilder numString) throws IOException, InvalidEscapeException {
		int hex = 0;
		int digit;

		// The first char is the 'x' or 'u' marker; it is recorded for error text and skipped
		// unchecked.
		numString.append((char) lookahead);
		advance();

		// A negative count never equals i, so reading goes on until a non-hex char; hex values can
		// wrap on overflow.
		for (int i = 0; i != digits; i++) {
			if ((lookahead >= '0') && (lookahead <= '9')) {
				digit = lookahead - '0';
			} else if ((lookahead >= 'A') && (lookahead <= 'F')) {
				digit = lookahead - 'A' + 10;
			} else if ((lookahead >= 'a') && (lookahead <= 'f')) {
				digit = lookahead - 'a' + 10;
			} else {
				// Invalid hex digit.
				if (digits > 0) {
					// A positive count demands exactly that many digits; a negative count stops
					// quietly at the first non-hex char.
					numString.append((char) lookahead);
					throw new InvalidEscapeException(line, new String(numString));
				}
				// Stop when we reach that point.
				break;
			}
			numString.append((char) lookahead);
			hex = hex * 16 + digit;
			advance();
		}
		return hex;
	}

	/**
	 * Read an octal or hex escape sequence in a character constant.
	 *
	 * @param digits   the count of hex digits
	 * @return the resulting character
	 * @exception IOException if an I/O error occurs
	 */
	private int readNumericEscape(int digits) throws IOException, InvalidEscapeException {
		int digit;
		int number = 0;

		// Check for \x and \X.
		if ((lookahead == 'x') || (lookahead == 'X')) {
			StringBuilder numString = new StringBuilder();
			numString.append('\\');
			numString.append('0');
			number = readHex(digits, numString);
		} else {
			// Octal escape sequence of up to three digits.
			for (int i = 0; i < 3; i++) {
				// At most three octal digits: "377" gives 255 and "777" gives 511, before any cast
				// to char.
				if (lookahead >= '0' && lookahead < '8') {
					digit = lookahead - '0';
					number = number * 8 + digit;
				} else {
					break;
				}
				advance();
			}
		}

		return number;
	}
}
