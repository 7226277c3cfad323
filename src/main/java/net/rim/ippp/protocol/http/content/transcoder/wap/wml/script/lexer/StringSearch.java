package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

/**
 *  Handles string search functions.
 */
public class StringSearch
{

	/**
	 * Get the first occurance of the given String, or -1 if it does not exist.
	 * Duplicates the functionality of String.indexOf() using an easy to read
	 * char-based search.
	 */
	public static int indexOf(final String text, final String forWhat)
	{
		return indexOf(text, forWhat, 0);
	}

	/**
	 * Duplicates the functionality of String.indexOf(String, int).
	 *
	 * @return The character position at which a substring is found, or -1.
	 */
	public static int indexOf(final String text, final String forWhat, int fromIndex)
	{
		// These are char indexes into the arrays from toCharArray().
		final int theirLength = text.length(), ourLength = forWhat.length();
		// This is negative when forWhat is longer than text, which makes the search return -1.
		int startSearchAt = theirLength - ourLength; // last index at which a match can start
		// This check comes before the empty-pattern case, so an empty forWhat with fromIndex at or
		// past the text length gives -1.
		if (fromIndex >= theirLength)
		{
			return -1;
		}

		if (fromIndex < 0)
		{
			fromIndex = 0;
		}

		if (forWhat.length() == 0)
		{
			return fromIndex;
		}

		int start = fromIndex;
		final char[] first = text.toCharArray();
		final char[] second = forWhat.toCharArray();
		final char startSecond = second[0];
		int fi, si;

		OUT:
		while (true)
		{
			// Look for first character.
			while (start <= startSearchAt && first[start] != startSecond)
			{
				start++;
			}

			/* Found first character, now look at the rest of the search string */
			if (start > startSearchAt)
			{
				return -1;
			}

			fi = start + 1;
			si = 1;

			// Compares the remaining length-1 chars; on a mismatch the scan restarts one past the
			// current start.
			for (int end = fi + forWhat.length() - 1; fi < end;)
			{
				if (first[fi++] != second[si++])
				{
					start++;
					continue OUT;
				}
			}
			return start;
		}
	}

	/**
	 * Get the last occurance of the given String, or -1 if it does not exist.
	 * Duplicates the functionality of String.lastIndexOf(String) using an
	 * easy to read char-based search.
	 */
	public static int lastIndexOf(final String text, final String forWhat)
	{
		return lastIndexOf(text, forWhat, text.length());
	}

	/**
	 * Duplicates the functionality of String.lastIndexOf(String, int).
	 *
	 * Note that even though Java is 16-bit based, it returns a 32-bit
	 * integer so it assumes we'll never have more than 2 billion chars in
	 * a string.
	 *
	 * @return The character position of the last occurence of a substring, or -1.
	 */
	public static int lastIndexOf(final String text, final String forWhat, int fromIndex)
	{
		final int theirLength = text.length(), myLength = forWhat.length();

		if (fromIndex < 0)
		{
			return -1;
		}

		int endSearchAt = theirLength - myLength;

		// fromIndex is clamped to the last index at which a match can start.
		if (fromIndex > endSearchAt)
		{
			fromIndex = endSearchAt;
		}

		int fromIndexForMe = myLength - 1;
		int endSearchAtForMe;

		if (myLength != 0)
		{
			endSearchAtForMe = myLength - 1;
		}
		else
		{
			return fromIndex;
		}

		// start points at the candidate's last char. For "bc" in "abcabc" from 6: fromIndex is
		// clamped to 4, start is 5, and the result is 4.
		int start = fromIndex + endSearchAtForMe;
		final char[] first = text.toCharArray();
		final char[] second = forWhat.toCharArray();
		final int lastSecond = fromIndexForMe;
		int fi;
		int si;


		OUT:
		while (true)
		{
			// Look for last character.
			while (start >= endSearchAtForMe && first[start] != second[lastSecond])
			{
				start--;
			}

			/* Found last character, now look at the rest of the search string */

			if (start < endSearchAtForMe)
			{
				return -1;
			}

			fi = start - 1;
			si = lastSecond - 1;
			int stop = fi - (myLength - 1);

			while (fi > stop)
			{
				if (first[fi--] != second[si--])
				{
					start--;
					continue OUT;
				}
			}
			// stop + 1 equals start - (myLength - 1), the first index of the match.
			return stop + 1;
		}
	}


}
