/*
 * Holds the connection details (host and ports), weight, dedicated names and health state of one
 * server. markFailed and markAvailable switch the availability flag and failure time under the
 * object lock, and ServerCache reads these when it rotates through its pools. clone builds a fresh
 * object through the constructor rather than copying fields wholesale.
 */
package net.rim.shared.service.asserver;

import java.util.HashSet;

public class AsServer implements Cloneable {

    public String    serverName;

    public String    host;

    public int       adminPort;

    public int       submitPort;

    public int       resultPort;

    public int       weight;

    /**
     * Names this server is dedicated to; ServerCache.addServer indexes a dedicated server under
     * each name lowercased and clears this set for an open server.
     */
    public HashSet   names;

    boolean          primary;

    boolean          dedicated;

    private boolean  available;

    /**
     * Milliseconds of the last markFailed while enabled; 0 before any failure and -1 after
     * markAvailable.
     */
    long             lastFailureTime;

    private long     lastUse;

    boolean          enabled;

    public AsServer(boolean primary, boolean dedicated) {

        this.primary = primary;
        this.dedicated = dedicated;
        this.names = new HashSet();
        this.enabled = true;
        this.available = true;
        this.lastFailureTime = 0;
        this.lastUse = 0;
    }

    // enables or disables this server
    public void setEnabled(boolean enable) {

        enabled = enable;
    }

    // marks the server as failed
    public synchronized void markFailed() {

        // A disabled server is never marked failed, so its availability and failure time stay as
        // they were.
        if (enabled) {
            setAvailable(false);
            lastFailureTime = System.currentTimeMillis();
        }
    }

    // marks the server as available
    public synchronized void markAvailable() {

        setAvailable(true);
        lastFailureTime = -1;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("AS Server").append(" (name=");
        sb.append(serverName).append(";isPrimary=");
        sb.append(primary).append(";host=");
        sb.append(host).append(";submitPort=");
        sb.append(submitPort).append(",resultPort=");
        sb.append(resultPort).append(";adminPort=");
        sb.append(adminPort).append(")");

        return sb.toString();
    }

    public Object clone() throws CloneNotSupportedException {

        super.clone();
        // Because the copy comes from the constructor it starts enabled whatever this server's
        // flag is, and it gets its own cloned name set instead of sharing this one.
        AsServer copy = new AsServer(primary, dedicated);
        copy.serverName = serverName;
        copy.host = host;
        copy.adminPort = adminPort;
        copy.submitPort = submitPort;
        copy.resultPort = resultPort;
        copy.weight = weight;
        copy.names = (HashSet) names.clone();
        copy.setAvailable(isAvailable());
        copy.lastFailureTime = lastFailureTime;
        copy.lastUse = lastUse;

        return copy;
    }

    public synchronized void setLastUse(long val) {

        lastUse = val;
    }

    public synchronized long getLastUse() {

        return lastUse;
    }

    synchronized void setAvailable(boolean val) {

        available = val;
    }

    synchronized boolean isAvailable() {

        return available;
    }
}
