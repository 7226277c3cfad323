/*
 * Runs a control listener for the given application on port 30002, the same value as
 * EventListener.DEFAULT_PORT.
 */
package net.rim.application.ipproxyservice;

import net.rim.application.Application;

class EventListenerThread extends Thread {
    final Application application;
    final IPProxyServiceApplication proxyService;

    EventListenerThread(
            final IPProxyServiceApplication proxyService,
            final Application application) {
        this.proxyService = proxyService;
        this.application = application;
    }

    @Override
    public void run() {
        final EventListener el = new EventListener();

        el.setPort(30002);
        el.setApplication(application);
        // Calling run rather than start keeps the listener loop on this thread.
        el.run();
    }
}
