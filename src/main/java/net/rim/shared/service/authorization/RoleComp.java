/*
 * Orders MDSRole objects by name with String.compareTo, which MDSPrincipal relies on for both
 * sorting and binary search.
 */
package net.rim.shared.service.authorization;

import java.util.Comparator;

public class RoleComp implements Comparator<MDSRole> {
    public RoleComp() {
    }

    public int compare(MDSRole o1, MDSRole o2) {
        return o1.getName().compareTo(o2.getName());
    }
    
    public boolean equals(Object obj) {
       return this == obj;
    }
}
