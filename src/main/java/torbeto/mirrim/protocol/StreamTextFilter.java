/*
 * Applies line-by-line transforms to a BufferedReader: adding a prefix or suffix, replacing a
 * substring with or without case, or echoing the lines to stdout. Each transform reads the input
 * to its end and writes the result into an in-memory buffer using the platform default charset. It
 * then returns a new reader over those bytes. Every output line ends in '\n', whatever terminators
 * the input used.
 */
package torbeto.mirrim.protocol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StreamTextFilter {

	/**
	 * With suffix "X", the line "a b" becomes "a bX\n".
	 */
	public static BufferedReader appendToLines(BufferedReader in, String suffix) throws IOException {
		return addLinePrefixOrSuffix(in, suffix, false);
	}

	/**
	 * An input with no lines yields an empty reader. A null fix is appended as the text "null" by
	 * StringBuffer.
	 */
	private static BufferedReader addLinePrefixOrSuffix(BufferedReader in, String fix, boolean isPrefix)
			throws IOException {
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(byteout));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			StringBuffer lineBuf = new StringBuffer();
			if(isPrefix){
				lineBuf.append(fix).append(line); 
			}else{
				lineBuf.append(line).append(fix);
			}
			lineBuf.append('\n');
			out.write(lineBuf.toString());
			// The writer is never closed, so without this flush the last buffered characters would
			// be missing when toByteArray runs.
			out.flush();
		}
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteout
				.toByteArray())));
	}

	/**
	 * The returned writer is not flushed, so the caller must flush or close it before the text
	 * reaches the underlying stream.
	 */
	public static BufferedWriter copyLines(BufferedReader in, BufferedWriter out) throws IOException {
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			out.write(line);
			out.write("\n");
		}
		return out;
	}

	/**
	 * The caller gets back the same lines that were printed, read from a buffered copy, because
	 * the original reader can be drained only once.
	 */
	public static BufferedReader teeLinesToStdout(BufferedReader in) 		throws IOException {
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		// Closing the writer moves its buffered text into byteout before toByteArray is read.
		copyLines(in, new BufferedWriter(new OutputStreamWriter(byteout))).close();
		// The stdout writer is only flushed, because closing it would also close System.out.
		copyLines(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteout.toByteArray()))),
				new BufferedWriter(new OutputStreamWriter(System.out))).flush();
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteout.toByteArray())));
	}

	/*
	 * Test methods
	 */
	static void testReplaceBasic() throws IOException {
		String value = "word1 word2 word3";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = replaceCaseSensitive(reader, "word2", "the replace");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}
	/**
	 * Because src is absent here, the printed output line should equal the input.
	 */
	static void testReplaceMissing() throws IOException {
		String value = "word1 word word3";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = replaceCaseSensitive(reader, "word2", "the replace");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}
	/**
	 * Eight adjacent matches should all be replaced within one line.
	 */
	static void testReplaceRepeated() throws IOException {
		String value = "word1 findfindfindfindfindfindfindfind word3 ";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = replaceCaseSensitive(reader, "find", "replace");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}
	static void testAppendWord() throws IOException {
		String value = "word1 word2 word3 ";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = appendToLines(reader, "word3");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}
	static void testPrependWord() throws IOException {
		String value = "word1 word2 word3 ";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = prependToLines(reader, "word3");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}
	static void testReplaceIgnoreCase() throws IOException {
		String value = "word1 findfindfindfindfindfindfindfind word3 ";
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())));
		reader = replaceIgnoreCase(reader, "FIND", "replace");
		System.out.println("-> = " + value);
		System.out.println("<- = " + reader.readLine());
	}

	/**
	 * Mode 0 matches src exactly, letter case included.
	 */
	public static BufferedReader replaceCaseSensitive(BufferedReader reader, String src, String dest) throws IOException {
		return replaceWithMode(reader, src, dest, 0);
	}

	/**
	 * Any mode other than 0 or 1 leaves start at -1, so lines pass through unchanged.
	 */
	private static BufferedReader replaceWithMode(BufferedReader reader, String src, String dest, int mode)
			throws IOException {

		// now read the input and write the output
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(byteout));
		int length = src.length();

		// Each pass searches the rewritten line from just past the last inserted dest, so inserted
		// text is never matched again and the loop ends once no further match of src remains.
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			int start = -1;
			int from = 0;
			while (true) {
				switch (mode) {
					case 0 :
						start = line.indexOf(src, from);
						break;
					case 1 :
						start = line.toLowerCase().indexOf(src.toLowerCase(), from);
						break;
				}

				// An empty src would match at every position without end, so a length of 0 stops
				// the search at once.
				if (start == -1 || length == 0)
					break;
				String before = line.substring(0, start);
				String after = line.substring(start + length);
				StringBuffer replaced = new StringBuffer();
				replaced.append(before);
				replaced.append(dest);
				replaced.append(after);
				line = replaced.toString();
				// With src "find", dest "replace" and line "xfindfind", the first match at 1 gives
				// "xreplacefind" and from becomes 8. The second "find" is then found at 8, giving
				// "xreplacereplace".
				from = start + dest.length();
			}
			out.write(line);
			out.write("\n");
			out.flush();
		}
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteout
				.toByteArray())));
	}

	/**
	 * Mode 1 searches lowercased copies of the line and src, so "FIND" matches "find". The dest
	 * text is inserted as given.
	 */
	public static BufferedReader replaceIgnoreCase(BufferedReader reader, String src, String dest) throws IOException {
		return replaceWithMode(reader, src, dest, 1);
	}

	public static BufferedReader prependToLines(BufferedReader in, String prefix) throws IOException {
		return addLinePrefixOrSuffix(in, prefix, true);
	}


	/**
	 * <p>
	 * Always returns an empty string; the reader is not used.
	 * </p>
	 * @param r
	 * @return
	 */
	public static String getDefaultValue(BufferedReader r) {
		return "";
	}

}
