// Stand-in for the health-monitoring framework's boot service (com.rim.framework), which is the
// maker's and can't be had. It only records whether it was started; no agent is contacted.
package com.rim.framework;

import java.util.Properties;

import com.rim.framework.service.ServiceException;

public class BootService {

    private final Properties config;

    private boolean started;

    public BootService(Properties config) {
        this.config = config;
    }

    public synchronized void startup() throws ServiceException {
        if (config == null) {
            throw new ServiceException("no boot configuration");
        }
        started = true;
    }

    public synchronized void shutdown() {
        started = false;
    }
}
