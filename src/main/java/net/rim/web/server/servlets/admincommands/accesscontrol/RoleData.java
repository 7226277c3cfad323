package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.shared.service.authorization.MDSRole;

/**
 * Holds information about a role to be displayed in a table
 */ 
public class RoleData {
  private String roleName;
  private String enableAdd;
  private String enableRemove;

  /**
   * Flags are held as the strings "true" or "false" so the table can use them as they are.
   */
  public RoleData(MDSRole role, boolean enableAdd, boolean enableRemove) {
    // The name is read once here; later changes to the role are not reflected.
    this.roleName = role.getName();
    this.enableAdd = Boolean.toString(enableAdd).toLowerCase();
    this.enableRemove = Boolean.toString(enableRemove).toLowerCase();
  }

  /**
   * Gets the name of the role
   */ 
  public String getName() {
    return roleName;
  }

  /**
   * @return String representing whether the add role link should be enabled
   */
  public String getEnableAdd() {
    return enableAdd;
  }

  /**
   * @return String representing whether the remove role link should be enabled
   */
  public String getEnableRemove() {
    return enableRemove;
  }
}
