/*
 * Orders TranscoderEntry objects for sorting, highest first, by the quality value stored under the
 * type given at construction, breaking ties by higher position first. compare only casts its
 * arguments and delegates to compareByQuality, so any other argument type throws
 * ClassCastException.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Support prioritization of entries by quality. If two entries have the same quality, the one
 * with the higher position comes first.
 *
 */
public class TranscoderComparator implements Comparator
{
    /**
     * Key passed to getValue on both entries.
     */
    String type;

    public TranscoderComparator(String type) {
        this.type = type;
    }

    /**
     * @param a TranscoderEntry
     * @param b TranscoderEntry
     * @return Returns a negative integer, zero, or a positive integer as the comparison of a and b.
     */
    public int compareByQuality(TranscoderEntry a, TranscoderEntry b) {
        BigDecimal valA = a.getValue(type);
        BigDecimal valB = b.getValue(type);

        if (valA == null) {
            // A missing value counts as 1.0, so such an entry ranks equal to one with an explicit
            // 1.0, since compareTo ignores scale.
            valA = new BigDecimal(1.0);
        }

        if (valB == null) {
            valB = new BigDecimal(1.0);
        }

        // Arguments are reversed so larger values sort first; 0.8 against 0.5 gives a negative
        // result, so 0.8 precedes.
        int compareResult = valB.compareTo(valA);

        if (compareResult != 0)
            return compareResult;
        else {
            Integer posA = Integer.valueOf(a.getPosition());
            Integer posB = Integer.valueOf(b.getPosition());
            // Also reversed: when qualities tie, position 3 sorts before position 1.
            return posB.compareTo(posA);
        }
    }

    /**
     * @param a TranscoderEntry
     * @param b TranscoderEntry
     * @return Returns a negative integer, zero, or a positive integer as the comparison of a and b.
     */
    @Override
    public int compare(Object a, Object b) {
        return compareByQuality((TranscoderEntry) a, (TranscoderEntry) b);
    }
}
