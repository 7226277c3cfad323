/*
 * Line transforms read every line from the given BufferedReader, rewrite it, write it into an
 * in-memory byte buffer, and return a new BufferedReader over those bytes; the source is drained
 * but never closed. Each output line ends in one '\n', so CRLF input becomes LF and a last
 * unterminated line gains one. Both encoding and decoding use the platform default charset, so the
 * round trip matches. The remaining helpers escape with backslashes, join arrays and fold case
 * under a fixed English locale; main and the test methods are console checks.
 */
package net.rim.utility.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * A class for transforming text. 
 * The convention used in this library is to read from the provided reader, transform,
 * and write to an internal array which is then returned as a new reader. 
 *
 */
public class Text {
    /**
     * Fixed so that case folding does not follow the JVM default; under a Turkish default,
     * "I".toLowerCase() gives dotless ı and breaks case-insensitive matching.
     */
    private static final Locale DEFAULT_LOCALE = java.util.Locale.ENGLISH;
    
	/**
	 * For each line in the text, add the provided suffix to the end of the line.
	 */
	public static BufferedReader appendToLines(final BufferedReader reader, final String suffix) throws IOException {
		return attachToLines(reader, suffix, false);
	}

    /**
     * Adds text to every line, before it when attachAtFront is true and after it otherwise; with
     * text "x", line "a b" becomes "xa b\n" or "a bx\n". Empty input yields an empty reader.
     */
    private static BufferedReader attachToLines(final BufferedReader reader, final String suffix, final boolean attachAtFront) throws IOException {

        final ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        final BufferedWriter resultWriter = new BufferedWriter(new OutputStreamWriter(resultStream));
        while(true)
        {
            final String line = reader.readLine();
            if (line == null)
                break;
            final StringBuilder lineBuilder = new StringBuilder();
            if (attachAtFront){
                lineBuilder.append(suffix).append(line);
            } else {
                lineBuilder.append(line).append(suffix);
            }
            lineBuilder.append('\n');
            resultWriter.write(lineBuilder.toString());
            // The writer must be flushed before toByteArray is called, or characters still
            // buffered in it would be missing from the returned reader.
            resultWriter.flush();
        }
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resultStream.toByteArray())));
    }

	/**
	 * Neither flushes nor closes writer, so the caller must do so to push the lines out; the same
	 * writer is returned for chaining.
	 */
	public static BufferedWriter copyLines(final BufferedReader reader, final BufferedWriter writer) throws IOException {
		while(true)
		{
			String line = reader.readLine();
			if (line == null)
				break;
			writer.write(line);
			writer.write("\n");
		}
		return writer;
	}

	public static  BufferedReader echoLines(final BufferedReader reader) throws IOException {

		final ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
		final BufferedWriter resultWriter = new BufferedWriter(new OutputStreamWriter(resultStream));

		// Closing flushes the buffered writer, so resultStream holds every line before it is read
		// back.
		copyLines(reader, resultWriter).close();
		BufferedReader resultReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resultStream.toByteArray())));

		// Flushed, not closed, so System.out stays usable; a second reader over the same bytes is
		// returned.
		copyLines(resultReader, new BufferedWriter(new OutputStreamWriter(System.out))).flush();
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resultStream.toByteArray())));
	}

	/**
	 * Console checks that print the input and the first result line; here "word2" becomes "the
	 * replace", giving "word1 the replace word3".
	 */
	static void testReplaceWord() throws IOException {
		String input = "word1 word2 word3";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.replace(source, "word2", "the replace");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	static void testReplaceMissing() throws IOException {
		String input = "word1 word word3";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.replace(source, "word2", "the replace");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	static void testReplaceRepeated() throws IOException {
		String input = "word1 findfindfindfindfindfindfindfind word3 ";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.replace(source, "find", "replace");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	static void testAppendLine() throws IOException {
		String input = "word1 word2 word3 ";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.appendToLines(source, "word3");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	static void testPrependLine() throws IOException {
		String input = "word1 word2 word3 ";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.prependToLines(source, "word3");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	static void testReplaceIgnoreCase() throws IOException {
		String input = "word1 findfindfindfindfindfindfindfind word3 ";
		BufferedReader source = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));

		BufferedReader result = Text.replaceIgnoreCase(source, "FIND", "replace");
		System.out.println("-> = " + input);
		System.out.println("<- = " + result.readLine());
	}

	public static BufferedReader replace(final BufferedReader reader, final String toReplace, final String replacement) throws IOException {
		return replaceMatching(reader,toReplace,replacement,0);
	}

    /**
     * Each pass searches the rewritten line from just past the last inserted replacement, so it is
     * never matched again. For example, "findfind" with "find" -> "replace" gives "replacereplace".
     */
    private static BufferedReader replaceMatching(final BufferedReader reader, final String toMatch, final String replacement, final int matchMode) throws IOException {

        // matchMode 0 matches exactly, 1 ignores case
        final ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        final BufferedWriter resultWriter = new BufferedWriter(new OutputStreamWriter(resultStream));

        final int toReplaceLength = toMatch.length();

        while(true)
        {
            final String inputLine = reader.readLine();
            String replacedLine = inputLine;
            int from = 0;

            if (inputLine == null)
                break;

            while(true) {
                int start = -1;
                switch (matchMode) {
                    case 0:
                        start = replacedLine.indexOf(toMatch, from);
                        break;
                    case 1:
                        // Line and pattern are lowercased with the default locale only for the
                        // search; the found index is then used to cut the original-case line.
                        start = replacedLine.toLowerCase().indexOf(toMatch.toLowerCase(), from);
                        break;
                    // Any other matchMode leaves start at -1, so lines pass through unchanged.
                    default:
                        break;
                }
                // An empty pattern is found at from on every pass, which would loop forever, so it
                // is treated as no match and the line is copied as is.
                if (start==-1 || toReplaceLength == 0) break; //no more matches
                String before = replacedLine.substring(0, start);
                String after = replacedLine.substring(start+toReplaceLength);
                StringBuilder temp = new StringBuilder();
                temp.append(before).append(replacement).append(after);
                replacedLine = temp.toString();
                // Example: in "word1 word2 word3", "word2" (5 chars) is found at 6; after
                // inserting "the replace" (11 chars), the next search starts at 6 + 11 = 17.
                from = start + replacement.length();
            } //try matching again in the line

            resultWriter.write(replacedLine);
            resultWriter.write("\n");
            resultWriter.flush();
        }
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resultStream.toByteArray())));
    }

	public static BufferedReader replaceIgnoreCase(final BufferedReader reader, final String toReplace, final String replacement) throws IOException {
		return replaceMatching(reader,toReplace,replacement,1);
	}

	/**
	 * Despite the parameter name, suffix is placed before each line.
	 */
	public static BufferedReader prependToLines(final BufferedReader reader, final String suffix) throws IOException {
		return attachToLines(reader, suffix, true);
	}
	
	public static String readEmpty(BufferedReader r){
		return "";
	}
	
	/**
	 * Escape all non alphanumeric characters with a backslash. Complements unescape
	 */
	public static String escapeNonAlphanumeric(String unescaped) {
		StringBuilder escapedBuilder = new StringBuilder("");
		for (int i = 0; i < unescaped.length(); i++) {
			char c = unescaped.charAt(i);
			// isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits stay
			// bare, while spaces, punctuation and the backslash itself get one; "a b" becomes a
			// backslash before the space.
			if (!Character.isLetterOrDigit(c)) {
				escapedBuilder.append('\\');
			}
			escapedBuilder.append(c);
		}
		return escapedBuilder.toString();
	}

	/**
	 * Unescape by removing all backslashes that aren't escaped by another backslash. 
	 * Complements escapeNonAlphanumeric
	 */
	public static String unescape(String escaped) {
		StringBuilder unescapedBuilder = new StringBuilder("");
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			// The character after a backslash is always kept, so a doubled backslash yields one
			// and an escaped space yields a space; a trailing lone backslash makes charAt throw
			// StringIndexOutOfBoundsException.
			if (c == '\\') {
				//advanced to the next character, whatever it is
				i++;
				c = escaped.charAt(i);
			}
			unescapedBuilder.append(c);
		}
		return unescapedBuilder.toString();
	}

	/**
	 * Inserts newChar before each occurrence of oldChar.
	 */
	public static String replaceChar(String original, char oldChar, char newChar) {
		StringBuilder unescapedBuilder = new StringBuilder("");
		for (int i = 0; i < original.length(); i++) {
			char c = original.charAt(i);
			// Nothing is removed: newChar goes in front and c is kept, so replaceChar("a.b", '.',
			// '!') gives "a!.b".
			if (c == oldChar) {
				unescapedBuilder.append(newChar);
			}
			unescapedBuilder.append(c);
		}
		return unescapedBuilder.toString();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean hasContent(CharSequence sequence) {
		return sequence != null && sequence.length() > 0;
	}

	public static String joinWithComma(String[] values) {
		return join(values,',');
	}

	public static String join(String[] values,char delimiter) {
		// A null or empty array gives null, not an empty string; a single element is returned as
		// is, even if null, while null elements among several are appended as "null".
		if (values == null || values.length==0)
			return null;
		if (values.length==1) {
			return values[0];
		}
		// Eight chars per value is only an initial capacity. For {"a","b","c"} and ',' the result
		// is "a,b,c".
		final StringBuilder joined = new StringBuilder(values.length*8);
		for(int i = 0; i < values.length-1;i++) {
			joined.append(values[i]).append(delimiter);
		}
		joined.append(values[values.length-1]);
		return joined.toString();
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		// Throws NullPointerException if either argument is null, since both are lowercased before
		// comparing.
		return toLowerCaseInvariant(s1).equals(toLowerCaseInvariant(s2));
	}

	public static String toLowerCaseInvariant(String s) {
		return s.toLowerCase(DEFAULT_LOCALE);
	}

	public static String toUpperCaseInvariant(String s) {
	    return s.toUpperCase(DEFAULT_LOCALE);
	}	
	
	public static int hashCodeIgnoreCase(String s) {
		// Folds case the same way as equalsIgnoreCase, so strings equal under it get the same
		// hash.
		return toLowerCaseInvariant(s).hashCode();
	}

	public static boolean notEmpty(String s) {
		return s != null && s.length()>0;
	}

	/**
	 * Checks locale-independent case-insensitive comparison under the Turkish locale.
	 */
	public static void main(String[] args) {
		// With a Turkish default, plain toLowerCase turns the 'I' in "SRPuId" into dotless ı, so
		// its hash must differ from "SRPuid"; the invariant methods must still match both, and any
		// failed check exits with -1.
		Locale.setDefault(new Locale("tr", "TR"));

		String lowerI = new String("SRPuid");
		String upperI = new String("SRPuId");
		
		if (lowerI.toLowerCase().hashCode() == upperI.toLowerCase().hashCode()) {
			System.err.println("Default check produced same hashcode in Turkish locale");
			System.exit(-1);
		}
		if (toLowerCaseInvariant(lowerI).hashCode() != toLowerCaseInvariant(upperI).hashCode()) {
			System.err.println("Internal check produced different hashcode in Turkish locale");
			System.exit(-1);
		}
		if (!equalsIgnoreCase(lowerI, upperI)) {
			System.err.println("Internal check failed to match strings in Turkish locale");
			System.exit(-1);
		}		
		System.out.println("Success");
	}
}
