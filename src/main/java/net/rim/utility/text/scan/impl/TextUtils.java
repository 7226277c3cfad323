package net.rim.utility.text.scan.impl;

import net.rim.utility.text.scan.TextSlice;

/**
 * Versions of String utilities that will avoid instantiating new String objects
 * for more common operations on CharSequence objects and take CharSequences
 * directly, for the
 * {@linkplain net.rim.utility.text.scan} package.
 */
public class TextUtils {
    /**
     * @see String#equalsIgnoreCase(String)
     */
    public static boolean equalsIgnoreCase(String one, String two) {
        return equalsCore(one, two, true);
    }

    /**
     * @see String#equals(Object)
     */
    public static boolean equals(String one, String two) {
        return equalsCore(one, two, false);
    }


    public static boolean equalsCore(String one, String two, boolean ignoreCase) {
        // The same reference, including two nulls, counts as equal.
        if (one == two) {
            return true;
        } else if (one == null || two == null) {
            return false;
        } else if (one.length() != two.length()) {
            return false;
        }
        if (ignoreCase) {
            return one.equalsIgnoreCase(two);
        } else {
            return one.equals(two);
        }
    }

    /**
     * Given two different character sequence sources, return true for
     * equality.  Case is not respected.
     */
    public static boolean equalsIgnoreCaseChars(CharSequence one, CharSequence two) {
        return equalsWithCase(one, two, true);
    }

    /**
     * Given two different character sequence sources, return true for
     * equality.  Case is significant.
     */
    public static boolean equalsChars(CharSequence one, CharSequence two) {
        return equalsWithCase(one, two, false);
    }

    public static boolean equalsWithCase(CharSequence one, CharSequence two, boolean ignoreCase) {
        if (one == two) {
            return true;
        } else if (one == null || two == null) {
            return false;
        }
        int length = one.length();
        if (length != two.length()) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (ignoreCase) {
                // Compare the upper case forms, then their lower case forms,
                // as some characters only match in one of them.
                char a = Character.toUpperCase(one.charAt(i));
                char b = Character.toUpperCase(two.charAt(i));
                if (a == b || Character.toLowerCase(a) == Character.toLowerCase(b)) {
                    continue;
                }
                return false;
            }
            if (one.charAt(i) != two.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An analog to {@linkplain String#indexOf(String, int)}
     * that works on CharSequences.
     *
     * @return The index of the first occurrence of the sequence starting from
     *         the given offset, {@code -1} if not found.
     */
    public static int indexOf(CharSequence parent, int compareOffset, CharSequence child) {
        //Given "abcd", the following can be handled efficiently:
        // indexOf("a", 0) == 0
        // indexOf("b", 2) == -1
        // indexOf("d", 3) == 3
        // indexOf("n", 4) == -1
        // indexOf("n", 5) == -1 // Offset starts past the end of the parent
        if (compareOffset >= parent.length()) {
            return -1;
        }

        int parentLength = parent.length();
        int childLength = child.length();
        // The child cannot fit before the end of the parent.
        if (childLength + compareOffset > parentLength) {
            return -1;
        }

        // The last start where the child still fits: a parent of 10 and a child of 3 give 7.
        int stop = parentLength - childLength;
        // A plain comparison at every start, costing up to (stop - offset + 1) times childLength
        // character checks.
        for (int i = compareOffset; i <= stop; ++i) {
            boolean match = true;
            for (int j = 0; j < childLength; ++j) {
                if (parent.charAt(i + j) != child.charAt(j)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Since CharSequence does not implement a means of finding out the index of
     * a particular character, leading to the dreaded "toString().indexOf()"
     * pattern, this simple method avoids creating that String just to find one
     * character.
     *
     * @return The index of the first occurrence of the character starting from
     *         the given offset, {@code -1} if not found.
     */
    public static int indexOfChar(CharSequence parent, int start, char child) {
        // Given "abcd", the following can be handled efficiently:
        // indexOfChar("a", 0) == 0
        // indexOfChar("b", 2) == -1
        // indexOfChar("a", 3) == -1
        if (start >= parent.length()) {
            return -1;
        }
        int length = parent.length();
        if (length + start < 1) {
            return -1;
        }
        for (int i = start; i < length; ++i) {
            if (parent.charAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns {@code true} if the string contains nothing but
     * whitespace.  Do note that this will return true even if the string
     * is completely empty.  In this case it is trivially true, since there
     * is nothing but whitespace in the empty string.
     */
    public static boolean isBlank(CharSequence parent) {
        int stop = parent.length();  // Call once.
        for (int i = 0; i < stop; ++i) {
            char c = parent.charAt(i);
            // Only these four characters count as blank; other whitespace such as form feed does
            // not.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlankSlice(TextSlice parent) {

        // limit is an exclusive array index, so the loop reads the array from offset to limit
        // directly.
        int stop = parent.limit();
        char[] array = parent.array();
        // iteration from i is faster than from 0 because we don't need to offset in the array.
        for (int i = parent.offset(); i < stop; ++i) {
            char c = array[i];
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }
}
