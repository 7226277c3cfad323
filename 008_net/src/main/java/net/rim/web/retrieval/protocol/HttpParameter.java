package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Vector;

import net.rim.ippp.http.filter.ProxyConstants;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.ProtocolConstants;

/** 
 * Encapsulates an HTTP parameter, which consists of a string name and a string value.
 */
public class HttpParameter implements ProxyConstants, ProtocolConstants, Serializable {
	/**
	 * Both fields are never empty once set through the setters.
	 */
	private String name;
	private String value;

	private static Vector dateHeaderNames;
	/**
	 * These are the only characters allowed in an HTTP token.
	 */
	private static String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'*+-.^_`|~";

	static {
		dateHeaderNames = new Vector();
		dateHeaderNames.addElement("Last-Modified");
		dateHeaderNames.addElement("Expires");
		dateHeaderNames.addElement("Date");
		dateHeaderNames.addElement("If-Modified-Since");
		dateHeaderNames.addElement("If-Unmodified-Since");
	}

	/**
	 * Creates a new Parameter object
	 * 
	 * @param encodedParameter The encoded parameter
	 * @throws HttpParameterException If the parameter is invalid
	 */
	public HttpParameter(String encodedParameter) throws HttpParameterException {
		if (encodedParameter == null) {
			throw new HttpParameterException(SharedLogger.getResource("ENCODED_PARAMETER_NULL"));
		}

		// Trimming before decoding keeps spaces produced by "%20" or '+'.
		String decodedParameter = encodedParameter.trim();

		if (decodedParameter.length() == 0) {
			throw new HttpParameterException(SharedLogger.getResource("ENCODED_PARAMETER_EMPTY"));
		}

		// Decoding happens before the split, so "a%3Db=c" decodes to "a=b=c", giving name "a" and
		// value "b=c".
		decodedParameter = decodeString(decodedParameter);

		int equalsPos = decodedParameter.indexOf('=');

		if (equalsPos != -1) {
			setName(decodedParameter.substring(0, equalsPos));
			setValue(decodedParameter.substring(equalsPos + 1));
		} else {
			// Text without '=' is rejected. "a=" is rejected too, because setValue refuses an
			// empty value.
			throw new HttpParameterException();
		}
	}

	/**
	 * Creates a new Parameter object from the specified parameters
	 * 
	 * @param name The name of the parameter
	 * @param value The value of the parameter
	 * @throws HttpParameterException If the paramerer is invalid
	 */
	public HttpParameter(String name, String value) throws HttpParameterException {
		setName(name);
		setValue(value);
	}

	/**
	 * Accessor method
	 * 
	 * @return The name of the parameter
	 */
	public String getName() {
		return name;
	}

	/**
	 * Accessor method
	 * 
	 * @return The value of the parameter
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Determines whether the specified name matches the name of this parameter
	 * 
	 * @param otherName The name to compare with this parameter's name
	 * @return True if the two names are equal, false otherwise
	 */
	public boolean isNamed(String otherName) {
		return name.equals(otherName);
	}

	/** 
	 * Decodes the parameter and removes all % and + signs
	 * @param encodedParameter The encoded parameter
	 * @return The same parameter, devoid of escape sequences
	 */
	private String decodeString(String encodedParameter) {
		StringBuffer decodedParameter = new StringBuffer();

		for (int index = 0; index < encodedParameter.length(); index++) {
			char thisChar = encodedParameter.charAt(index);

			switch (thisChar) {
				case '%' :
					// A '%' needs two more characters to start an escape. Otherwise, or when they
					// are not hex, the '%' is dropped and the following characters are kept, so
					// "%zz" gives "zz".
					if ((encodedParameter.length() >= index + 3)) {
						try {
							// Each escape becomes one char from one byte value. Multi-byte UTF-8
							// sequences are not combined.
							decodedParameter.append((char) Integer.valueOf(encodedParameter.substring(index + 1, index + 3), 16).intValue());
							index += 2;
						} catch (Exception ignore) {
						}
					}
					break;

				case '+' :
					decodedParameter.append(' ');
					break;

				default : //other chars
					decodedParameter.append(thisChar);
					break;
			}
		}

		return decodedParameter.toString();
	}

