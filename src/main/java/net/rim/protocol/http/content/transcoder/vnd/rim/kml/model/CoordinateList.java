/*
 * Holds one coordinate list of a geometry collection plus its bounding box. parse takes the tuple
 * count from CoordinateParser, sizes the x and y arrays to it and folds each entry into the min
 * and max fields, which the getters read afterward.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class CoordinateList
{
    private int count;

    private int[] xs;
    private int[] ys;
    /**
     * Bounds start inverted, each minimum above the matching maximum, so the first entry compared
     * replaces all four.
     */
    private int minX = 20000000; //bottom left and top right
    private int minY = 10000000; // bottom left and top right
    private int maxX = -20000000; // bottom left and top right
    private int maxY = -10000000; //bottom left and top right

    public int parse(String coordinates)
    {
        CoordinateParser parser = new CoordinateParser();
        count = parser.parseCoordinates(coordinates);
        // Fewer than four tuples is rejected: count becomes 0 and the arrays and bounds stay as
        // they were, so for example a three-tuple string returns 0.
        if (count < 4) 
        {
            count = 0;
            return 0;
        }

        xs = new int[count];
        ys = new int[count];

        for (int i = 0; i < count; i++) 
        {
            if (xs[i] < minX) 
            {
                minX = xs[i];
            }
            if (ys[i] < minY) 
            {
                minY = ys[i];
            }
            if (xs[i] > maxX) 
            {
                maxX = xs[i];
            }
            if (ys[i] > maxY) 
            {
                maxY = ys[i];
            }
        }
        
        return count;
    }

    public int getCount() {
        return count;
    }

    public int getX(int i) 
    {
        // Indices at or past count give 0 instead of an exception.
        if (i < count) 
        {
            return xs[i];
        } 
        else 
        {
            return 0;
        }
    }

    public int getY(int i) 
    {
        if (i < count) 
        {
            return ys[i];
        } 
        else 
        {
            return 0;
        }
    }
    
    public int getMinX(){
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }
}
