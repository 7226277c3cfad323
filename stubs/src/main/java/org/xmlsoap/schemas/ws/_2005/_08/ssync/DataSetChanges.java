/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.ssync;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DataSetChanges {

    @XmlElement(name = "NewObject")
    protected List<NewObjectType> newObject;

    @XmlElement(name = "UpdatedObject")
    protected List<UpdatedObject> updatedObject;

    @XmlElement(name = "ResourceDeleted")
    protected List<ResourceDeletedType> resourceDeleted;

    public List<NewObjectType> getNewObject() {
        if (newObject == null) {
            newObject = new ArrayList<NewObjectType>();
        }
        return newObject;
    }

    public List<UpdatedObject> getUpdatedObject() {
        if (updatedObject == null) {
            updatedObject = new ArrayList<UpdatedObject>();
        }
        return updatedObject;
    }

    public List<ResourceDeletedType> getResourceDeleted() {
        if (resourceDeleted == null) {
            resourceDeleted = new ArrayList<ResourceDeletedType>();
        }
        return resourceDeleted;
    }

    public int getNewObjectCount() {
        return getNewObject().size();
    }

    public int getUpdatedObjectCount() {
        return getUpdatedObject().size();
    }

    public int getResourceDeletedCount() {
        return getResourceDeleted().size();
    }
}
