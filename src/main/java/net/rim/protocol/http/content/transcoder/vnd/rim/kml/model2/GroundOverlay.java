package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Ground or photo overlay feature.
 */
public class GroundOverlay extends Feature
{
    /** The image reference. */
    public String url;
}
