/*
 * Shared integer codes. TRACK_0 to TRACK_11 index the twelve slots whose open counts HtmlEmitter
 * tracks, and TRACKED_TAG_COUNT matches the size of its array. The STYLE_ values are a separate
 * set that is not in sequence, and STYLE_DEFAULT has the same value, 1, as STYLE_BOLD.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public interface HtmlTokenCodes {
    public static final int TRACKED_TAG_COUNT = 12;
    public static final int TRACK_0 = 0;
    public static final int TRACK_1 = 1;
    public static final int TRACK_2 = 2;
    public static final int TRACK_3 = 3;
    public static final int TRACK_4 = 4;
    public static final int TRACK_5 = 5;
    public static final int TRACK_6 = 6;
    public static final int TRACK_7 = 7;
    public static final int TRACK_8 = 8;
    public static final int TRACK_9 = 9;
    public static final int TRACK_10 = 10;
    public static final int TRACK_11 = 11;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINE = 3;
    public static final int STYLE_STRIKE = 5;
    public static final int STYLE_SMALL = 7;
    public static final int STYLE_BIG = 4;
    public static final int STYLE_CODE = 106;
    public static final int STYLE_DEFAULT = 1;
}
