/*
 * Single-position geometry with type code 1 and index -1; it reports a count of one and answers
 * every coordinate and bound query from pointX and pointY.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class Point extends Geometry {

    private int pointX;
    private int pointY;
    private int index = -1; // Default index of points of a geometry is -1;

    @Override
    public int getType() {
        return 1;
    }
    
    /**
     * @return Returns index.
     */
    @Override
    public int getIndex() {
        return index;
    }
    
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * The index argument is ignored, so every index returns the same coordinate.
     */
    @Override
    public int getX(int i) {
        return pointX;
    }

    @Override
    public int getY(int i) {
        return pointY;
    }
    
    /**
     * Each bound equals the point itself, giving a zero-size box.
     */
    @Override
    public int getMinX(){
        return pointX;
    }

    @Override
    public int getMinY() {
        return pointY;
    }

    @Override
    public int getMaxX() {
        return pointX;
    }

    @Override
    public int getMaxY() {
        return pointY;
    }
    
}
