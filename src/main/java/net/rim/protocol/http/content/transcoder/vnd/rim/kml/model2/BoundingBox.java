package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Bounding box.
 */
public class BoundingBox
{
    /** The minimum X. */
    public int minX;

    /** The minimum Y. */
    public int minY;

    /** The maximum X. */
    public int maxX;

    /** The maximum Y. */
    public int maxY;

    /**
     * Constructor.
     */
    public BoundingBox()
    {
        minX = 0;
        minY = 0;
        maxX = 0;
        maxY = 0;
    }
    
    /**
     * Constructor.
     */
    public BoundingBox(int minX, int minY, int maxX, int maxY)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Constructor.
     */
    public BoundingBox(BoundingBox source)
    {
        // Copies the four values, so later changes to either box leave the other untouched.
        minX = source.minX;
        minY = source.minY;
        maxX = source.maxX;
        maxY = source.maxY;
    }

    /**
     * Expand the bounding box to contain the given coordinates.
     */
    public void expandBy(int minX, int minY, int maxX, int maxY)
    {
        // Only ever widens the box, never shrinks it. A box from the default constructor already
        // holds the origin, so expanding 0,0,0,0 by 5,5,10,10 gives 0,0,10,10.
        this.minX = (minX < this.minX) ? minX : this.minX;
        this.minY = (minY < this.minY) ? minY : this.minY;
        this.maxX = (maxX > this.maxX) ? maxX : this.maxX;
        this.maxY = (maxY > this.maxY) ? maxY : this.maxY;
    }
    
    /**
     * Expand the bounding box to contain the other bounding box.
     */
    public void include(BoundingBox other)
    {
        expandBy(other.minX, other.minY, other.maxX, other.maxY);
    }
}
