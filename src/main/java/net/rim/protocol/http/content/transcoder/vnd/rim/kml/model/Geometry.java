/*
 * Base geometry whose methods return neutral defaults: type and index -1, zero counts, coordinates
 * and bounds, and a null sub-list. Subclasses override what they support and report type codes 1
 * to 4, so callers can switch on getType without a cast.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class Geometry
{
    public int getType() {
        return -1;
    }

    public int getIndex() {
        return -1;
    }
    
    public int addGeometry(String coordinates)
    {
        return 0;
    }
    
    public int getCount() {
        return 0;
    }

    public int getX(int i) {
        return 0;
    }

    public int getY(int i) {
        return 0;
    }
    
    public int getGeometryCount() {
        return 0;
    }

    public CoordinateList getGeometry(int i) {
        return null;
    }
    
    public int getMinX(){
        return 0;
    }

    public int getMinY() {
        return 0;
    }
    
    public int getMaxX() {
        return 0;
    }

    public int getMaxY() {
        return 0;
    }
}
