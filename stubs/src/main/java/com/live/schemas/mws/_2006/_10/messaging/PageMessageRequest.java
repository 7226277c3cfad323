/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import com.live.schemas.mws._2006._10.contacts.ToEndPoint;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PageMessageRequest {

    @XmlElement(name = "ContactType")
    protected String contactType;

    @XmlElement(name = "ToEndPoint", namespace = "http://schemas.live.com/mws/2006/10/contacts")
    protected ToEndPoint toEndPoint;

    @XmlElement(name = "PageMessageBody")
    protected PageMessageBody pageMessageBody;

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String value) {
        this.contactType = value;
    }

    public ToEndPoint getToEndPoint() {
        return toEndPoint;
    }

    public void setToEndPoint(ToEndPoint value) {
        this.toEndPoint = value;
    }

    public PageMessageBody getPageMessageBody() {
        return pageMessageBody;
    }

    public void setPageMessageBody(PageMessageBody value) {
        this.pageMessageBody = value;
    }
}
