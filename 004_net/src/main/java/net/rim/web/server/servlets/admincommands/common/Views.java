package net.rim.web.server.servlets.admincommands.common;

/**
 * Constants that represent the various views used in the administration tool
 */
public class Views {
  /**
   * Both ChangeServerWebCommand and HomeWebCommand end on this view.
   */
  public static final String ADMIN_VIEW_HOME = "Home";

  /**
   * Constructor, no instantiation
   */
  private Views() {
  }
}
