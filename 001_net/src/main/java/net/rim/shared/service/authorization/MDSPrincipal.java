/*
 * Represents a named principal in a realm, with a token, an enabled flag and a list of roles, and
 * answers role membership by name. The roles live in a Vector that hasRole sorts lazily with one
 * cached RoleComp and then binary-searches. addRole clears the sorted flag so that the next lookup
 * sorts again before searching.
 */
package net.rim.shared.service.authorization;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MDSPrincipal {
    public String name;
    public String realm;
    public String token;
    public boolean enabled = false;
    private Vector<MDSRole> roles;
    /**
     * Is true only while roles is known to be in RoleComp order, because a binary search over an
     * unsorted list gives undefined results.
     */
    private boolean sorted = false;
    private RoleComp comparator = null;

    public MDSPrincipal(String name, String realm, String token) {
        this.name = name;
        this.realm = realm;
        this.token = token;
        this.roles = new Vector<MDSRole>();
    }

    public MDSPrincipal(String name, String realm, String token, boolean enabled) {
        this.name = name;
        this.realm = realm;
        this.token = token;
        this.enabled = enabled;
        this.roles = new Vector<MDSRole>();
    }

    /**
     * Copies the array elements, in order, into a Vector sized to the array, and a null array
     * gives an empty list; this constructor leaves enabled false.
     */
    public MDSPrincipal(String name, String realm, String token, MDSRole[] roles) {
        this.name = name;
        this.realm = realm;
        this.token = token;
        
        if(roles != null) {
            int nr = roles.length;
            this.roles = new Vector<MDSRole>(nr);
            for(int i=0; i<nr; i++) {
                this.roles.add(roles[i]);
            }
        } else {
            this.roles = new Vector<MDSRole>();
        }
    }

    public String getName() {
        return this.name;
    }

    public String getRealm() {
        return this.realm;
    }
    
    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getToken() {
        return this.token;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void addRole(MDSRole role) {
        this.sorted = false;    //This causes the next call to hasRole() to
                                //sort the list of roles before the method proceeds.
        this.roles.add(role);
    }

    public MDSRole[] getRoleArray() {
        return this.roles.toArray(new MDSRole[0]);
    }
    
    /**
     * Returns the backing Vector itself, not a copy.
     */
    public List getRoleList() {
        return this.roles;
    }
    
    /**
     * Membership is decided by name alone, because RoleComp compares getName, so a different
     * MDSRole object with the same name counts as present. Sorting reorders roles in place, so the
     * order seen through getRoleList and getRoleArray can change after this call.
     */
    public boolean hasRole(MDSRole role) {
        RoleComp comparator = this.getComparator();
        if(!this.sorted) {
            Collections.sort(this.roles, comparator);
            this.sorted = true;
        }
        if(Collections.binarySearch(this.roles, role, comparator) >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    private RoleComp getComparator() {
        if(this.comparator == null) {
            this.comparator = new RoleComp();
        }
        return this.comparator;
    }
}
