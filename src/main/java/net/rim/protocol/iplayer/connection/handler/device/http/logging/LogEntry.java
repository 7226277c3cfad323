/*
 * Pairs one formatted access-log line with the time it was made, which selects its dated file.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.Date;

class LogEntry {
    public Date time;
    public String line;
    final FileAccessLogger owner;
    
    public LogEntry(FileAccessLogger owner, Date time, String line) {
        this.owner = owner;
        this.time = time;
        this.line = line;
    }
}
