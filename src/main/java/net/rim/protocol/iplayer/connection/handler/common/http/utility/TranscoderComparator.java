/*
 * Orders TranscoderDescriptor objects for one content type fixed at construction, so that sorting
 * puts the best candidate first: higher score for that type, then higher position on ties.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * A comparator for transcoders based on their score for a content type.
 * <p>
 * Transcoders with a higher score for the associated content type are sorted first. On equal scores, transcoders with
 * a higher position are sorted first.
 */
public class TranscoderComparator implements Comparator {
    /**
     * Content type whose score is looked up in each descriptor.
     */
    String type;

    public TranscoderComparator(final String contentType) {
        this.type = contentType;
    }

    @Override
    public int compare(final Object arg0, final Object arg1) {
        // Raw Comparator: any element that is not a TranscoderDescriptor causes a
        // ClassCastException.
        return this.compareByType((TranscoderDescriptor) arg0, (TranscoderDescriptor) arg1);
    }

    public int compareByType(final TranscoderDescriptor t1, final TranscoderDescriptor t2) {
        BigDecimal s1 = t1.getScore(this.type);
        BigDecimal s2 = t2.getScore(this.type);

        // unspecified score (for specific content-type) counts as 1
        if (s1 == null) {
            s1 = new BigDecimal(1.0);
        }
        if (s2 == null) {
            s2 = new BigDecimal(1.0);
        }
        // Comparing s2 to s1 gives descending order: with scores 0.5 and none (taken as 1) the
        // result is positive, so the 0.5 transcoder sorts after the other. BigDecimal.compareTo
        // ignores scale, so 1 and 1.00 tie and fall through to the position check.
        int diff = s2.compareTo(s1);

        // reverse order sort this
        if (diff != 0) {
            return diff;
        } else {
            Integer p1 = Integer.valueOf(t1.getPosition());
            Integer p2 = Integer.valueOf(t2.getPosition());

            // equal scores: reverse order sort by position
            return p2.compareTo(p1);

        }
    }
}
