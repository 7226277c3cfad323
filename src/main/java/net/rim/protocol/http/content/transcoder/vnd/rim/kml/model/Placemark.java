/*
 * Mutable holder for a placemark's text details and extended data, with visibility defaulting to 1
 * and style to -1.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class Placemark {

    public String name = null;
    
    public String desc = null;

    public String address = null;

    public String phone = null;

    public int visibility = 1;

    public int style = -1;

    public String extendedData;

}
