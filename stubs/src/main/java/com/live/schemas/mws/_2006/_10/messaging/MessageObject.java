/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MessageObject {

    @XmlElement(name = "ContentType")
    protected MessageTypes contentType;

    @XmlElement(name = "MessageBody")
    protected String messageBody;

    @XmlElement(name = "Data")
    protected Data data;

    public MessageTypes getContentType() {
        return contentType;
    }

    public void setContentType(MessageTypes value) {
        this.contentType = value;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String value) {
        this.messageBody = value;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data value) {
        this.data = value;
    }
}
