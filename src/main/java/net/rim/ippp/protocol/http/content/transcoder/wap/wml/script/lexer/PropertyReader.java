package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.binary.ConsoleOut;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Handles reading of property files.  Property data should be accessed
 * using the following methods:
 *
 *   String   <b>getFirstValue(String entryName)</b>
 *   String   <b>getRaw(String entryName)</b>
 *   Vector   <b>getValues(String entryName, boolean trimSpaces)</b>
 *
 *
 */
public class PropertyReader extends Hashtable
{
	/**
	 * prints the properties to the console if "dumpProperties" is set
	 */
	public void printProperties()
	{
		// Output only happens when a "dumpProperties" section has been loaded.
		if (getRaw("dumpProperties") != null)
		{
			Enumeration entries = keys();

			while (entries.hasMoreElements())
			{
				String key = (String) entries.nextElement();
				String value = getRaw(key);
				if (value == null)
				{
					ConsoleOut.out.println("Parsing property: <" + key + ">");
				}
				else
				{
					ConsoleOut.out.println("Parsing property: <" + key + "> = <" + value + ">");
				}
			}
		}

	}

	/** Returns a property entry. The entry data is returned without an offset value.  */
	public String getFirstValue(String entryName)
	{
		// A value is its section lines joined by ';', so this returns the first line: "a;b" gives
		// "a".
		String entryData = (String) get(entryName);
		if (entryData != null)
		{
			// Trim the offset parameter if it exists.
			int pos = entryData.indexOf(';');
			if (pos != -1)
			{
				entryData = entryData.substring(0, pos);
			}
		}
		return entryData;
	}

	/** Returns a property entry. The entry data is returned with the offset value.  */
	public String getRaw(String entryName)
	{
		return (String) get(entryName);
	}

	/** Returns a vector of all the semi colon seperated property list. */
	public Vector getValues(String entryName, boolean trimSpaces) throws Exception
	{
		// Splits the raw value on ';', one element per section line; "a;" yields "a" and an empty
		// last element.
		Vector result = new Vector();

		// Retrieve the value from the PropertyReader.
		String entryList = getRaw(entryName);
		if (entryList != null)
		{
			// Tokenize the string based on semicolon separation.
			for (;;)
			{
				// Find the first element.
				int pos = entryList.indexOf(';');

				// With no more separators, the rest is the last element.
				boolean last = pos == -1;
				if (last)
				{
					pos = entryList.length();
				}

				// Isolate the current token.
				String entryElement = entryList.substring(0, pos);

				// Check for the entry array size definition.
				int equalsPos = entryElement.indexOf('=');
				// An element "<entryName>Offset=N" is not stored. Instead it pads the result with
				// "" so the next value lands at index N: entry "x" with "a;xOffset=3;b" gives "a",
				// "", "", "b".
				if (equalsPos != -1 && entryElement.substring(0, equalsPos).equals(entryName + "Offset"))
				{
					String token = entryElement.substring(0, equalsPos);

					// Retrieve the offset amount.
					int arrayOffset = 0;
					try
					{
						token = entryElement.substring(equalsPos + 1, entryElement.length());
						arrayOffset = Integer.parseInt(token);
					}
					catch (NumberFormatException e)
					{
						throw new Exception(TranscoderLogger.getResource("INTEGER_PROPERTY_OFFSET_PARSING") + " '" + token + "' for " + entryName);
					}

					// Grow the array vector by the offset amount.
					int bucketSpaces = arrayOffset - result.size();
					// An offset below the count already collected is rejected, and a non-integer N
					// is rejected above.
					if (bucketSpaces < 0)
					{
						throw new Exception(TranscoderLogger.getResource("PROPERTY_OFFSET") + " '" + arrayOffset + "' for " + entryName + " " + TranscoderLogger.getResource("LESS_THAN_COUNT") + " '" + result.size() + "'");
					}

					while (bucketSpaces > 0)
					{
						result.addElement("");
						bucketSpaces--;
					}
				}
				else
				{
					// Remove spaces and tabs
					if (trimSpaces)
					{
						// trimSpaces removes every space and tab, inner ones too: "a b" becomes
						// "ab".
						final int length = entryElement.length();
						final StringBuffer token = new StringBuffer(length);
						for (int i = 0; i < length; i++)
						{
							switch (entryElement.charAt(i))
							{
							case '\t':
							case ' ':
								break;

							default:
								token.append(entryElement.charAt(i));
								break;
							}
						}
						result.addElement(token.toString());
					}
					else
					{
						result.addElement(entryElement);
					}

				}
				// Advance the list.
				if (last)
				{
					break;
				}
				entryList = entryList.substring(pos + 1, entryList.length());
			}
		}

		return result;
	}

