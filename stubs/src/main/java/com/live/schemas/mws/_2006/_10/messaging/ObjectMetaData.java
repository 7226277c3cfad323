/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectMetaData {

    @XmlElement(name = "Name")
    protected String name;

    @XmlElement(name = "Size")
    protected long size;

    @XmlElement(name = "AudioEncoding")
    protected String audioEncoding;

    @XmlElement(name = "Type")
    protected MspObjectTransferTypes type;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long value) {
        this.size = value;
    }

    public String getAudioEncoding() {
        return audioEncoding;
    }

    public void setAudioEncoding(String value) {
        this.audioEncoding = value;
    }

    public MspObjectTransferTypes getType() {
        return type;
    }

    public void setType(MspObjectTransferTypes value) {
        this.type = value;
    }
}
