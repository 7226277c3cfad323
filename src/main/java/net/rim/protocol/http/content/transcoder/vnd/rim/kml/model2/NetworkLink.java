package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Network link feature.
 */
public class NetworkLink extends Feature
{
    /** The linked document reference. */
    public String url;
}
