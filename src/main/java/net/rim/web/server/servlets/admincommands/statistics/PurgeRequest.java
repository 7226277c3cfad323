/*
 * Holds a server name and a purge date, both fixed when the object is built and read back only
 * through the two getters.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import java.util.Date;

public class PurgeRequest {

    private String serverName;
    private Date purgeDate;

    public PurgeRequest(String serverName, Date purgeDate) {
        this.serverName = serverName;
        this.purgeDate = purgeDate;
    }

    public String getServerName() {
        return serverName;
    }

    public Date getPurgeDate() {
        return purgeDate;
    }

}
