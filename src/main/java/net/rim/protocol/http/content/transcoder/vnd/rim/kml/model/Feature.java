/*
 * Mutable record pairing an id and an index (default -1) with an icon and styles.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class Feature {

    public String id = null;

    public int index = -1;

    public boolean selected = false;

    public Icon icon;

    public LineStyle style;

    public PolyStyle metadata;

}
