package net.rim.ippp.util.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 
 * Utility methods to manipulate a text (presented as a BufferedReader)
 *
 */
public class TextReplacer {

	/** 
	 * Appends a line to the given text (modelled as a BufferedReader) creating 
	 * a new text. Example:<pre> 
	 * String testString = 
	 * 		"line 1\n" +
	 * 		"line 2\n" +
	 * 		"line 3"; 
	 * BufferedReader bufReader = new BufferedReader( 
	 * 	new InputStreamReader(new ByteArrayInputStream(testString.getBytes()))); 
	 * bufReader=appendToLines(bufReader,"anydda"); 
	 * line=bufReader.readLine(); 
	 * while (line != null) { 
	 *		System.out.println(line); 
	 *		line=bufReader.readLine();    
	 *	 } 
	 * </pre>
	 * Produces:
	 * <pre>
	 *	 line 1anydda
	 *	 line 2anydda
	 *	 line 3anydda
	 * </pre>
	 *
	 * @param bufReader the text
	 * @param anydda the text to append to each line
	 * @return a new BufferedReader with the original text with anydda appended 
	 */
	public static BufferedReader appendToLines(
		BufferedReader bufReader,
		String anydda)
		throws IOException {

		return addToEachLine(bufReader, anydda, false);
	}

	/**
	 * Reads the whole input into memory. readLine strips each line's terminator, and every output
	 * line is ended with '\n', including a last line that had none. Empty input gives an empty
	 * reader. Both directions use the platform default charset.
	 */
	private static BufferedReader addToEachLine(
		BufferedReader bufReader,
		String anydda,
		boolean isAtBeginning)
		throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedWriter buffW = new BufferedWriter(new OutputStreamWriter(baos));
		String line = bufReader.readLine();
		while (line != null) {
			StringBuffer sbLineNew = new StringBuffer();
			if (isAtBeginning) {
				sbLineNew.append(anydda);
				sbLineNew.append(line);
			} else {
				sbLineNew.append(line);
				sbLineNew.append(anydda);
			}
			sbLineNew.append('\n');
			buffW.write(sbLineNew.toString());
			// Pushes the text into baos so toByteArray below sees every line.
			buffW.flush();
			line = bufReader.readLine();
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return new BufferedReader(new InputStreamReader(bais));
	}

	/**
	 * read all the available text from the bufReader and write it to buffW,
	 * each line followed by \n
	 * @param bufReader
	 * @param buffW
	 * @return the buffW
	 */
	public static BufferedWriter copyLines(
		BufferedReader bufReader,
		BufferedWriter buffW)
		throws IOException {
		// Does not flush buffW. The caller must flush or close it before the bytes reach the
		// underlying stream.
		String line = bufReader.readLine();
		while (line != null) {
			buffW.write(line);
			buffW.write("\n");
			line = bufReader.readLine();
		}
		return buffW;
	}

