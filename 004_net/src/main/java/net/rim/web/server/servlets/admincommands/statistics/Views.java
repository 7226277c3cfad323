package net.rim.web.server.servlets.admincommands.statistics;

/**
 * Constant class used for defining UI views for Statistics WebCommands.
 */
public class Views {
  /** Displays statistics results. */
  public static final String ADMIN_VIEW_STATISTICS = "Statistics";

  /** Statistics configuration view. */
  public static final String ADMIN_VIEW_CONFIGURE_STATS = "ConfigureStatistics";

  /** Displays form that allows user to specify parameters for statistics query manually. */
  public static final String ADMIN_VIEW_CUSTOM_STATS = "CustomStatistics";

  /**
   * Purge statistics configuration view.
   */
  public static final String ADMIN_VIEW_CONFIGURE_PURGE_STATS = "ConfigurePurgeStatistics";

  /**
   * Purge statistics confirmation view.
   */
  public static final String ADMIN_VIEW_CONFIRM_PURGE_STATS = "ConfirmPurgeStatistics";

  /**
   * Creates a new <var>Views</var> instance. This private constructor prevents instances of this class from being created.
   */
  private Views() {
    // Do not permit instances of this class to be created.
  }
}