	/**
	 * Mutator method
	 * 
	 * @param name The name to set for this parameter
	 * @throws HttpParameterException If the name is empty
	 */
	public void setName(String name) throws HttpParameterException {
		// A null name throws NullPointerException.
		if (name.length() == 0) {
			throw new HttpParameterException(SharedLogger.getResource("PARAMETER_NAME_EMPTY"));
		}

		this.name = name;
	}

	/**
	 * Mutator method
	 * 
	 * @param value The value to set for this parameter
	 * @throws HttpParameterException If the value is empty
	 */
	public void setValue(String value) throws HttpParameterException {
		if (value.length() == 0) {
			throw new HttpParameterException(SharedLogger.getResource("PARAMETER_VALUE_EMPTY"));
		}

		this.value = value;
	}

	/**
	 * Method
	 * 
	 * @return A string representation of this parameter
	 */
	public String toString() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeToStream(baos);
			return baos.toString();
		} catch (IOException ignoreEx) {
			return ignoreEx.toString();
		}
	}

	/**
	 * Method
	 * 
	 * @param outputStream The OutputStream to write bytes to
	 * @throws IOException If an error occurs while writing to the stream
	 */
	public void writeToStream(OutputStream outputStream) throws IOException {
		// Output is UTF-8 percent-encoded, but decodeString maps each %XX to a single char. So
		// non-ASCII text does not read back unchanged.
		outputStream.write(URLEncoder.encode(name, "UTF-8").getBytes());
		outputStream.write('=');
		outputStream.write(URLEncoder.encode(value, "UTF-8").getBytes());
	}

	/**
	* Returns true if testString represents a valid HTTP token; false otherwise.
	* Currently only checks length > 0 and it contains only US-ASCII
	* characters.  Does not throw.
	*
	* @param testString String to test.
	* @return true if testString represents a valid HTTP token; false otherwise
	*/
	private boolean isValidHttpToken(String testString) {
		// True only for non-empty strings made entirely of token characters.
		if (testString == null)
			return false;

		int testLength = testString.length();

		if (testLength < 1)
			return false;

		for (int stringIndex = 0; stringIndex < testLength; ++stringIndex) {
			if (TOKEN_CHARS.indexOf(testString.charAt(stringIndex)) == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	* Returns true if testString represents a valid HTTP queted string; false
	* otherwise.  Currently only checks that the string starts and ends with
	* a doublequote and it's all printable ASCII chars or it has escaped chars.
	* Does not throw.
	*
	* @param testString String to test.
	* @return true if testString represents a valid HTTP qstring; false otherwise
	*/
	private boolean isValidHttpQString(String testString) {
		if (testString == null)
			return false;

		int testLength = testString.length();

		// The string must be wrapped in double quotes, so "\"\"" passes as an empty quoted string.
		if (testLength < 2 || testString.charAt(0) != '\"' || testString.charAt(testLength - 1) != '\"') {
			return false;
		}

		for (int stringIndex = 1; stringIndex < testLength - 1; ++stringIndex) {
			char currentChar = testString.charAt(stringIndex);

			// Control characters, DEL and inner quotes pass only when preceded by a backslash. The
			// exception is CRLF followed by at least one space or tab.
			if ((currentChar >= 0 && currentChar <= 31) || currentChar == '\"' || currentChar == 127) {

				if (currentChar == '\r') {
					if (testString.charAt(stringIndex + 1) != '\n') {
						if (testString.charAt(stringIndex - 1) != '\\') {
							return false;
						}
					} else {
						++stringIndex;
						int stringStart = stringIndex;
						// Skips the run of spaces and tabs that continues a folded line.
						while (stringIndex + 1 < testLength - 1 && (testString.charAt(stringIndex + 1) == ' ' || testString.charAt(stringIndex + 1) == '\t'))
							++stringIndex;
						if (stringStart == stringIndex)
							return false;
					}
				} else {
					if (testString.charAt(stringIndex - 1) != '\\') {
						return false;
					}
				}
			}
		}

		return true;
	}
}
