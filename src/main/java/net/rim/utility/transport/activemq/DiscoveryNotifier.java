/*
 * Delivers the broker changes gathered by a BrokerDiscovery to its controller when the timer
 * fires.
 */
package net.rim.utility.transport.activemq;

import static java.util.logging.Level.SEVERE;

import java.util.TimerTask;

/**
 * Timer task that passes the brokers collected by BrokerDiscovery on to its controller
 */
class DiscoveryNotifier extends TimerTask {
     
    final BrokerDiscovery owner;

    DiscoveryNotifier(BrokerDiscovery s){owner = s;}

    @Override
    public void run() {
        try {
            // The maps are cleared only after updateBrokers returns; if it throws, the message is
            // logged and the entries stay until a later notifier runs.
            if (!owner.removedBrokers.isEmpty() || !owner.addedBrokers.isEmpty()) {
                owner.controller.updateBrokers(owner.addedBrokers, owner.removedBrokers);
                owner.addedBrokers.clear();
                owner.removedBrokers.clear();
                cancel();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            if(msg == null) msg = e.getClass().getName();
            owner.log(SEVERE, msg);
        }
    }
    
}
