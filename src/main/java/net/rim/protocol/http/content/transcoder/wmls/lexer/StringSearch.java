package net.rim.protocol.http.content.transcoder.wmls.lexer;

/**
 * Utility class for searching strings.
 *
 * The search compares the chars of the input and the pattern,
 * indexed by the string positions.
 */

public class StringSearch {
	/**
	 * Find the first occurence of pattern in the input string.
	 * This is simply the indexof from 0.
	 *
	 * @param input
	 * @param pattern
	 * @return first index of pattern
	 */
	public static int indexOf(String input, String pattern) {
		return indexOfFrom(input, pattern, 0);
	}

	/**
	 * Return the index of the first instance in the input string of the specified pattern starting
	 * at index 'from. If not found, -1 is returned.
	 * If from >= input length
	 *    Return -1
	 * if from < 0
	 *    set from = 0
	 * if pattern length == 0
	 *   Return from
	 *
	 * @param input
	 * @param pattern
	 * @param from
	 * @return the index of the pattern in the input or -1 if not found
	 */
	public static int indexOfFrom(String input, String pattern, int from) {
		int length = input.length();
		// Last start position where the pattern still fits; negative when the pattern is longer
		// than the input, which makes the search return -1.
		int limit = length - pattern.length();
		int _from = from; // save original from

		// Checked before the empty-pattern case, so searching "" in "" returns -1.
		if (_from >= length) return -1;
		if (_from < 0) _from = 0;	// Validate input param.

		// If we find the pattern len == 0, then return from.
		if (pattern.length() == 0) {
			return _from;
		}

		int index = _from;
		int x = index;
		int y = 0;
		// Array positions match the string's char indexes.
		char[] inStr= input.toCharArray();
		char[] patternStr = pattern.toCharArray();

		search:
		while (index <= limit) {
			while (index <= limit && inStr[index] != patternStr[0]) {
				index++;
			}

			// Check if we failed to find pattern.
			if (index > limit) {
				return -1;
			}

			// Found first char, now try rest of string.
			x = index + 1;
			// Exclusive end: chars index+1 through index+length-1 are compared with pattern chars
			// 1 onward.
			int patLen = x + pattern.length() - 1;
			y = 1;
			while (x < patLen) {
				if (inStr[x++] != patternStr[y++]) {
					// Match reset, try for match for next character.
					index++;
					continue search;
				}
			}

			// Found it.
			return index;
		}
		return -1;  // Not found.
	}

	/**
	 * Find the last occurence of pattern in the input string.
	 * This is simply the indexof from input length.
	 *
	 * @param input
	 * @param pattern
	 * @return last index of pattern
	 */
	public static int lastIndexOf(String input, String pattern) {
		// Passing the full length is safe because it is clamped to the last start where the
		// pattern fits.
		return lastIndexOfFrom(input, pattern, input.length());
	}

/**
	 * Return the last index of pattern in the input string, searching backwards
	 * from index 'from'.
	 *
	 * @param input
	 * @param pattern
	 * @param from
	 * @return the index of the pattern in the input or -1 if not found
	 */
	public static int lastIndexOfFrom(String input, String pattern, int from) {
		int length = input.length();
		// The pattern's last char cannot sit before this index in any match.
		int minIndex = pattern.length() - 1;
		int limit = length - pattern.length();
		int _from = from; //save original from
		if (_from < 0) return -1;
		// from names a match start, as in String.lastIndexOf, and is clamped to the last start
		// where the pattern fits.
		if (_from > limit) _from = limit;

		// If we find the pattern len == 0, then return from.
		if (pattern.length() == 0) {
			// An empty pattern returns the clamped start, e.g. 5 for an input of length 5.
			return _from;
		}

		// Position of the pattern's last char for a match starting at _from.
		int index = _from + (pattern.length() - 1);
		int x = index;
		int y = 0;
		char[] inStr = input.toCharArray();
		char[] patternStr = pattern.toCharArray();

		// Iterate from end of string and check for last character of pattern.
		search:
		while (index >= minIndex)	{
			while (index >= minIndex && inStr[index] != patternStr[pattern.length() - 1]) {
				index--;
			}

			// Check if we failed to find pattern.
			if (index < minIndex) {
				return -1;
			}

			// Found last char, now try rest of string which starts at the end of the
			// string and moves forward.
			x = index - 1;
			// One before the match start: for a 3-char pattern whose last char is at 7, stop is 4
			// and the match starts at 5.
			int stop = x - (pattern.length() - 1);
			y = pattern.length() - 2;
			while (x > stop) {
				if (inStr[x--] != patternStr[y--]) {
					// Match reset, try for match for next character.
					index--;
					continue search;
				}
			}

			// Found it.
			return stop + 1;
		}
		return -1;
	}
}
