/*
 * Bundles a Vector of entries with the name of their source and a ready flag, all of which can be
 * changed freely. The no-argument constructor leaves entries and source name null and ready false,
 * so callers must set them before reading. The other constructor stores the given Vector itself
 * rather than a copy, so changes made through either reference are shared.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.util.Vector;

/**
 * Maintains a list of entries together with the name of their source and a
 * flag that indicates whether the entries are ready.
 */
public class CodEntries {
    private boolean ready;

    private Vector entries;

    private String sourceName;

    public CodEntries() {
        ready = false;
        entries = null;
        sourceName = null;
    }

    public CodEntries(Vector elements, String sourceName, boolean ready) {
        this.entries = elements;
        this.sourceName = sourceName;
        this.ready = ready;
    }

    /**
     * @param ready The ready to set.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * @return Returns the ready.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * @return Returns the elements.
     */
    public Vector getEntries() {
        return entries;
    }

    /**
     * @return Returns the sourceName.
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * @param entries The elements to set.
     */
    public void setEntries(Vector entries) {
        this.entries = entries;
    }

    /**
     * @param sourceName The sourceName to set.
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
