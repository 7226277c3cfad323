/*
 * Fixed default limits: inline counts per kind for InlineKind, and the response-size default that
 * ResponseCachePolicy multiplies by 1024 into bytes.
 */
package net.rim.ippp.cache;

public enum InlineLimit {
    INLINED_IMAGE_LIMIT(7), INLINED_SCRIPT_LIMIT(2), INLINED_STYLESHEET_LIMIT(1), RESPONSE_SIZE_LIMIT(128);

    private int limit;

    InlineLimit(int limit) {
        this.limit = limit;
    }

    public static int getLimit(InlineLimit inlineLimit) {
        return inlineLimit.limit;
    }
}
