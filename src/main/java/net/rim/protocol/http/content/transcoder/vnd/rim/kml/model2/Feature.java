package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Base class for all KML features.
 */
public class Feature
{
    /** The name. */
    public String name;
    
    /** The description. */
    public String desc;

    /** The time string. */
    public String time;
    
    /** The style reference. */
    public int style;
    
    /** Visibility setting. */
    public int visibility = 1;

    /** Bounding box. */
    public BoundingBox bounds;

    /** Parent folder reference. */
    public Folder parentFolder;
    
    /** The next sibling of this feature. */
    public Feature nextSibling;
    
    /**
     * Constructor.
     */
    public Feature()
    {
        // Empty.
    }


}
