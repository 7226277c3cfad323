/*
 * Collects several CoordinateList parts and keeps one bounding box across them. Each addGeometry
 * call parses one coordinate string, stores the list only if it holds tuples, and widens the
 * shared bounds; getGeometryCount and getGeometry then walk the stored parts in insertion order.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

import java.util.Vector;

public class GeometryCollection extends Geometry {
	
	private Vector geometries = new Vector();
    private int index = -1;
    private int minX = 20000000;
    private int minY = 10000000;
    private int maxX = -20000000;
    private int maxY = -10000000;
	
	@Override
	public int getType()
	{
		return 3;
	}

	@Override
	public int getIndex() {
        return index;
    }
	    
	@Override
	public int addGeometry(String coordinates)
	{
        CoordinateList list = new CoordinateList();
        int count = list.parse(coordinates);
        if (count > 0)
        {
            geometries.addElement(list);
        }
        
        // The bounds merge runs even for a rejected list, but that list's untouched starting
        // bounds are no more extreme than this object's own, so they never change the result.
        if (list.getMinX() < minX)
        {
            minX = list.getMinX();
        }
        if (list.getMinY() < minY)
        {
            minY = list.getMinY();
        }
        if (list.getMaxX() > maxX)
        {
            maxX = list.getMaxX();
        }
        if (list.getMaxY() > maxY)
        {
            maxY = list.getMaxY();
        }
        
        return count;
	}
	    
    @Override
    public int getGeometryCount() {
        return this.geometries.size();
    }
    
    @Override
    public CoordinateList getGeometry(int i) 
    {
        // An out-of-range i throws from Vector.elementAt rather than returning a default.
        return (CoordinateList) geometries.elementAt(i);
    }
    
    @Override
    public int getMinX(){
        return minX;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxX() {
        return maxX;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }
}
