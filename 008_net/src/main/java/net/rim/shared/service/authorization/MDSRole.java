package net.rim.shared.service.authorization;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the URL patterns that "privileged" Principals can access. An MDSRole
 * is inherently uninteresting without any corresponding URL pattern roles,
 * which associate the methods being controlled with this MDSRole
 */
public class MDSRole
{
  // Possible values for the status
  public static final int STATUS_UNKNOWN = -1;
  public static final int STATUS_INACTIVE = 0;
  public static final int STATUS_ACTIVE = 1;

  // Special role name that is used for initiating pushes.
  public final static String PUSH_INITIATOR = "push_initiator";

  /**
   * name is the unique identifier for a role and the only field RoleComp compares; priority stays
   * -1 unless a constructor sets it.
   */
  public String name = null;
  public String description = null;
  // The priority level of this role
  public int priority = -1;
  // Maps Integer urlRolePatternIDs to MDSUrlPatternRoles and holds all of the
  // roles for this role.
  public Map urlPatternRoles = new HashMap();

  // Creates an empty role
  public MDSRole()
  {
  }

  /**
   * Creates an MDSRole with the given name, description, and priority level.
   * 
   * @param name The name of this role to be used as a unique identifier.
   * @param description A longer description of this role.
   * @param priority The priority of this role as compared to others.
   */
  public MDSRole(String name, String description, int priority)
  {
    this.name = name;
    this.description = description;
    this.priority = priority;
    // Starts with an empty map so patterns can be added one at a time.
    urlPatternRoles = new HashMap();
  }

  /**
   * Creates an MDSRole with the given name, description, priority level, and
   * corresponding role patterns.
   * 
   * @param name The name of this role to be used as a unique identifier.
   * @param description A longer description of this role.
   * @param priority The priority of this role as compared to others.
   * @param roles The urlPattern roles associated with this role.
   */
  public MDSRole(String name, String description, int priority, MDSUrlPatternRole[] roles)
  {
    this.name = name;
    this.description = description;
    this.priority = priority;
    if (roles != null) {
      // Keyed by pattern ID, so if two array entries share an ID the later one replaces the
      // earlier.
      urlPatternRoles = new HashMap(roles.length);
      for (int i = 0; i < roles.length; i++) {
        urlPatternRoles.put(new Integer(roles[i].getId()), roles[i]);
      }
    } else {
      urlPatternRoles = new HashMap();
    }
  }

  /**
   * Returns the Role's unique name
   * 
   * @return A String holding the name of the Role. This is also the unique
   * identifier for this Role
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the Role description
   * 
   * @return The textual description of the Role
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Modifies the description
   * 
   * @param description The new Role description to use
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Returns the role priority level
   * 
   * @return An int specifying the role's priority
   */
  public int getPriority()
  {
    return priority;
  }

  /**
   * Add role patterns to an existing role. Role patterns are matched by ID.
   * 
   * @param role The role patterns to add or change.
   */
  public void addUrlPatternRole(MDSUrlPatternRole role)
  {
    // role must not be null. An existing pattern with the same ID is replaced, not duplicated.
    urlPatternRoles.put(new Integer(role.getId()), role);
  }

  /**
   * Remove role patterns from an existing role. Role patterns are matched by
   * ID.
   * 
   * @param id The role pattern ID to remove
   */
  public void removeUrlPatternRole(int id)
  {
    // Removing an ID that is not present does nothing.
    urlPatternRoles.remove(new Integer(id));
  }

  /**
   * Remove all role patterns from an existing role.
   */
  public void clearUrlPatternRoles()
  {
    // Installs a new map instead of clearing the old one, so the previous map object is left
    // unchanged.
    urlPatternRoles = new HashMap();
  }

  /**
   * Return a list of UrlPatternRoles defining the class of methods this Role
   * controls
   * 
   * @return A list of UrlPatternRoles. The list will not be null, but it may be
   * empty
   */
  public MDSUrlPatternRole[] getUrlPatternRoles()
  {
    // Each call returns a new array; its order follows the HashMap and is not stable between
    // changes.
    return (MDSUrlPatternRole[]) urlPatternRoles.values().toArray(new MDSUrlPatternRole[0]);
  }
}
