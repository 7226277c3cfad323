package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * Polygon feature.
 */
public class Polygon extends Feature
{
    /** The number of segments. */
    public int segmentCount;
    
    /** The segments. */
    public Segment[] segments;

    /** The grow step. */
    private int growStep = 5;
    
    /**
     * Add a segment to this polygon.
     */
    public void addSegment(Segment segment)
    {
        // Create or grow the array.
        if (segments == null)
        {
            segments = new Segment[growStep];
            segments[0] = segment;
            segmentCount = 1;
        }
        else
        {
            // Grows while one free slot remains, so the array always keeps a spare slot. At length
            // 5 the fifth add sees 4 + 1 >= 5 and extends the array to 9 before storing.
            if (segmentCount + 1 >= segments.length)
            {
                // Array overflow, grow the array.
                Segment[] extended = new Segment[segmentCount + growStep];
                for (int loop = 0; loop < segmentCount; loop++)
                    extended[loop] = segments[loop];
                segments = extended;
            }
            
            // Add the segment.
            segments[segmentCount] = segment;
            segmentCount++;
        }
    }
}
