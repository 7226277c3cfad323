package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

/**
 * Each field stays -1 until the handler parses a value for it.
 */
public class LineStyle {
    /** RGB color of the line. */
    public int color = -1;
    /** Opacity of the line, 0 to 255. */
    public int alpha = -1;
    /** Width of the line. */
    public int width = -1;

    /** Line pattern type. */
    public int type = -1;

}
