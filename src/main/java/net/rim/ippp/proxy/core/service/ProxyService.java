/*
 * Abstract base for proxy services that adds nothing to Service beyond a no-argument constructor.
 */
package net.rim.ippp.proxy.core.service;

import net.rim.service.Service;

public abstract class ProxyService extends Service {

    public ProxyService() {
        super();
    }
}
