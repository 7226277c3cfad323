package net.rim.ippp.cache;

import java.util.EnumMap;
import java.util.Map;

/**
 * The kinds of object that the push-cache can inline, each with its own header
 * name and default inline limit.
 */
public enum InlineKind {
    /**
     * The defaults are 7 images, 2 scripts and 1 stylesheet per request.
     */
    IMAGE("x-rim-image-threshold", InlineLimit.getLimit(InlineLimit.INLINED_IMAGE_LIMIT)),
    SCRIPT("x-rim-script-threshold", InlineLimit.getLimit(InlineLimit.INLINED_SCRIPT_LIMIT)),
    STYLESHEET("x-rim-css-threshold", InlineLimit.getLimit(InlineLimit.INLINED_STYLESHEET_LIMIT));

    private String headerName;
    private int defaultLimit;

    InlineKind(String headerName, int defaultLimit) {
        // Lower-cased because configure looks the name up in a header map whose keys are
        // lower-cased.
        this.headerName = headerName.toLowerCase();
        this.defaultLimit = defaultLimit;
    }

    /**
     * Establishes this kind's inline quota from the (lower-cased-keyed)
     * headers, falling back to the default limit when the header is absent
     * or malformed.
     *
     * @param quotas  the map to store the quota into
     * @param headers the lower-cased-keyed headers
     */
    public void configure(EnumMap quotas, Map headers) {
        try {
            // A missing header makes parseInt(null) throw, and so does a value that is not a
            // number or not a String. Each of these falls back to the default. Negative values are
            // stored as given.
            quotas.put(this, Integer.valueOf(Integer.parseInt((String) headers.get(headerName))));
        } catch (Exception e) {
            quotas.put(this, Integer.valueOf(defaultLimit));
        }
    }
}
