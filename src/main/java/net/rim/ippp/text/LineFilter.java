/*
 * Line-oriented text transforms: each reads a BufferedReader to its end and writes the result into
 * an in-memory byte buffer. It then returns a new reader over those bytes, so one transform's
 * output can feed the next. Every output line ends with a single '\n', whatever terminator the
 * input used. Both directions use the platform default charset, so text round-trips unchanged.
 * Regex escaping helpers and console test methods are also included.
 */
package net.rim.ippp.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LineFilter
{
	public static BufferedReader appendToLines( 
		BufferedReader reader, String arg ) throws IOException
	{
		return affixLines( reader, arg, false );
	}
					  
	/**
	 * Shared by appendToLines and prependLines; prepend chooses which side of each line arg goes
	 * on.
	 */
	private static BufferedReader affixLines( 
		BufferedReader reader, String arg, boolean prepend )
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( baos ) );

		String line;
		while( ( line = reader.readLine() ) != null )
		{
			StringBuffer sb = new StringBuffer();
			if( prepend )
			{
				sb.append( arg ).append( line );
			}
			else
			{
				sb.append( line ).append( arg );
			}
			sb.append( '\n' );
			writer.write( sb.toString() );
			// The writer is never closed, so flushing is what moves buffered text into baos before
			// toByteArray is called.
			writer.flush();
		}

		return new BufferedReader( 
			new InputStreamReader( new ByteArrayInputStream( baos.toByteArray() ) ) );
	}

	public static BufferedWriter copyLines( 
		BufferedReader reader, BufferedWriter writer ) throws IOException
	{
		String line;
		while( ( line = reader.readLine() ) != null )
		{
			writer.write( line );
			writer.write( "\n" );
		}
		return writer;
	}
	
	public static BufferedReader echoLines( BufferedReader reader ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Closing flushes the writer into baos. Without it the copied bytes could still sit in the
		// writer's buffer.
		copyLines( reader, new BufferedWriter( new OutputStreamWriter( baos ) ) ).close();
		
		// Flushed rather than closed, so System.out stays open.
		copyLines( new BufferedReader(
				new InputStreamReader( new ByteArrayInputStream( baos.toByteArray() ) ) ),
				new BufferedWriter( new OutputStreamWriter( System.out ) ) ).flush();
		
		// The input reader is already consumed, so the caller gets a fresh reader over the same
		// captured bytes.
		return new BufferedReader( 
				new InputStreamReader( new ByteArrayInputStream( baos.toByteArray() ) ) );
	}

	public static void testReplaceWord() throws IOException
	{
		String inputStr = "word1 word2 word3";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		// Expected second printed line: "word1 the replace word3".
		BufferedReader result = replaceLines( reader, "word2", "the replace" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}

	public static void testReplaceMissingWord() throws IOException
	{
		String inputStr = "word1 word word3";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		// No match, so the line comes back unchanged.
		BufferedReader result = replaceLines( reader, "word2", "the replace" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}

	public static void testReplaceRepeated() throws IOException
	{
		String inputStr = "word1 findfindfindfindfindfindfindfind word3 ";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		// Each of the eight "find" becomes "replace".
		BufferedReader result = replaceLines( reader, "find", "replace" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}

	public static void testAppendLine() throws IOException
	{
		String inputStr = "word1 word2 word3 ";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		// Prints "word1 word2 word3 word3".
		BufferedReader result = appendToLines( reader, "word3" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}
	
	public static void testPrependLine() throws IOException
	{
		String inputStr = "word1 word2 word3 ";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		BufferedReader result = prependLines( reader, "word3" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}
	
	public static void testReplaceIgnoreCase() throws IOException
	{
		String inputStr = "word1 findfindfindfindfindfindfindfind word3 ";

		BufferedReader reader = new BufferedReader(
			new InputStreamReader( new ByteArrayInputStream( inputStr.getBytes() ) ) );
		BufferedReader result = replaceLinesIgnoreCase( reader, "FIND", "replace" );
		System.out.println( "-> = " + inputStr );
		System.out.println( "<- = " + result.readLine() );
	}

	public static BufferedReader replaceLines( 
		BufferedReader reader, String src, String dst ) throws IOException
	{
		return replaceLinesWithMode( reader, src, dst, 0 );
	}
					  
	// mode 0 matches case-sensitively, mode 1 ignores case
	private static BufferedReader replaceLinesWithMode( 
		BufferedReader reader, String src, String dst, int mode ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( baos ) );

		// Used to cut out the match. In mode 1 the match is found in lowercased text but removed
		// from the original line at the same index.
		int srcLength = src.length();

		String line;
		while( ( line = reader.readLine() ) != null )
		{
			// Restarts at 0 for each line; the inner loop keeps replacing until no match remains
			// at or after from.
			int from = 0;
			int idx;
			do
			{
				idx = -1;
				switch( mode )
				{
					case 0:
					   idx = line.indexOf( src, from );
					   break;
					case 1:
					   // Both sides are lowercased on every pass because line changes after each
					   // replacement.
					   idx = line.toLowerCase().indexOf( src.toLowerCase(), from );
					   break;
				}
				if( idx != -1 )
				{
					// Worked example: line "a X b", src "X", dst "YY" gives idx 2, before "a ",
					// after " b". The new line is "a YY b" and the search resumes at 4.
					String before = line.substring(0,idx);
					String after = line.substring( idx + srcLength );
					StringBuffer sb = new StringBuffer();
					line = sb.append( before ).append( dst ).append( after ).toString();
					// continue after the inserted text so it is not matched again
					from = idx + dst.length();
				}
			}
			while( idx != -1 );
			writer.write( line );
			writer.write( "\n" );
			// Same per-line flush as affixLines, so baos holds every line before it is read back.
			writer.flush();
		}

		return new BufferedReader( 
			new InputStreamReader( new ByteArrayInputStream( baos.toByteArray() ) ) );
	}

	public static BufferedReader replaceLinesIgnoreCase( 
		BufferedReader reader, String src, String dst ) throws IOException
	{
		return replaceLinesWithMode( reader, src, dst, 1 );
	}

	public static BufferedReader prependLines( 
			BufferedReader reader, String arg ) throws IOException
	{
		return affixLines( reader, arg, true );
	}

	public static String blankText( BufferedReader reader )
	{
		return "";
	}

	/**
	 * Puts a backslash before every character that is not a letter or digit, spaces included, e.g.
	 * "a.b c" becomes "a\.b\ c".
	 */
	public static String escapeRegex( String s )
	{
		StringBuffer sb = new StringBuffer( "" );
		for( int i=0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( !Character.isLetterOrDigit( c ) )
			{
				sb.append( '\\' );
			}
			sb.append( c );
		}
		return sb.toString();
	}
	/**
	 * Drops each backslash and keeps the following character literally, so "a\.b" becomes "a.b"
	 * and a doubled backslash leaves one.
	 */
	public static String unescapeRegex( String s )
	{
		StringBuffer sb = new StringBuffer( "" );
		for( int i=0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( c == '\\' )
			{
				i++;
				c = s.charAt( i );
			}
			sb.append( c );
		}
		return sb.toString();
	}

	// Inserts replaceChar before every occurrence of searchChar.
	public static String replaceChar( String str, char searchChar, char replaceChar )
	{
		StringBuffer sb = new StringBuffer("");
		// Example: replaceChar("a'b", '\'', '\\') gives "a\'b"; the searched character itself is
		// kept.
		for( int i=0; i < str.length(); i++ )
		{
			char c = str.charAt( i );
			if( c == searchChar )
			{
				sb.append( replaceChar );
			}
			sb.append( c );
		}
		return sb.toString();
	}
}
