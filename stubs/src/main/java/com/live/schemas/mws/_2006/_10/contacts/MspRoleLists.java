/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspRoleLists {

    @XmlElement(name = "RoleList")
    protected List<MspRoleList> roleList;

    public List<MspRoleList> getRoleList() {
        if (roleList == null) {
            roleList = new ArrayList<MspRoleList>();
        }
        return roleList;
    }
}
