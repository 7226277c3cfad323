/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspMessengerProperties {

    @XmlElement(name = "DisplayName")
    protected String displayName;

    @XmlElement(name = "PersonalStatus")
    protected String personalStatus;

    @XmlElement(name = "PresenceStatus")
    protected PresenceStatusType presenceStatus;

    @XmlElement(name = "Role")
    protected MspRoleEnumerationType role;

    @XmlElement(name = "UserTileHash")
    protected String userTileHash;

    @XmlElement(name = "IsMobileLogin")
    protected Boolean isMobileLogin;

    @XmlElement(name = "UserTile")
    protected UserTile userTile;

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

    public PresenceStatusType getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(PresenceStatusType value) {
        this.presenceStatus = value;
    }

    public MspRoleEnumerationType getRole() {
        return role;
    }

    public void setRole(MspRoleEnumerationType value) {
        this.role = value;
    }

    public String getUserTileHash() {
        return userTileHash;
    }

    public void setUserTileHash(String value) {
        this.userTileHash = value;
    }

    public Boolean isIsMobileLogin() {
        return isMobileLogin;
    }

    public void setIsMobileLogin(Boolean value) {
        this.isMobileLogin = value;
    }

    public UserTile getUserTile() {
        return userTile;
    }

    public void setUserTile(UserTile value) {
        this.userTile = value;
    }
}
