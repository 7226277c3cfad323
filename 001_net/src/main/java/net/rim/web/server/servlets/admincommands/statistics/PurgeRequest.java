/*
 * Holds a server name and a date, both set once in the constructor and exposed through getters
 * with no setters.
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
