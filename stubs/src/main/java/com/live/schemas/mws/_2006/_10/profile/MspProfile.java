/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspProfile {

    @XmlElement(name = "ResourceID")
    protected String resourceID;

    @XmlElement(name = "ExpressionProfile")
    protected ExpressionProfile expressionProfile;

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String value) {
        this.resourceID = value;
    }

    public ExpressionProfile getExpressionProfile() {
        return expressionProfile;
    }

    public void setExpressionProfile(ExpressionProfile value) {
        this.expressionProfile = value;
    }
}
