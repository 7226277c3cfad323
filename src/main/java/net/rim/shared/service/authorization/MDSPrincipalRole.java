/*
 * Pairs a principal name with a role name. There are no setters, and the no-argument constructor
 * leaves both names null.
 */
package net.rim.shared.service.authorization;

/**
 * MDSPrincipalRole represents a mapping between a Principal
 * and a user-security Role
 * 
 * 
 */
public class MDSPrincipalRole {
    protected String principalName = null;
    protected String roleName = null;

    /**
     * Both names stay null unless a subclass assigns the protected fields.
     */
    public MDSPrincipalRole() {        
    }
    
    public MDSPrincipalRole( String principalName, String roleName ) {
        this.principalName = principalName;
        this.roleName = roleName;
    }
        
    public String getPrincipalName()
    {
        return principalName;
    }
    
    public String getRoleName()
    {
        return roleName;
    }
}
