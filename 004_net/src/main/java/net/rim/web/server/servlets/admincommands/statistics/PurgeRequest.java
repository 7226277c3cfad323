package net.rim.web.server.servlets.admincommands.statistics;

import java.util.Date;

/**
 * Encapsulates a Purge Statistics request by an administrator.
 */
public class PurgeRequest {
  /**
   * Both fields are set only in the constructor and have no setters. Null values are stored as
   * given.
   */
  private String serverName;

  /**
   * The Date reference is stored and returned as given, so the caller and this request share one
   * instance.
   */
  private Date purgeDate;

  /**
   * Creates a new <var>PurgeRequest</var> instance.
   *
   * @param serverName Name of server whose data is being purged.
   * @param purgeDate Date of the purge.
   */
  public PurgeRequest(final String serverName, final Date purgeDate) {
    this.serverName = serverName;
    this.purgeDate = purgeDate;
  }

  /**
   * Gets name of server whose data is being purged.
   *
   * @return server name
   */
  public String getServerName() {
    return serverName;
  }

  /**
   * Returns the date of the purge.
   *
   * @return purge date
   */
  public Date getPurgeDate() {
    return purgeDate;
  }
}
