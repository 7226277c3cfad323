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
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspItem {

    @XmlElement(name = "Caption")
    protected String caption;

    @XmlElement(name = "Filename")
    protected String filename;

    @XmlElement(name = "ItemType")
    protected int itemType;

    @XmlElement(name = "WhenTaken")
    protected XMLGregorianCalendar whenTaken;

    @XmlElement(name = "Image")
    protected MspItemImage image;

    @XmlElement(name = "LocationInfo")
    protected MspLocationInfo locationInfo;

    @XmlElement(name = "Keywords")
    protected List<String> keywords;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        this.filename = value;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int value) {
        this.itemType = value;
    }

    public XMLGregorianCalendar getWhenTaken() {
        return whenTaken;
    }

    public void setWhenTaken(XMLGregorianCalendar value) {
        this.whenTaken = value;
    }

    public MspItemImage getImage() {
        return image;
    }

    public void setImage(MspItemImage value) {
        this.image = value;
    }

    public MspLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(MspLocationInfo value) {
        this.locationInfo = value;
    }

    public List<String> getKeywords() {
        if (keywords == null) {
            keywords = new ArrayList<String>();
        }
        return keywords;
    }
}
