/*
 * Plain holder for polygon fill settings; each int stays -1 until set.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class PolyStyle {
    /* Polygon color */
    public int color = -1;
    /**
     * Opacity from 0 to 255, taken from the leading hex pair of a KML color.
     */
    public int alpha = -1;
    public String url;
}
