package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Folder feature.
 */
public class Folder extends Feature
{
    /** The style index. */
    public int styleIndex;
    
    /** The first child. */
    public Feature firstChild;
    
    /** The last child. */
    private Feature lastChild;
    
    /**
     * Append a child feature.
     */
    public void addChild(Feature feature)
    {
        // Children must be appended only through this method. lastChild is tracked only here, so a
        // firstChild set elsewhere leaves it null.
        if (firstChild == null)
        {
            firstChild = feature;
        }
        else
        {
            lastChild.nextSibling = feature;
        }
        
        lastChild = feature;
        
        
        // Expand the bounding box if needed.
        if (feature.bounds != null)
        {
            if (bounds == null)
            {
                // Copies the first child's box so that later includes widen this folder's box and
                // never the child's.
                bounds = new BoundingBox(feature.bounds);
            }
            else
            {
                bounds.include(feature.bounds);
            }
        }
    }
}
