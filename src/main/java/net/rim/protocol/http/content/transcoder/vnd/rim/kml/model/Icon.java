/*
 * Icon image reference: url, draw order starting at -1, and hotspot offsets.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class Icon {

    public int drawOrder = -1;

    public String url = null;

    public int hotspotX;

    public int hotspotY;
}
