package net.rim.protocol.http.content.transcoder.wmls.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.output.Output;

/**
 * PropertyTable handles manipulation of a hashtable of string to (possibly multi-valued) string
 * mappings. It provides methods to retrieve a particular property and parse it into
 * individual values (based on a ';' delimiter).
 */

public class PropertyTable extends Hashtable {
	/**
	 * Dump the properties in a readable format.
	 */
	public void dumpProperties() {
		// Only dump if the property "dumpProperties" exists.
		if (getProperty("dumpProperties") != null) {
			Enumeration names = keys();
			while (names.hasMoreElements()) {
				String s = (String)names.nextElement();
				String v = getProperty(s);
				if (v == null) {
					Output.out.println("Parsing property: <" + s + ">");
				} else {
					Output.out.println("Parsing property: <" + s + "> = <" + getProperty(s) + ">");
				}
			}
		}
	}

	/** Return the specified property as a single value
	 *
	 * @param name the name of the property to retrieve
	 */
	public String getSingleValue(String name) {
		// For "a;b;c" this returns "a"; null when the name is absent; no whitespace is stripped.
		String property = (String) get(name);
		if (property != null) {
			int i = property.indexOf(';');
			if (i != -1) { // return only first value
				property = property.substring(0, i);
			}
		}
		return property;
	}

	/**
	 * Retrieve the specified property as a string
	 * <p>
	 *
	 * @param name the name of the property to be retrieved
	 * @return the property or null if not found
	 */
	public String getProperty(String name) {
		return (String) get(name);
	}

	/**
	 * Return the specified property as a vector of string values (a string can contain
	 * several values separated by a ';')
	 * Enabling the stripEsc option will cause spaces and tabs to be removed
	 * from each value.
	 *
	 * @param name the name of the property to be retrieved
	 * @param stripEsc strip out spaces and tabs if true else return string as is
	 * @return a vector of string values for the specified property
	 */
	public Vector getValues(String name, boolean stripEsc) {
		// Example for name "x" and value "a;xOffset=3;b": "a" fills slot 0, the offset pads slots
		// 1 and 2 with "", then "b" lands in slot 3.
		Vector values = new Vector();

		// Get the full string associated with the name
		String value = getProperty(name);
		if (value != null) {
			// Parse out the values from the string
			for (;;) {
				int i = value.indexOf(';');
				// If no breaks left, the rest is the last value
				boolean last = i == -1;
				if (last) {
					i = value.length();
				}
				// Retrieve the next value
				String v = value.substring(0, i);
				// Check if the value is assigned (attribute)
				int j = v.indexOf('=');
				if (j != -1) {
					String ident = v.substring(0, j);
					// if this is an offset of the current property then
					if (ident.equals(name + "Offset")) {
						// parse out index
						int offset = -1;
						try {
							v = v.substring(j + 1, v.length());
							offset = Integer.parseInt(v);
						} catch (NumberFormatException e) {
							// sneakyThrow never returns; the throw only lets the compiler accept
							// the checked Exception escaping undeclared.
							throw sneakyThrow(new Exception(TranscoderLogger.getResource("INTEGER_PROPERTY_OFFSET_PARSING") + " '" + v + "' for " + name));
						}
						// The offset becomes relative to the current count, so an offset equal to
						// the count pads nothing.
						offset -= values.size();
						// If the offset is less than current count (negative), then exception.
						if (offset < 0) {
							// An offset pointing back at a slot already filled is rejected.
							throw sneakyThrow(new Exception(TranscoderLogger.getResource("PROPERTY_OFFSET")+" '"+(offset+values.size())+"' for "+name + " " + TranscoderLogger.getResource("LESS_THAN_COUNT") + " '" + values.size() + "'"));
						}
						// Pad current vector with empty elements
						while (offset > 0) {
							values.addElement("");
							offset--;
						}
					} else { // Must look like an attribute we're not interested in.
						// Any other name=value pair is kept as an ordinary value, '=' included.
						if (stripEsc) {
							int len = v.length();
							StringBuilder sb = new StringBuilder(len);
							for (int k = 0; k < len; k++) {
	 							char ch = v.charAt(k);
	 							if (ch != ' ' && ch != '\t') {
	 								sb.append(ch);
								}
							}
							values.addElement(sb.toString());
						} else {
							values.addElement(v);
						}
					}
				} else if (stripEsc) {
					int len = v.length();
					StringBuilder sb = new StringBuilder(len);
					for (int k = 0; k < len; k++) {
 						char ch = v.charAt(k);
 						if (ch != ' ' && ch != '\t') {
 							sb.append(ch);
						}
					}
					values.addElement(sb.toString());
				} else {
					values.addElement(v);
				}
				// An empty segment, as in "a;;b", yields an empty string value.
				if (last) {
					return values;
				}
				value = value.substring(i + 1, value.length());
			}
		}
		return values;
	}

