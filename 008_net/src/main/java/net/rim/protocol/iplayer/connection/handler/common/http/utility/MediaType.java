/*
 * Parses one media-type entry such as "text/html;level=1;q=0.5" into three parts: a media range, a
 * quality value and an ordered list of the remaining parameters. It can also render the entry back
 * in that same form. Equality, hashing and the coverage and specificity tests compare these three
 * parts, and range comparisons are handed to MediaRange. The left and right links mean nothing
 * inside this class; MediaTypesOrderedList uses them to hang each instance into its q-ordered
 * tree, so one instance can sit in only one such tree at a time.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MediaType {
    private MediaRange mediaRange;

    /**
     * Defaults to 1 when no parsable q parameter is given, and append then leaves it out, so
     * "text/html" and "text/html;q=1" render the same.
     */
    private float qValue = 1f;

    /**
     * Holds each non-q parameter as its whole trimmed "name=value" text, in input order; equals
     * compares them position by position, so the same parameters in another order are unequal.
     */
    private ArrayList acceptExtensions;

    /**
     * Tree links set only by MediaTypesOrderedList.insert: left leads to types with higher q,
     * right to types with equal or lower q.
     */
    private MediaType leftMediaType;

    private MediaType rightMediaType;

    public MediaType() {
        // Empty input gives an empty range string, q of 1 and no parameters.
        this.parse("");
    }

    public MediaType(final String mediaType) {
        this.parse(mediaType);
    }

    public StringBuffer append(final StringBuffer stringBuffer) {
        mediaRange.append(stringBuffer);

        // For example, q parsed from "text/html;q=0.5" is written back as ";q=0.5" via
        // String.valueOf.
        if (qValue != 1f) {
            stringBuffer.append(';').append('q').append('=').append(
                    String.valueOf(qValue));
        }

        final int limit = acceptExtensions.size();
        for (int i = 0; i < limit; i++) {
            stringBuffer.append(';').append((String) acceptExtensions.get(i));
        }
        return stringBuffer;
    }

    public boolean covers(final MediaType mediaType) {
        // Equal types are excluded, so a type never covers itself even when its range would cover
        // its own range.
        return !equals(mediaType) && mediaRange.covers(mediaType.getMediaRange());
    }

    public boolean equals(final Object object) {
        if (object instanceof MediaType) {
            final MediaType mediaType = (MediaType) object;
            if (mediaRange.equals(mediaType.getMediaRange())
                    && qValue == mediaType.getQValue()) {
                final ArrayList incomingMediaTypes = mediaType
                        .getAcceptExtensions();
                if (acceptExtensions.size() == incomingMediaTypes.size()) {
                    final int limit = acceptExtensions.size();
                    boolean equal = true;

                    // The loop keeps going after a mismatch, but any differing position still
                    // makes the result false.
                    for (int i = 0; i < limit; i++) {
                        if (!acceptExtensions.get(i).equals(
                                incomingMediaTypes.get(i))) {
                            equal = false;
                        }
                    }
                    return equal;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    public ArrayList getAcceptExtensions() {
        return acceptExtensions;
    }

    public MediaType getLeftMediaType() {
        return leftMediaType;
    }

    public MediaRange getMediaRange() {
        return mediaRange;
    }

    public int getNumberOfParameters() {
        return acceptExtensions.size();
    }

    public float getQValue() {
        return qValue;
    }

    public MediaType getRightMediaType() {
        return rightMediaType;
    }

    public int hashCode() {
        // Built from the rendered range, q and parameters, which are the same parts that equals
        // compares.
        return toString().hashCode();
    }

    public boolean hasLessPararmeters(final MediaType mediaType) {
        // Fewer parameters is derived as neither the same count nor more.
        return !hasSameNumberOfPararmeters(mediaType)
                && !hasMorePararmeters(mediaType);
    }

    public boolean hasMorePararmeters(final MediaType mediaType) {
        return (acceptExtensions.size() > mediaType.getAcceptExtensions()
                .size());
    }

    public boolean hasSameNumberOfPararmeters(final MediaType mediaType) {
        return (acceptExtensions.size() == mediaType.getAcceptExtensions()
                .size());
    }

    public boolean isMoreSpecificThan(final MediaType mediaType) {
        // This is more specific only when it is not equal to the argument and the argument covers
        // it; with equal ranges the parameter count decides, e.g. "text/html;level=1" (one
        // parameter) against "text/html" (none).
        return !equals(mediaType)
                && mediaType.covers(this)
                && (!mediaRange.equals(mediaType.getMediaRange())
                        || acceptExtensions.size() > mediaType.getAcceptExtensions()
                        .size());
    }

    private void parse(final String mediaType) {
        if (mediaType != null) {
            final String stringToTokenize = mediaType.trim();
            final StringTokenizer tokenizer = new StringTokenizer(
                    stringToTokenize, ";");

            acceptExtensions = new ArrayList();
            // When the trimmed input yields no token at all (empty, or only semicolons), the whole
            // trimmed string becomes the range.
            mediaRange = new MediaRange(
                    tokenizer.hasMoreTokens() ? (String) tokenizer.nextToken()
                            : stringToTokenize);

            while (tokenizer.hasMoreTokens()) {
                // Trimming lets "; q=0.5" still match the q name below.
                final String nextToken = tokenizer.nextToken().trim();
                final StringTokenizer valueTokenizer = new StringTokenizer(
                        nextToken, "=");

                // A parameter that is empty after trimming yields no token and is skipped.
                if (valueTokenizer.hasMoreTokens()) {
                    String token1, token2;
                    try {
                        // A segment with no value stops parsing: in "text/html;level;q=0.5" the
                        // "level" segment breaks the loop, so q stays 1.
                        token1 = valueTokenizer.nextToken();
                        token2 = valueTokenizer.nextToken();
                    } catch (final NoSuchElementException e) {
                        // A parameter without a value ends the parsing
                        break;
                    }

                    // The name match ignores case, so "Q=0.3" also sets q; each valid q overwrites
                    // the last, and an unparsable value leaves the earlier q in place.
                    if ("q".equalsIgnoreCase(token1)) {
                        try {
                            qValue = Float.parseFloat(token2);
                        } catch (final NumberFormatException e) {
                            // Raised by parse float but we can continue
                        }
                    } else {
                        // Only the first two '='-separated pieces are checked, but the whole
                        // trimmed segment is kept, so "a=b=c" is stored intact.
                        acceptExtensions.add(nextToken);
                    }
                }
            }
        }
    }

    public void setAcceptExtensions(final ArrayList v) {
        // The given list is stored as-is, so later changes to it show up in this type.
        acceptExtensions = v;
    }

    public void setLeftMediaType(final MediaType leftMediaType) {
        this.leftMediaType = leftMediaType;
    }

    public void setMediaRange(final MediaRange mediaRange) {
        this.mediaRange = mediaRange;
    }

    public void setQValue(final float qValue) {
        this.qValue = qValue;
    }

    public void setRightMediaType(final MediaType rightMediaType) {
        this.rightMediaType = rightMediaType;
    }

    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer();
        append(stringBuffer);
        return stringBuffer.toString();

    }
}