	/**
	 * Read a single line.
	 * lf or cr-lf ends a line; a lone cr is ignored.
	 * # starts a comment that runs to the end of the line.
	 * <name> nested within % characters is substituted with the value of <name>
	 *   multiple % % pairs may appear on a line
	 *   %% within a line is substituted with a plain %
	 */
	private String readLine(InputStream input) throws IOException
	{
		StringBuffer builder = new StringBuffer();
		String line;
		for (;;)
		{
			int c = input.read();
			//#################### ignore cr
			if (c == '\r')
			{
				// A CR is dropped wherever it occurs, so CR LF and LF end lines alike.
				;
			}
			//#################### end at newline
			else if (c == '\n')
			{
				break;
			}
			else if (c < 0)
			{
				// End of input with nothing read returns null, which ends load.
				if (builder.length() == 0)
				{
					return null;
				}
				break;
			}
			else
			{
				builder.append((char) c);
			}
		}
		line = new String(builder);
		// Remove comments
		int pos = line.indexOf('#');
		// Comments are cut before substitution, so a '#' cannot be written in a value directly but
		// can arrive through a substituted value.
		if (pos != -1)
		{
			line = line.substring(0, pos);
		}

		// perform % substitution
		for (int foundAt = 0;;)
		{
			//#################### look for '%'
			int start = line.indexOf('%', foundAt);
			if (start == -1)
			{
				break;
			}
			//#################### end of line: no substitution, exit loop
			int end = line.indexOf('%', start + 1);
			// An unpaired % is left as it is.
			if (end == -1)
			{
				break;
			}
			//#################### strip out the found text
			String before = line.substring(0, start);
			String after = line.substring(end + 1, line.length());

			// %% is a single %
			if (end == start + 1)
			{
				line = before + '%' + after;
				// The kept % sits at start, so searching again from end skips it.
				foundAt = end;
				continue;
			}
			//#################### look for replacement text
			String key = line.substring(start + 1, end);
			// Only sections already stored are found; the section being read is stored when the
			// next header or the end of input is reached. A multi-line section substitutes as its
			// ';'-joined text.
			String substitute = getRaw(key);
			if (substitute == null)
			{
				// An unknown name is removed together with its % signs: "p%B%q" becomes "pq".
				line = before + after;
				foundAt = start;
				continue;
			}
			//#################### fill in the replacement text
			line = before + substitute + after;
			// Scanning resumes after the inserted text, so it is not expanded again; with A = "x",
			// "p%A%q" gives "pxq".
			foundAt = start + substitute.length();
		}

		//#################### Strip off white space
		int length = line.length();
		int startIndex = 0;
		for (; startIndex < length; startIndex++)
		{
			// Every char at or below ' ', control chars included, counts as white space.
			if (line.charAt(startIndex) > ' ')
			{
				break;
			}
		}
		int endIndex = length - 1;
		for (; endIndex >= 0; endIndex--)
		{
			if (line.charAt(endIndex) > ' ')
			{
				break;
			}
		}

		// a line of only white space is empty
		if (endIndex < startIndex)
		{
			return "";
		}

		return line.substring(startIndex, endIndex + 1);
	}

	/**
	 * Read a buffer and interpret the properties.
	 *
	 */
	public void load(String name, InputStream inputFile) throws IOException
	{
		//#################### saved mode (used to collect values)
		String mode = null;
		//#################### saved recPtr from table
		String recPtr = null;
		//#################### current line in the file
		int lineNum = 0;
		for (;;)
		{
			String line = readLine(inputFile);
			// lineNum is counted before the null check, so it is the 1-based number of the line
			// just read.
			lineNum++;
			if (line == null)
			{
				break;
			}
			int len = line.length();
			if (len == 0)
			{
				continue;
			}
			char lead = line.charAt(0);
			//#################### if square bracket then set up a new property
			if (lead == '[')
			{
				int pos = line.indexOf(']');
				// The first ']' must be the last char, so "[a]b" and "[a]b]" are rejected.
				if (pos != line.length() - 1)
				{
					throw new IOException(name + "(" + lineNum + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + line + "'");
				}
				if (mode != null)
				{
					// A section with no value lines and no earlier stored value is never stored.
					if (recPtr != null)
					{
						put(mode, recPtr);
					}
				}
				mode = line.substring(1, pos);
				// Repeating a header appends to the stored value instead of replacing it.
				recPtr = getRaw(mode);
				continue;
			}
			//#################### values must follow a bracketed section name
			if (mode == null)
			{
				throw new IOException(name + "(" + lineNum + "): " + TranscoderLogger.getResource("EXPECTING_BRACKET") + " '" + line + "'");
			}
			//#################### append the line to the current section's value
			else
			{
				if (recPtr == null)
				{
					recPtr = line;
				}
				else
				{
					// Lines are joined with ';', which getValues and getFirstValue split on, so a
					// ';' inside a line also splits it.
					recPtr = recPtr + ';' + line;
				}
			}
		}

		//#################### save the remaining table entry
		if (mode != null)
		{
			if (recPtr != null)
			{
				put(mode, recPtr);
			}
		}
	}
}
