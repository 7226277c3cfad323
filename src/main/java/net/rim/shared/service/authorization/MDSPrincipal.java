/*
 * Models a named principal with a type, a description, an enabled flag and a list of roles. The
 * roles are kept in a Vector that hasRole sorts in place on demand with a RoleComp and then
 * searches with a binary search. addRole clears the sorted flag, so the next check sorts again.
 */
package net.rim.shared.service.authorization;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This class is MDS's representation of a standard Principal 
 * used in Java authentication and authorization.
 * 
 * 
 */
public class MDSPrincipal {    
    protected String _name;
    protected String type; 
    protected String desc;
    /**
     * Only the four-argument constructor sets this; the others leave the principal disabled.
     */
    protected boolean enabled = false; // default to disabled
    private Vector roles;     
    /**
     * True only while roles is in RoleComp order, which the binary search in hasRole depends on.
     */
    private boolean rolesSorted = false;    
    private RoleComp roleComparator = null;

    public MDSPrincipal(String name, String type, String desc) {
        this._name = name;
        this.type = type;
        this.desc = desc;
        this.roles = new Vector();        
    }
    
    public MDSPrincipal(String name, String type, String desc, boolean enabled) {
        this._name = name;
        this.type = type;
        this.desc = desc;
        this.enabled = enabled;
        this.roles = new Vector();
    }

    /**
     * Copies the array into a new Vector in its order; a null array gives an empty role list. The
     * principal stays disabled.
     */
    public MDSPrincipal(String name, String type, String desc, MDSRole[] roles) {
        this._name = name;
        this.type = type;
        this.desc = desc;
        if (roles != null) {
            this.roles = new Vector(roles.length);
            for (int i = 0; i < roles.length; i++) {
                this.roles.add(roles[i]);
            }
        } else {
            this.roles = new Vector();
        }
    }
    
    public String getName() {
        return _name;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String principalType)
    {
    	this.type = principalType;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public void setDesc( String desc )
    {
        this.desc = desc;
    }   
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled( boolean isEnabled ) {
        enabled = isEnabled;
    }
    
    public void addRole(MDSRole role) {
        rolesSorted = false;
        roles.add(role);
    }
    
    public MDSRole[] getRoles() {
        // Returns a fresh array. After a hasRole call, its order is the sorted order, not the
        // insertion order.
        return (MDSRole[]) roles.toArray(new MDSRole[0]);
    }
    
    public List getRoleList() {
        // Returns the backing Vector itself, so hasRole may reorder the list the caller holds.
        return roles;
    }
    
    public boolean hasRole(MDSRole role) {
        boolean hasRole = false;
        final RoleComp comp = getRoleComparator();
        if( !rolesSorted ) {
            Collections.sort(roles, comp);
            rolesSorted = true;
        }
        // A non-negative index means a role that compares equal under RoleComp is present; a
        // negative value means it is absent.
        int foundAt = Collections.binarySearch(roles, role, comp);
        if (foundAt >= 0) {
            hasRole = true;
        }
        return hasRole;
    }
    
    private RoleComp getRoleComparator() {
        if( roleComparator == null ) {
            roleComparator = new RoleComp();
        }
        return roleComparator;
    }
}
