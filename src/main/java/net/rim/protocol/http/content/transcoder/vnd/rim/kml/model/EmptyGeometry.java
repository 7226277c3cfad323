/*
 * Coordinate-free geometry with type code 4 that inherits the base class's zero counts and bounds.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class EmptyGeometry extends Geometry {

    private int index;
    
    @Override
    public int getType() {
        return 4;
    }
    
    @Override
    public int getIndex() {
        return this.index;
    }
}
