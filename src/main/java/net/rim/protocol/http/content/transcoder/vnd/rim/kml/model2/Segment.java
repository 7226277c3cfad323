/*
 * Turns parallel longitude and latitude arrays into integers by multiplying by 100000 and
 * truncating toward zero, so 12.345678 becomes 1234567, while tracking the smallest and largest
 * scaled x and y. lat is read at every index of lon, so it must be at least as long.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * A run of coordinates, scaled to integers, with its bounds.
 */
public class Segment
{
    public int [] scaledX;
    public int [] scaledY;

    public int minX;
    public int minY;
    
    public int maxX;
    public int maxY;
    
    private int scale = 100000;
    
    public Segment (double [] lon, double [] lat)
    {
        int count = lon.length;
        scaledX = new int[count];
        scaledY = new int[count];
        
        for (int i = 0; i < count; i++)
        {
            scaledX[i] = (int) (lon[i] * (double) scale);
            scaledY[i] = (int) (lat[i] * (double) scale);
            
            if (i == 0)
            {
                // The first coordinate seeds all four bounds, so an empty run keeps them at zero.
                minX = scaledX[0];
                minY = scaledY[0];
                maxX = scaledX[0];
                maxY = scaledY[0];
            }
            else
            {
                if (scaledX[i] < minX)
                    minX = scaledX[i];

                if (scaledX[i] > maxX)
                    maxX = scaledX[i];

                if (scaledY[i] < minY)
                    minY = scaledY[i];

                if (scaledY[i] > maxY)
                    maxY = scaledY[i];
            }
        }        
    }
}
