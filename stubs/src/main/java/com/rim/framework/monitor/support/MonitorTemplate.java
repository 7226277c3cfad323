// Stand-in for the health-monitoring framework's monitor base class (com.rim.framework), which is
// the maker's and can't be had. Reported values are kept per key, last value wins; nothing is sent
// to a health agent.
package com.rim.framework.monitor.support;

import java.util.HashMap;
import java.util.Map;

public abstract class MonitorTemplate {

    private final String monitorName;

    private final Map values = new HashMap();

    private boolean registered;

    protected MonitorTemplate(int monitorId, String monitorName) {
        this.monitorName = monitorName;
    }

    /**
     * Makes the monitor's values available to the framework.
     */
    public synchronized void register() {
        registered = true;
    }

    /**
     * @throws IllegalArgumentException for a negative key
     */
    public synchronized void report(byte key, double value) {
        check(key);
        values.put(Byte.valueOf(key), Double.valueOf(value));
    }

    /**
     * @throws IllegalArgumentException for a negative key
     */
    public synchronized void report(byte key, long value) {
        check(key);
        values.put(Byte.valueOf(key), Long.valueOf(value));
    }

    private void check(byte key) {
        if (key < 0) {
            throw new IllegalArgumentException(monitorName + ": no variable " + key);
        }
    }
}
