package net.rim.shared.service.authorization;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Represents a single Principal in the Service and how it is authorized to
 * interact with the application.
 */
public class MDSPrincipal
{
  /** The primary, unique identifier for this Principal */
  public String userId;
  /**
   * The password the Principal uses to authenticate against an external
   * system.
   */
  public String password;
  /**
   * The authentication domain of the Principal. The value of this field
   * denotes which external system the Principal authenticates against.
   */
  public String domain;
  /**
   * If the flag is set, this Principal will be enabled.
   */
  public boolean enabled = false;
  /** The privileges this Principal has for the application */
  private Vector roles;
  // Records whether the roles are sorted for searching. Set to false whenever a
  // role is added.
  private boolean sorted = false;

  // The RoleComp instance for comparing roles during searching and sorting.
  private RoleComp roleComparator = null;

  /**
   * Creates a new MDS Principal with the default attributes: disabled, and no
   * roles.
   * 
   * @param userId The new MDS Principal's user identifier
   * @param password The new MDS Principal's password
   * @param domain The MDS Principal's authentication domain (e.g.,
   * 'securid')
   */
  public MDSPrincipal(String userId, String password, String domain)
  {
    // Starts with no roles; the role list stays in insertion order until hasRole first sorts it.
    this.userId = userId;
    this.password = password;
    this.domain = domain;
    roles = new Vector();
  }

  /**
   * Creates a new MDS Principal with the indicated attributes.
   * 
   * @param userId The new MDS Principal's user identifier
   * @param password The new MDS Principal's password
   * @param domain The MDS Principal's authentication domain (e.g.,
   * 'securid')
   * @param enabled 'true' if the MDS Principal should be enabled, 'false' if
   * disabled
   */
  public MDSPrincipal(String userId, String password, String domain, boolean enabled)
  {
    this.userId = userId;
    this.password = password;
    this.domain = domain;
    this.enabled = enabled;
    roles = new Vector();
  }

  /**
   * Creates a new MDS Principal with the indicated attributes and Roles.
   * 
   * @param userId The new MDS Principal's user identifier
   * @param password The new MDS Principal's password
   * @param domain The MDS Principal's authentication domain (e.g.,
   * 'securid')
   * @param roles MDSRoles specifying privilege of this Principal
   */
  public MDSPrincipal(String userId, String password, String domain, MDSRole[] roles)
  {
    this.userId = userId;
    this.password = password;
    this.domain = domain;
    if (roles != null) {
      // Roles are copied in array order into a new list; the array itself is not kept.
      this.roles = new Vector(roles.length);
      for (int i = 0; i < roles.length; i++) {
        this.roles.add(roles[i]);
      }
    } else {
      this.roles = new Vector();
    }
  }

  /**
   * Returns the primary, unique identifier for this Principal.
   * 
   * @return The Principal's user identifier
   */
  public String getUserId()
  {
    return userId;
  }

  /**
   * Returns the password this Principal uses to authenticate against an
   * external system based on the domain associated with it.
   * 
   * @return The MDS Principal's password
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Assigns a new password to the Principal.
   * 
   * @param password The new password
   */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Returns the authentication domain this Principal should be authenticated
   * against.
   * 
   * @return The name of the authentication domain
   */
  public String getDomain()
  {
    return domain;
  }

  /**
   * Assigns a new authentication domain to the Principal.
   * 
   * @param domain The new authentication domain
   */
  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  /**
   * Indicates whether this Principal is 'enabled.'
   * 
   * @return 'true' if the user is enabled, otherwise 'false'.
   */
  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Sets whether this Principal is 'enabled.'
   * 
   * @param enabled Set 'true' to enable the user, set 'false' to disable the
   * user
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Assigns a new Role to the Principal.
   * 
   * @param role The new Role
   */
  public void addRole(MDSRole role)
  {
    // Cleared first so the next hasRole call sorts again. Collections.binarySearch gives undefined
    // results on an unsorted list.
    sorted = false;
    roles.add(role);
  }

  /**
   * Returns the roles this Principal has been assigned.
   * 
   * @return An array of MDSRole objects assigned to this Principal
   */
  public MDSRole[] getRoles()
  {
    // Returns a new array in the list's current order. That is name order after a hasRole call
    // until the next addRole, and insertion order otherwise.
    return (MDSRole[]) roles.toArray(new MDSRole[0]);
  }

  /**
   * Returns the list of roles this Principal has been assigned.
   * 
   * @return The roles this Principal has been assigned
   */
  public List getRoleList()
  {
    // This is the internal list itself, not a copy, so the in-place sort done by hasRole is
    // visible through it.
    return roles;
  }

  /**
   * Determines whether this Principal has the given role.
   * 
   * @param role The MDSRole to match
   * @return True if the principal has the given role, otherwise false
   */
  public boolean hasRole(MDSRole role)
  {
    // Matches by name only, through RoleComp; description, priority and URL patterns are ignored.
    // The sort happens in place, at most once after any run of addRole calls.
    RoleComp comp = getRoleComparator();
    if (!sorted) {
      // Sort before first searching
      Collections.sort(roles, comp);
      sorted = true;
    }
    // binarySearch returns a non-negative index only when a role with an equal name is found. It
    // must use the same comparator as the sort.
    return 0 <= Collections.binarySearch(roles, role, comp);
  }

  /**
   * Lazily creates the RoleComp when first needed.
   */
  private RoleComp getRoleComparator()
  {
    // RoleComp holds no state, so one instance is created on first use and reused for every search
    // and sort.
    if (roleComparator == null) {
      roleComparator = new RoleComp();
    }
    return roleComparator;
  }

}
