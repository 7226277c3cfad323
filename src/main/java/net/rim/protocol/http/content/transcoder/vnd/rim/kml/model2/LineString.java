package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * A line feature.
 */
public class LineString extends Feature
{
    /** The segments. */
    public int segmentCount;
    /**
     * Only the first segmentCount entries hold segments; the slots after them are null.
     */
    public Segment[] segments;

    /** The grow step. */
    private int growStep = 5;
    
    /**
     * Add a segment to this line.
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
            // Extends when only one free slot is left. Length 5 with 4 stored grows to 9, then 13.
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
