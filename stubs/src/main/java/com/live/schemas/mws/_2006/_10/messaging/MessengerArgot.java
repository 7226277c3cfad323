/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import com.live.schemas.mws._2006._10.contacts.PresenceStatusType;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MessengerArgot {

    @XmlElement(name = "PresenceUpdates")
    protected PresenceUpdateType presenceUpdates;

    @XmlElement(name = "ShareUserTile")
    protected boolean shareUserTile;

    @XmlElement(name = "Status", namespace = "http://schemas.live.com/mws/2006/10/contacts")
    protected PresenceStatusType status;

    public PresenceUpdateType getPresenceUpdates() {
        return presenceUpdates;
    }

    public void setPresenceUpdates(PresenceUpdateType value) {
        this.presenceUpdates = value;
    }

    public boolean isShareUserTile() {
        return shareUserTile;
    }

    public void setShareUserTile(boolean value) {
        this.shareUserTile = value;
    }

    public PresenceStatusType getStatus() {
        return status;
    }

    public void setStatus(PresenceStatusType value) {
        this.status = value;
    }
}
