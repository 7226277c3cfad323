package net.rim.utility.text.scan.impl;

import java.util.Comparator;

class LengthDescComparator implements Comparator {
    final TokenScanner owner;

    LengthDescComparator(TokenScanner owner) {
        this.owner = owner;
    }

    /**
     * Always prefer to place the longer token (in terms of length) at the
     * lowest index
     */
    public int compareLength(CharSequence o1, CharSequence o2) {
        // Negative when o1 is longer, so longer sequences sort first. Lengths are never negative,
        // so the subtraction cannot overflow.
        return o2.length() - o1.length();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLength((CharSequence) o1, (CharSequence) o2);
    }
}