	/**
	* Read a line from the input stream reader. It will skip all comment lines
	* and perform substitution on "%name%" fields that are found withing the input
	*
	* @param in Stream to read the line from
	* @return the new Line string, or null at end of stream
	* @exception IOException if an I/O error occurs
	* @see #load
	*/
	private String readLine(InputStream in) throws IOException {
		// Read a line from the file.
		StringBuilder sb = new StringBuilder();
		int c;

		for (;;) {
			c = in.read();

			if (c < 0) {
				// EOF: a partially read line is returned; null only when nothing was read
				if (sb.length() == 0) {
					return null;
				}
				break;
			} else if (c == '\r') {
				// CR is dropped so CRLF reads like LF; a lone CR never ends a line.
				continue;
			} else if (c == '\n') {
				// End of line
				break;
			} else {
				// Add the character to the string buffer
				sb.append((char) c);
			}
		}
		// strip comments
		String ret = new String(sb);
		// A '#' anywhere starts a comment, even inside a value; there is no way to write a literal
		// '#'.
		int hashMark = ret.indexOf('#');
		if (hashMark != -1) {
			ret = ret.substring(0, hashMark);
		}
		// Replace"%NAME%" with property value
		for (int i = 0;;) {
			// Substitution runs after comment stripping, so a '#' inside an inserted value is
			// kept.
			int per = ret.indexOf('%', i);
			if (per == -1) {
				break;
			}
			int end = ret.indexOf('%', per + 1);
			// An unpaired '%' is left in the line as is.
			if (end == -1) {
				break;
			}

			String start = ret.substring(0, per);
			String rest = ret.substring(end + 1, ret.length());

			// Check for %%, we use this to mean insert a %.
			if (end == per + 1) {
				ret = start + '%' + rest;
				// Scanning resumes after the single '%' just inserted, so "%%x%" yields "%x%"
				// unchanged.
				i = end;
				continue;
			}

			// Else make the replacement.
			String s = ret.substring(per + 1, end);
			// Only entries already put in the table count; the section being read is stored only
			// when the next header or end of file is reached.
			s = getProperty(s);
			if (s == null) {
				ret = start + rest;
				// An unknown name is removed: "a%zz%b" becomes "ab".
				i = per;
				continue;
			}
			ret = start + s + rest;
			// Scanning resumes after the inserted value, so text inside it is never expanded
			// again: with dir = "/x", "%dir%/a" becomes "/x/a".
			i = per + s.length();
		}
		// strip leading and trailing whitespace
		int b;
		int len = ret.length();
		for (b = 0; b < len; b++) {
			// Characters with code 32 or less count as whitespace here, control characters
			// included.
			if (ret.charAt(b) > 32) {
				break;
			}
		}
		int e;
		for (e = len - 1; e >= b; e--) {
			if (ret.charAt(e) > 32) {
				break;
			}
		}

		return ret.substring(b, e + 1);
	}

	/**
	 * Load a property file. Each non-empty line in the file is expected to be either
	 * a property name in the format "[property-name]" or a value for the most recent name.
	 * Multiple values following a property name are combined into a string value separated
	 * by a ';' delimiter. Leading and trailing whitespace in an individual value will
	 * be stripped.
	 *
	 * @param fileName the path of the file being read (used for error reporting)
	 * @param in the input stream from which to read the property file.
	 * @exception IOException if an error occurs
	 */
	public void load(String fileName, InputStream in) {
		// Every failure, checked IOException included, is rethrown unchecked through sneakyThrow.
		try {
			int line = 0;
			String key = null;
			String currentValue = null;

			for (;;) {
				// A final line without a trailing newline is still returned and loaded.
				String aLine = readLine(in);
				// Counts every line read, blank and comment lines included, so error messages
				// carry 1-based file line numbers.
				++line;
				if (aLine == null) {
					break;
				}

				// Let's see what we have.
				if (aLine.length() == 0) {
					continue;
				}
				// Check if the current line is a name (starts with '[')
				if (aLine.charAt(0) == '[') {
				   // Yes, it's a new property name. The value will be accumulated below.

					// Check for terminating NAME delimiter ']'
					int endName = aLine.indexOf(']');
					// The first ']' must be the last character, so "[a]b]" is rejected; "[]"
					// yields an empty name.
					if (endName != aLine.length() - 1) {
						throw new IOException(fileName + '(' + line + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + aLine + "'");
					}

					// put the current name/value association in the table
					if (key != null && currentValue != null) {
	          // A header followed by no values, with no prior entry, stores nothing.
	          put(key, currentValue);
					}

					// Establish a new current name/value pair
					key = aLine.substring(1, endName);
					// Starting from the existing value makes a repeated header, or a second load,
					// append to the old values instead of replacing them.
					currentValue = getProperty(key);
				} else {
					// No, it's not the name, must be value.
					// The name must be established or we have a bad file.
					if (key == null) {
						throw new IOException(fileName + '(' + line + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + aLine + "'");
					}

					// Append the current value to the accumulated value for this property
					if (currentValue == null) {
						currentValue = aLine;
					} else {
						// Values "a" then "b" under [x] are stored as "a;b".
						currentValue += ';' + aLine;
					}
				}
			}
			// add the last value to the hash table
			if (key != null && currentValue != null) {
	      put(key, currentValue);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Rethrow any exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, and T is inferred as RuntimeException at call sites, so
		// checked exceptions pass undeclared; the return type lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}
}
