/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspABCHProperties {

    @XmlElement(name = "PassportName")
    protected String passportName;

    @XmlElement(name = "DisplayName")
    protected String displayName;

    @XmlElement(name = "IsMessengerUser")
    protected Boolean isMessengerUser;

    @XmlElement(name = "GroupID")
    protected List<String> groupID;

    @XmlElement(name = "GroupIDDeleted")
    protected List<String> groupIDDeleted;

    @XmlElement(name = "ContactEmail")
    protected List<MspContactEmail> contactEmail;

    @XmlElement(name = "ContactPhone")
    protected List<MspContactPhone> contactPhone;

    @XmlElement(name = "PrimaryEmailType")
    protected MspContactEmailType primaryEmailType;

    @XmlElement(name = "PrimaryPhoneType")
    protected MspContactPhoneType primaryPhoneType;

    public String getPassportName() {
        return passportName;
    }

    public void setPassportName(String value) {
        this.passportName = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public Boolean isIsMessengerUser() {
        return isMessengerUser;
    }

    public void setIsMessengerUser(Boolean value) {
        this.isMessengerUser = value;
    }

    public List<String> getGroupID() {
        if (groupID == null) {
            groupID = new ArrayList<String>();
        }
        return groupID;
    }

    public List<String> getGroupIDDeleted() {
        if (groupIDDeleted == null) {
            groupIDDeleted = new ArrayList<String>();
        }
        return groupIDDeleted;
    }

    public List<MspContactEmail> getContactEmail() {
        if (contactEmail == null) {
            contactEmail = new ArrayList<MspContactEmail>();
        }
        return contactEmail;
    }

    public List<MspContactPhone> getContactPhone() {
        if (contactPhone == null) {
            contactPhone = new ArrayList<MspContactPhone>();
        }
        return contactPhone;
    }

    public MspContactEmailType getPrimaryEmailType() {
        return primaryEmailType;
    }

    public void setPrimaryEmailType(MspContactEmailType value) {
        this.primaryEmailType = value;
    }

    public MspContactPhoneType getPrimaryPhoneType() {
        return primaryPhoneType;
    }

    public void setPrimaryPhoneType(MspContactPhoneType value) {
        this.primaryPhoneType = value;
    }
}
