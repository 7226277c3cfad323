/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2004._09.policy;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Policy")
public class Policy {

    @XmlAnyElement
    protected List<Object> policiesAndAllsAndExactlyOnes;

    public List<Object> getPoliciesAndAllsAndExactlyOnes() {
        if (policiesAndAllsAndExactlyOnes == null) {
            policiesAndAllsAndExactlyOnes = new ArrayList<Object>();
        }
        return policiesAndAllsAndExactlyOnes;
    }
}
