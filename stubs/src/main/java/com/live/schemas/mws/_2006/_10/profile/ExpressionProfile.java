/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ExpressionProfile {

    @XmlElement(name = "ResourceID")
    protected String resourceID;

    @XmlElement(name = "DisplayName")
    protected String displayName;

    @XmlElement(name = "PersonalStatus")
    protected String personalStatus;

    @XmlElement(name = "UserTile")
    protected UserTile userTile;

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String value) {
        this.resourceID = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getPersonalStatus() {
        return personalStatus;
    }

    public void setPersonalStatus(String value) {
        this.personalStatus = value;
    }

    public UserTile getUserTile() {
        return userTile;
    }

    public void setUserTile(UserTile value) {
        this.userTile = value;
    }
}
