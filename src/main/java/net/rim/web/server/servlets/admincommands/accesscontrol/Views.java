/*
 * Names of the access control admin views, the strings commands pass to setForwardExecution to
 * choose which page renders next. The class only holds constants, and its private constructor
 * blocks instances.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

/**
 * Constants that represent the various views used in the administration tool
 */ 
public class Views {
  public static final String ADMIN_VIEW_ACCESSCONTROL = "AccessControl";
  public static final String ADMIN_VIEW_ACCESSCONTROL_PULL_SETTINGS = "PullSettings";
  public static final String ADMIN_VIEW_ACCESSCONTROL_PUSH_SETTINGS = "PushSettings";
  public static final String ADMIN_VIEW_PUSH_ROLES = "PushRoles";
  /**
   * Used by PushInitiatorsWebCommand both on success and when the service call fails.
   */
  public static final String ADMIN_VIEW_PUSH_INITIATORS = "PushInitiators";
  /**
   * Set by PushPrincipalsWebCommand, but its role-assignment path returns the delegated command's
   * view instead.
   */
  public static final String ADMIN_VIEW_PUSH_PRINCIPALS = "PushPrincipals";
  public static final String ADMIN_VIEW_PULL_ROLES = "PullRoles";
  public static final String ADMIN_VIEW_PULL_PRINCIPALS = "PullPrincipals";
  /**
   * Singular names such as PushRole and PushInitiator differ from the plural list views by one
   * letter, so each must be chosen carefully.
   */
  public static final String ADMIN_VIEW_PUSH_ROLE = "PushRole";
  public static final String ADMIN_VIEW_PULL_ROLE = "PullRole";
  public static final String ADMIN_VIEW_ADD_PUSH_ROLE = "AddPushRole";
  public static final String ADMIN_VIEW_ADD_PULL_ROLE = "AddPullRole";
  public static final String ADMIN_VIEW_ADD_URL = "AddURL";
  public static final String ADMIN_VIEW_EDIT_URL = "EditURL";
  public static final String ADMIN_VIEW_ADD_PORT = "AddPort";
  public static final String ADMIN_VIEW_ADD_URI = "AddURI";
  public static final String ADMIN_VIEW_ASSIGN_PUSH_ROLES = "AssignPushRoles";
  public static final String ADMIN_VIEW_ASSIGN_PULL_ROLES = "AssignPullRoles";
  public static final String ADMIN_VIEW_PUSH_INITIATOR = "PushInitiator";
  public static final String ADMIN_VIEW_ADD_PUSH_INITIATOR = "AddPushInitiator";

  /**
   * Constructor, no instantiation
   */ 
  private Views() {
  }
}
