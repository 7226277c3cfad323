/*
 * Orders TranscoderDetail objects for one content type: higher priority sorts first and, at equal
 * priority, higher position sorts first.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * The compare method compares the priorities of two TranscoderDetail objects.
 * Comparing the priority of the TranscoderDetail object to contentType.
 * Also, it is comparing the position of the TranscoderDetail object
 * if priorities are equal.
 */
public class TranscoderDetailComparator implements Comparator<TranscoderDetail> {
    String type;

    public TranscoderDetailComparator(String contentType) {
        this.type = contentType;
    }

    /**
     * Compares priorities of TranscoderDetail objects with respect to a given content type.
     * Higher priorities sort first; at equal priority, higher positions sort first.
     * A missing priority counts as 1.0.
     * @param td1 TranscoderDetail with which to compare td2
     * @param td2 TranscoderDetail with which to compare td1
     * @return a negative integer, zero, or a positive integer as td1
     * sorts before, equal to, or after td2.
     */
    public int compare(TranscoderDetail td1, TranscoderDetail td2) {
        BigDecimal td1value = td1.getPriority(type) ;
        BigDecimal td2value = td2.getPriority(type);
        // BigDecimal.compareTo ignores scale, so a stored 1.00 ties with this default. Example:
        // priorities 0.5 and unset put the unset one first.
        if ( td1value == null) {
            td1value = new BigDecimal(1.0);
        }
        if ( td2value == null) {
            td2value = new BigDecimal(1.0);
        }

        // Comparing td2 against td1 reverses the natural order, giving the descending sort for
        // both priority and position.
        int priorityCompare = td2value.compareTo(td1value);
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        return Integer.valueOf(td2.getPosition()).compareTo(Integer.valueOf(td1.getPosition()));
    }
}