	/**
	 * Prints the text to stdout.
	 * @param bufReader
	 * @return new BufferedReader over the same text
	 * @throws IOException
	 */
	public static BufferedReader echoLines(BufferedReader bufReader)
		throws IOException {
		// since we can only read once bufferreader
		// copy all content to an intermediate in memory buffer for later use
		// (this is not a good practice for large buffer
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing forces the buffered text into baos before it is read back.
		copyLines(bufReader, new BufferedWriter(new OutputStreamWriter(baos)))
		 .close();
		//non-destructively write to stdout

		copyLines(
			new BufferedReader(
				new InputStreamReader(new ByteArrayInputStream(
					baos.toByteArray()))), new BufferedWriter(new OutputStreamWriter(System.out))).flush();

		//reset new buffer reader       
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray())));

	}

	/** Demo method illustrating usage of replaceText */
	public static void demoReplace() throws IOException {
		String testString = "word1 word2 word3";
		String oldWord = "word2";
		String newWord = "the replace";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = replaceText(bufReader, oldWord, newWord);
		System.out.println("-> = " + testString);
		// Prints "word1 the replace word3".
		System.out.println("<- = " + bufReader.readLine());
	}

	/** Demo method illustrating usage of replaceText when text to replace
	 * is not present in the given text */
	public static void demoReplaceMissing() throws IOException {
		String testString = "word1 word word3";
		String oldWord = "word2";
		String newWord = "the replace";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = replaceText(bufReader, oldWord, newWord);
		System.out.println("-> = " + testString);
		// oldWord does not occur, so the line is printed unchanged.
		System.out.println("<- = " + bufReader.readLine());
	}

	/** Demo method illustrating usage of replaceText on long string with many replacements needed */
	public static void demoReplaceRepeated() throws IOException {
		String testString = "word1 findfindfindfindfindfindfindfind word3 ";
		String oldWord = "find";
		String newWord = "replace";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = replaceText(bufReader, oldWord, newWord);
		System.out.println("-> = " + testString);
		// All eight "find" runs become "replace".
		System.out.println("<- = " + bufReader.readLine());
	}

	/** Demo method illustrating usage of appendToLines */
	public static void demoAppend() throws IOException {
		String testString = "word1 word2 word3 ";
		String anyDDa = "word3";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = appendToLines(bufReader, anyDDa);
		System.out.println("-> = " + testString);
		// The single line gains the suffix: "word1 word2 word3 word3".
		System.out.println("<- = " + bufReader.readLine());

	}

	/** Demo method illustrating usage of prependToLines */
	public static void demoPrepend() throws IOException {
		String testString = "word1 word2 word3 ";
		String anyDDa = "word3";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = prependToLines(bufReader, anyDDa);
		System.out.println("-> = " + testString);
		// Prints "word3word1 word2 word3 ".
		System.out.println("<- = " + bufReader.readLine());

	}

	/** Demo method illustrating usage of replaceTextIgnoreCase on long string with many replacements needed */
	public static void demoReplaceIgnoreCase() throws IOException {
		String testString = "word1 findfindfindfindfindfindfindfind word3 ";
		String oldWord = "FIND";
		String newWord = "replace";

		BufferedReader bufReader =
			new BufferedReader(new InputStreamReader(new ByteArrayInputStream(testString.getBytes())));

		bufReader = replaceTextIgnoreCase(bufReader, oldWord, newWord);
		System.out.println("-> = " + testString);
		// Matches "find" even though oldWord is upper case.
		System.out.println("<- = " + bufReader.readLine());
	}

	/** 
	 * Replaces all ocurrences (case sensitive) of oldWord by newWord in the 
	 * given text (modelled as a BufferedReader) creating 
	 * a new text. 
	 *
	 * @param bufReader the text
	 * @param oldWord the word to replace
	 * @param newWord the word to use as replacement
	 * @return a new BufferedReader with the original text with oldWord replaced by newWord
	 */
	public static BufferedReader replaceText(
		BufferedReader bufReader,
		String oldWord,
		String newWord)
		throws IOException {
			return replaceTextMode( bufReader, oldWord, newWord , 0);
	}
	
	/**
	 * matchingMode 0 matches case-sensitively and 1 ignores case. Any other value leaves idx at
	 * -1, so lines are copied unchanged. Lines are rewritten with '\n' terminators in the platform
	 * default charset.
	 */
	private static BufferedReader replaceTextMode(
			BufferedReader bufReader,
			String oldWord,
			String newWord, int matchingMode)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedWriter buffW = new BufferedWriter(new OutputStreamWriter(baos));

		int length = oldWord.length();
		String line = bufReader.readLine();
		while (line != null) {
			// Replacement happens within one line only. A match spanning a line break is never
			// found.
			int idx = -1;
			switch (matchingMode) {
				case 0 : 
					idx = line.indexOf(oldWord); //original method (matchingMode = 0)
					break;
				case 1 :
					idx = line.toLowerCase().indexOf(oldWord.toLowerCase());//ignore case matching mode
					break;
			}
			// go ahead and replace as many ocurrances as we can in that string
			while (idx != -1) {
				String first = line.substring(0, idx);
				String later = line.substring(idx + length);
				StringBuffer replbuf = new StringBuffer();
				replbuf.append(first).append(newWord).append(later);
				line = replbuf.toString();
				
				//find next occurrence after the inserted replacement
				switch (matchingMode) {
					case 0 : 
						// The search resumes after the inserted text, so a newWord that contains
						// oldWord is not replaced again. For example, replacing "a" with "aa" in
						// "aa" gives "aaaa".
						idx = line.indexOf(oldWord, idx + newWord.length()); //original method (matchingMode = 0)
						break;
					case 1 :
						idx = line.toLowerCase().indexOf(oldWord.toLowerCase(), idx + newWord.length());//ignore case matching mode
						break;
				}
			}

			buffW.write(line);
			buffW.write("\n");
			buffW.flush();
			line = bufReader.readLine();
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		bufReader = new BufferedReader(new InputStreamReader(bais));
		return bufReader;
	}

	/** 
	 * Replaces all ocurrences (case INSENSITIVE) of oldWord by newWord in the 
	 * given text (modelled as a BufferedReader) creating 
	 * a new text. 
	 *
	 * @param bufReader the text
	 * @param oldWord the word to replace
	 * @param newWord the word to use as replacement
	 * @return a new BufferedReader with the original text with oldWord replaced by newWord
	 */
	public static BufferedReader replaceTextIgnoreCase(
		BufferedReader bufReader,
		String oldWord,
		String newWord)
		throws IOException {
			return replaceTextMode( bufReader, oldWord, newWord ,1);
	}
		

	/** 
	 * Prepends anydda to all lines (modelled as a BufferedReader) creating 
	 * a new text. Example:<pre> 
	 * String testString = 
	 * 		"line 1\n" +
	 * 		"line 2\n" +
	 * 		"line 3"; 
	 * BufferedReader bufReader = new BufferedReader( 
	 * 	new InputStreamReader(new ByteArrayInputStream(testString.getBytes()))); 
	 * bufReader=prependToLines(bufReader,"anydda"); 
	 * line=bufReader.readLine(); 
	 * while (line != null) { 
	 *		System.out.println(line); 
	 *		line=bufReader.readLine();    
	 *	 } 
	 * </pre>
	 * Produces:
	 * <pre>
	 *	 anyddaline 1
	 *	 anyddaline 2
	 *	 anyddaline 3
	 * </pre>
	 *
	 * @param bufReader the text
	 * @param anydda the text to prepend to each line
	 * @return a new BufferedReader with the original text with anydda prepended to each line
	 */
	public static BufferedReader prependToLines(
		BufferedReader bufReader,
		String anydda)
		throws IOException {
		return addToEachLine(bufReader, anydda, true);
	}

	/**
		 * Returns presented text as empty        
		 * @param r
		 * @return empty string
		 */
	public static String emptyText(BufferedReader r) {
		// The reader is neither read nor closed.
		String s = "";
		//return empty string
		return s;
	}

	/**
	 * Escapes all non character/digit in str & returns resulting String
	 * escape is performed by adding a backslash right before the matched char
	 * @param str the String to escape
	 * @return the escaped version of str
	 */
	public static String escape(String str) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!Character.isLetterOrDigit(ch))
				result.append('\\');
			result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Unescapes all the previously escaped String
	 * Ie. unescaped all '\' chars found in str
	 * @param str the String to be unescaped
	 * @return the unescaped version of str
	 */
	public static String unescape(String str) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\\')
				ch = str.charAt(++i);
			result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Inserts newChar right before each oldChar in str
	 * @param str String to be processed
	 * @param oldChar the char to be prefixed
	 * @param newChar the char to insert
	 * @return  A new String with newChar inserted before each oldChar
	 */
	public static String replaceChar(String str, char oldChar, char newChar) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == oldChar) {
				result.append(newChar);
			}
			result.append(ch);
		}
		return result.toString();
	}
}
