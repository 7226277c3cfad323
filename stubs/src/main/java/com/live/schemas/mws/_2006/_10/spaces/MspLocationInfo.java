/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.spaces;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspLocationInfo {

    @XmlElement(name = "LocationName")
    protected List<String> locationName;

    @XmlElement(name = "Altitude")
    protected double altitude;

    @XmlElement(name = "Heading")
    protected double heading;

    @XmlElement(name = "Latitude")
    protected double latitude;

    @XmlElement(name = "Longitude")
    protected double longitude;

    public List<String> getLocationName() {
        if (locationName == null) {
            locationName = new ArrayList<String>();
        }
        return locationName;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double value) {
        this.altitude = value;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double value) {
        this.heading = value;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }
}
