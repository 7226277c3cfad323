/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.ssync;

import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspContactGroup;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class NewObjectType {

    @XmlElement(name = "ObjectReference")
    protected ObjectReferenceType objectReference;

    @XmlElement(name = "Contact", namespace = "http://schemas.live.com/mws/2006/10/contacts")
    protected MspContact contact;

    @XmlElement(name = "ContactGroup", namespace = "http://schemas.live.com/mws/2006/10/contacts")
    protected MspContactGroup contactGroup;

    public ObjectReferenceType getObjectReference() {
        return objectReference;
    }

    public void setObjectReference(ObjectReferenceType value) {
        this.objectReference = value;
    }

    public MspContact getContact() {
        return contact;
    }

    public void setContact(MspContact value) {
        this.contact = value;
    }

    public MspContactGroup getContactGroup() {
        return contactGroup;
    }

    public void setContactGroup(MspContactGroup value) {
        this.contactGroup = value;
    }
}
