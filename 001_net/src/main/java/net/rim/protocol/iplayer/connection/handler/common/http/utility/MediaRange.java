package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.StringTokenizer;

/**
 * The <code>MediaRange</code> class represents a media range, a media type or a wildcard. This class is
 * primarily used to represent the clients supported media ranges and the server content types and 
 * provide functionality for the exact or wildcard based matching of media type to media ranges.
 * This class also provides assistance to parse/construct media types and media ranges.
 */
public class MediaRange {

    /** The main media type. */
    private String mainType;

    /** The sub media type or the full wildcard character. */
    private String subType;

    /** Constructs a media range that represents all media types. */
    public MediaRange() {
        mainType = "*";
        subType = "*";
    }

    /**
     * Constructs a media range object that represents the specified desired media type.
     *
     * @param pType The desired media type or range.
     */
    public MediaRange(final String pType) {
        // Missing parts default to "*"; see parse.
        parse(pType);
    }

    /**
     * Appends the main type and sub type of this media range to the specified string buffer with a 
     * "/" in between.  This method is primarily used in serializing the media range/type into a HTTP 
     * header.
     *
     * @param pBuffer The buffer to which the media range type is appended to.
     * @return The pBuffer.
     */
    public StringBuffer append(final StringBuffer pBuffer) {
        return pBuffer.append(mainType).append('/').append(subType);
    }

    /**
     * Checks whether this media range covers the specified media range.
     * For instance "image/*" covers "image/png".
     * @param pMediaRange The specified media range.
     * @return <code>true</code> If this media range covers the given media range.
     */
    public boolean covers(final MediaRange pMediaRange) {

        // Test if equal
        if (equals(pMediaRange)) {
            // Equality ignores case, so "Image/PNG" covers "image/png".
            return true;
        }

        // Same main type: covered only by a wildcard subtype
        else {
            if (mainType.equalsIgnoreCase(pMediaRange.getMediaMainType())) {
                return "*".equals(subType);
            } else {
                // Wildcard main type: a full wildcard covers all, otherwise the subtypes must match
                if ("*".equals(mainType)) {
                    if ("*".equals(subType)) {
                        return true;
                    } else {
                        return subType.equalsIgnoreCase(pMediaRange.getMediaSubType());
                    }
                }
            }
        }

        // Different main types, where this one is not "*", never cover.
        return false;
    }

    /**
     * Checks whether the specified object is identical to this media range.
     * This method is used primarily in identifying the larger set or wildcarded set out of the clients
     * media ranges falling within the given server content type.
     *
     * @param pRangeObject The media range to be compared with this media range.
     * @return <code>true</code> If the specified object is identical to this media range.
     */
    @Override
    public boolean equals(final Object pRangeObject) {
        if (pRangeObject instanceof MediaRange) {
            final MediaRange mediaRange = (MediaRange) pRangeObject;
            // Both parts compare without regard to case.
            if (mainType.equalsIgnoreCase(mediaRange.getMediaMainType()) && subType.equalsIgnoreCase(mediaRange.getMediaSubType())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the main media type of this MediaRange.
     *
     * @return The main media type of this MediaRange.
     */
    public String getMediaMainType() {
        return mainType;
    }

    /**
     * Returns the sub media type of this MediaRange.
     *
     * @return The sub media type of this MediaRange.
     */
    public String getMediaSubType() {
        return subType;
    }

    /**
     * Returns the hash code of this MediaRange.
     *
     * @return The hash code of this MediaRange.
     */
    @Override
    public int hashCode() {
        return foldedHash(mainType) + foldedHash(subType);
    }

    /**
     * Returns a hash of the specified text that ignores case, consistent with equalsIgnoreCase.
     *
     * @param pText The text to hash.
     * @return The case-insensitive hash of the text.
     */
    private static int foldedHash(final String pText) {
        int hash = 0;
        for (int i = 0; i < pText.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(pText.charAt(i)));
        }
        return hash;
    }

    /**
     * Parses the specified media range/type or a MediaRange header into the main type and subtype.
     * The supplied string must be of the form <i>"media-range/type [; resolution-level]"</i>.
     * <i>resolution-level</i> is just ignored.
     *
     * @param pRangeStr The media range, type or a MediaRange header.
     */
    public void parse(final String pRangeStr) {
        // Only text before the first ';' is read. For example, "image/png;level=1" gives main
        // "image" and sub "png".
        final StringTokenizer toknizer = new StringTokenizer(pRangeStr, ";");
        String token = pRangeStr;
        if (toknizer.hasMoreTokens()) {
            token = toknizer.nextToken();
        }
        final StringTokenizer slashToknizer = new StringTokenizer(token, "/");

        this.mainType = slashToknizer.hasMoreTokens() ? slashToknizer.nextToken() : "*";
        // If only a main type, subtype defaults to *
        subType = slashToknizer.hasMoreTokens() ? slashToknizer.nextToken() : "*";
    }

    /**
     * Sets the main type of this media range to the specified.
     *
     * @param pType The main media type.
     */
    public void setMediaMainType(final String pType) {
        this.mainType = pType;
    }

    /**
     * Sets the sub type of this media range to the specified.
     *
     * @param pType The sub media type.
     */
    public void setMediaSubType(final String pType) {
        subType = pType;
    }

    /**
     * Constructs and returns the text format of the MediaRange in the form of <i>"xxx/yyy"</i>.
     *
     * @return The text format of the MediaRange in the form of <i>"xxx/yyy"</i>.
     */
    @Override
    public String toString() {
        // Always "main/sub", e.g. "image/png".
        final StringBuffer buffer = new StringBuffer();
        append(buffer);
        return buffer.toString();
    }
}
