package net.rim.web.server.servlets.admincommands.proxymappings;

/**
 * Constant class used for defining UI views for Proxy Mapping WebCommands
 */
public class Views {

  private Views() {
  } // don't allow instantiation

  // general views
  public static final String VIEW_PROXY_MAPPINGS = "ProxyMappings";

  /**
   * This is the confirmation page. Add and delete go ahead only when its action comes back as
   * "Ok".
   */
  public static final String VIEW_CONFIRM_ACTION = "ConfirmAction";
}
