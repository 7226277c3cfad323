package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

/**
 * Indicates the type of geometry of a Feature.
 */
public interface GeometryType {
    /** Point geometry. */
    public static final int POINT = 1;
    /** Line string geometry. */
    public static final int LINE_STRING = 2;
    /** Polygon geometry. */
    public static final int POLYGON = 3;
    /** Overlay geometry. */
    public static final int OVERLAY = 4;

}
