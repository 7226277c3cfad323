package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

/**
 * MediaReference represents a reference to a media object.
 */
public class MediaReference 
{
    /** The Content-ID of the referenced media object. */
    public String contentId;
    
    
    /** The length of the content. */
    public int length;
    
    
    /** The MIME type of the content. */
    public String mimeType;
    
    /** The id of the reference. */
    public String id;
}
