/*
 * Holds one log line, its timestamp and the owning AccessLogger, all passed to the constructor;
 * only the owner cannot be reassigned.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.Date;

public class AccessLogger$Record {
    private final AccessLogger owner;
    public Date timestamp;
    public String line;

    public AccessLogger$Record(AccessLogger owner, Date ts, String line) {
        this.owner = owner;
        timestamp = ts;
        this.line = line;
    }
}
