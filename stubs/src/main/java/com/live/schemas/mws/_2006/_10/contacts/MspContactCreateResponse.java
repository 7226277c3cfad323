/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import org.xmlsoap.schemas.ws._2005._08.ssync.NewObjectType;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspContactCreateResponse {

    @XmlElement(name = "NewObject", namespace = "http://schemas.xmlsoap.org/ws/2005/08/ssync")
    protected NewObjectType newObject;

    @XmlElement(name = "DataSetChanges", namespace = "http://schemas.xmlsoap.org/ws/2005/08/ssync")
    protected DataSetChanges dataSetChanges;

    public NewObjectType getNewObject() {
        return newObject;
    }

    public void setNewObject(NewObjectType value) {
        this.newObject = value;
    }

    public DataSetChanges getDataSetChanges() {
        return dataSetChanges;
    }

    public void setDataSetChanges(DataSetChanges value) {
        this.dataSetChanges = value;
    }
}
