/*
 * Listens to an ActiveMQ discovery agent built from a URI and collects the brokers it reports in
 * added and removed maps keyed by broker name. Each add or remove event cancels the pending
 * DiscoveryNotifier and schedules a new one on a daemon timer, so the controller hears about the
 * changes only once events stop arriving for the delay. setDiscoveryUri must be called before
 * start, and after stop any further events are ignored.
 */
package net.rim.utility.transport.activemq;

import static java.util.logging.Level.FINE;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.activemq.command.DiscoveryEvent;
import org.apache.activemq.transport.discovery.DiscoveryAgent;
import org.apache.activemq.transport.discovery.DiscoveryAgentFactory;
import org.apache.activemq.transport.discovery.DiscoveryListener;

/**
 * BrokerDiscovery.java - A class used to AMQ broker discovery using a
 * discovery Uri
 */
public abstract class BrokerDiscovery implements DiscoveryListener {


    /**
     * NOTIFY_DELAY is 2000 ms. The delay actually used below is retryDelay, which is set from it.
     */
    public static final long NOTIFY_DELAY = 2000;
    public static final String DISCOVERY_URI_PROPERTY = "jms.broker.discovery.uri";

    private DiscoveryAgent agent;
    private String discoveryUri = null;
    private boolean stopped = false;
    /**
     * Filled by the callbacks below, then read and cleared by DiscoveryNotifier through package
     * access.
     */
    TreeMap addedBrokers = new TreeMap();
    TreeMap removedBrokers = new TreeMap();
    private final long retryDelay = NOTIFY_DELAY;
    private DiscoveryNotifier pendingNotifier;
    private Timer timer;
    ActiveMQController controller;
    
    public BrokerDiscovery(ActiveMQController controller) {
        this.controller = controller;
    }

    public void start() {
        // Without a URI neither the timer nor the agent is created.
        if (discoveryUri == null)
            return;
        try {
            timer = new Timer("BrokerDiscoveryTimer", true);
            agent = DiscoveryAgentFactory.createDiscoveryAgent(new URI(discoveryUri));
            if (agent != null) {
                agent.setDiscoveryListener(this);
                agent.start();
                log(FINE, getClass().getSimpleName()+" started");
            }
        } catch (URISyntaxException e) {
            log(Level.SEVERE, "wrong discovery URI");
        } catch (IOException e) {
            log(Level.SEVERE, getClass().getSimpleName()+" NOT created");
        } catch (Exception e) {
            log(Level.SEVERE, getClass().getSimpleName()+" NOT started");
        }
    }

    public void onServiceAdd(DiscoveryEvent event) {
        if(stopped) return;
        // Cancelling and purging the earlier task restarts the quiet period, so a burst of events
        // yields one notification.
        if (pendingNotifier != null){
            pendingNotifier.cancel();
            timer.purge();
        }
        pendingNotifier = new DiscoveryNotifier(this);
        timer.schedule(pendingNotifier, retryDelay);
        String url = event.getServiceName();
        if (url != null) {
            String borkerName = event.getBrokerName();
            addedBrokers.put(borkerName, url.substring(url.indexOf("=")+1));
            log(FINE, "broker added: ["+borkerName+"] url="+url);
        }
    }

    public void onServiceRemove(DiscoveryEvent event) {
        // Same steps as onServiceAdd but into removedBrokers, so a broker added and removed within
        // one quiet period appears in both maps.
        if(stopped) return;
        if (pendingNotifier != null){
            pendingNotifier.cancel();
            timer.purge();
        }
        pendingNotifier = new DiscoveryNotifier(this);
        timer.schedule(pendingNotifier, retryDelay);
        String url = event.getServiceName();
        if (url != null) {
            String borkerName = event.getBrokerName();
            removedBrokers.put(borkerName, url.substring(url.indexOf("=")+1));
            log(FINE, "broker removed: ["+borkerName+"] url="+url);
        }
    }

    public void stop() {
        try {
            // Set first so that callbacks arriving while the agent shuts down are dropped.
            stopped = true;
            log(FINE, getClass().getSimpleName()+" stopping; ignoring notification from discovery system");
            if (agent != null)
                agent.stop();
            if (timer != null){
               // Cancelling the timer also discards a pending notifier, so changes not yet
               // delivered are not passed to the controller.
               timer.cancel();
               timer = null;
            }
            log(FINE, getClass().getSimpleName()+" stopped");
        } catch (Exception e) {
            log(Level.SEVERE, getClass().getSimpleName()+" NOT stopped");
        }
    }

    public void setDiscoveryUri(String discoveryUri) {
        this.discoveryUri = discoveryUri;
    }
    
    protected abstract void log(Level level, String msg);
    
}
