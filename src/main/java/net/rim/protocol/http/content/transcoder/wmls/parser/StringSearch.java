package net.rim.protocol.http.content.transcoder.wmls.parser;

public class StringSearch {

    /**
     * Find the position of a substring in a string. If the substring is not found, this routine returns -1.
     * 
     * @param string
     *            The string to search.
     * @param subString
     *            The substring to find.
     * @return The position of the substring if it was found, -1 if not.
     */
    public static int indexOf(String string, String subString) {
        return indexOfFrom(string, subString, 0);
    }

    /**
     * Find the position of a substring in a string, starting at a given position. If the substring is not found, this routine returns -1.
     * 
     * @param string
     *            The string to search.
     * @param subString
     *            The substring to find.
     * @param startPos
     *            The position in string at which to start the search.
     * @return The position of the substring if it was found, -1 if not.
     */
    public static int indexOfFrom(String string, String subString, int startPos) {
        /*
         * maxStringPos = last position in 'string' at which 'subString' can start; negative if 'string' is shorter than 'subString'.
         */
        int stringLen = string.length();
        int maxStringPos = stringLen - subString.length();

        /*
         * if startPos is past the end of the string, indicate not found
         */
        if (startPos >= stringLen)
            return -1;
        // Because the start check comes first, an empty string never contains anything, not even
        // an empty substring: indexOf("", "") is -1.
        int stringPos;
        // Negative start positions search from 0.
        stringPos = (startPos > 0) ? startPos : 0;

        /*
         * an empty subString is found at the starting position
         */
        if (0 == subString.length())
            return stringPos;

        char[] chars = string.toCharArray();
        char[] subChars = subString.toCharArray();
        // Example: "abcabd" for "abd" matches 'a' at 0, fails at 'c', skips to 3 and returns 3.
        char firstCharOfSubString = subChars[0];
        nextPosition: for (;;) {
            /*
             * skip to the next position matching the first character of 'subString'
             */
            if (stringPos <= maxStringPos && chars[stringPos] != firstCharOfSubString) {
                ++stringPos;
                continue;
            }
            // Reached either on a first-character match or once no room is left for a full match.
            if (stringPos > maxStringPos)
                return -1;

            /*
             * first character already matched; try to match the remainder at this offset and, if successful, return that offset.
             */
            int stringTempPos = stringPos + 1, matchEnd = stringTempPos + subString.length() - 1;
            int subStringPos = 1;
            while (stringTempPos < matchEnd) {
                if (chars[stringTempPos++] != subChars[subStringPos++]) {
                    ++stringPos;
                    continue nextPosition;
                }
            }
            return stringPos;
        }
    }

    /**
     * Return the position of the last occurance of a given substring in another string, using the last position of the string to start the search.
     * 
     * @param string
     *            The string to search.
     * @param subString
     *            The string to match for.
     */
    public static int lastIndexOf(String string, String subString) {
        // string.length() is past every possible start and gets clamped to the last one.
        return lastIndexOfFrom(string, subString, string.length());
    }

    /**
     * Return the position of the last occurance of a given substring in another string, using a given last position.
     * 
     * @param string
     *            The string to search.
     * @param subString
     *            The string to match for.
     * @param startPos
     *            The last position at which a match may start. Positions past the last possible match search from the end of the string; negative positions find nothing.
     */
    public static int lastIndexOfFrom(String string, String subString, int startPos) {
        /*
         * maxStringPos = last position in 'string' at which 'subString' can start; negative if 'string' is shorter than 'subString'.
         */
        int maxStringPos = string.length() - subString.length();

        if (startPos < 0)
            return -1;
        int stringPos;
        // Clamped to the last possible start; for "abc" and "" with a start of 9 this gives 3.
        stringPos = (startPos > maxStringPos) ? maxStringPos : startPos;

        /*
         * an empty subString is found at the starting position
         */
        if (0 == subString.length())
            return stringPos;

        /*
         * endPos is the position in 'string' of the last character of a candidate match.
         */
        int lastSubStringPos = subString.length() - 1;
        int endPos = lastSubStringPos + stringPos;
        char[] chars = string.toCharArray();
        char[] subChars = subString.toCharArray();
        char lastCharOfSubString = subChars[lastSubStringPos];
        nextPosition: for (;;) {
            /*
             * skip back to the next position matching the last character of 'subString'
             */
            if (endPos >= lastSubStringPos && chars[endPos] != lastCharOfSubString) {
                --endPos;
                continue;
            }
            // A subString longer than string already starts below this bound and returns -1.
            if (endPos < lastSubStringPos)
                return -1;

            /*
             * last character already matched; try to match the remainder backwards and, if successful, return the start of the match.
             */
            int stringTempPos = endPos - 1;
            // matchStart is one before the candidate's first char, hence the +1 on return.
            // Example: "abcabc" for "bc" ends at 5, checks 'b' at 4 and returns 4.
            int matchStart = stringTempPos - (subString.length() - 1);
            int subStringPos = lastSubStringPos - 1;
            while (stringTempPos > matchStart) {
                if (chars[stringTempPos--] != subChars[subStringPos--]) {
                    --endPos;
                    continue nextPosition;
                }
            }
            return matchStart + 1;
        }
    }
}
