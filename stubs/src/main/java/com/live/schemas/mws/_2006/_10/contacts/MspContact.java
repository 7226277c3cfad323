/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspContact {

    @XmlElement(name = "AddressBookProperties")
    protected MspABCHProperties addressBookProperties;

    @XmlElement(name = "MessengerProperties")
    protected MspMessengerProperties messengerProperties;

    public MspABCHProperties getAddressBookProperties() {
        return addressBookProperties;
    }

    public void setAddressBookProperties(MspABCHProperties value) {
        this.addressBookProperties = value;
    }

    public MspMessengerProperties getMessengerProperties() {
        return messengerProperties;
    }

    public void setMessengerProperties(MspMessengerProperties value) {
        this.messengerProperties = value;
    }
}
