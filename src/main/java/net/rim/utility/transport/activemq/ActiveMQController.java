package net.rim.utility.transport.activemq;

import static java.util.logging.Level.FINE;

import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import net.rim.ippp.threading.NamedThreadFactory;

/**
 * abstract controller class for choosing AMQ brokers
 */
public abstract class ActiveMQController {

    /**
     * username, password 
     */
    protected String userName;
    protected String password;
    /**
     * 1 - thread in the pool
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("ActiveMQController-"));
    /**
     * brokers collection
     */
    protected TreeMap brokers = new TreeMap();
    protected String discoveryRegion;
    protected String clusterName;
    /**
     * discovery Uri
     */
    protected String discoveryUri;
    /**
     *  discovery listener/agent 
     */
    protected BrokerDiscovery discovery;
    /**
     * is running
     */
    protected boolean running;

    /**
     * apply the brokers added and removed as reported by discovery
     */
    public abstract void updateBrokers(TreeMap added, TreeMap removed);

    /**
     * set active broker url
     */
    public abstract void setBrokerUrl(String url);

    /**
     * log
     */
    protected abstract void log(Level level, String msg);
    
    /**
     * discovery must be assigned and the URI set before start. The URI is copied into discovery on
     * each start.
     */
    public void start() {
        discovery.setDiscoveryUri(discoveryUri);
        discovery.start();
        log(FINE, getClass().getSimpleName()+" started");
    }

    /**
     * Executor shutdown is one-way: queued tasks still run, but new ones are rejected.
     */
    public void stop() {
        executor.shutdown();
        discovery.stop();
        log(FINE, getClass().getSimpleName()+" Stopped");
    }

    /**
     * select index of the active broker based on seed
     */
    protected int selectIndex(int seed){
        int sel = 0;
        if (!brokers.isEmpty()) { 
            // Uses the Java remainder: seed 7 with 3 brokers gives 1, while a negative seed gives
            // a result that is zero or negative. An empty broker map yields 0.
            sel = seed % brokers.size();
        }
        return sel;
    }
    
    /**
     * set discovery Uri
     */
    public void setDiscoveryUri(String uri){discoveryUri = uri;}

}
