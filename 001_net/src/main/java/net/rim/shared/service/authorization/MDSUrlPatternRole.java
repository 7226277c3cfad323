/*
 * Links a role, by key and name, to an access value, where ALLOW, NEUTRAL and DENY are the named
 * access values.
 */
package net.rim.shared.service.authorization;

public class MDSUrlPatternRole {
    public static final int ALLOW   = 1;
    public static final int NEUTRAL = 0;
    public static final int DENY    = -1;
    
    /**
     * A value of -1 means the key is unset; MDSRole uses this value as its map key, so entries
     * built with the (String, int) constructor share that key.
     */
    public int roleKey = -1;
    public String roleName = null;
    /**
     * Defaults to -1, the same value as DENY, until a constructor or setAccess sets it.
     */
    public int access = -1;
    
    public MDSUrlPatternRole() {
    }

    public MDSUrlPatternRole(int roleKey, String roleName) {
        this.roleKey = roleKey;
        this.roleName = roleName;
    }

    public MDSUrlPatternRole(int roleKey, String roleName, int access) {
        this.roleKey = roleKey;
        this.roleName = roleName;
        this.access = access;
    }

    public MDSUrlPatternRole(String roleName, int access) {
        this.roleName = roleName;
        this.access = access;
    }

    public int getRoleKey() {
        return this.roleKey;
    }

    public void setRoleKey(int roleKey) {
        this.roleKey = roleKey;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getAccess() {
        return this.access;
    }

    public void setAccess(int access) {
        this.access = access;
    }
}
