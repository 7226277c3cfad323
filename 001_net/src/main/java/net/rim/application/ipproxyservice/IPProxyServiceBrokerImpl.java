/*
 * Singleton service broker that publishes shared services in stages, driven by two static values:
 * brokerMode, which getInstance sets before each init, and initState, which records the last stage
 * completed. Candidate names come from the application's service graph, or from a fixed five-name
 * list when no graph is set. A service is published only when its name is in that list. Mode one
 * publishes log, JDBC, monitor and admin and sets state 1. The default pass adds authorization,
 * push and state request and sets state 2. Mode three adds the service book only after state 2 and
 * sets state 3. removeAllServices resets the state so the stages can run again.
 */
package net.rim.application.ipproxyservice;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.proxy.core.server.broker.mds.push.PushServiceFactory;
import net.rim.ippp.impl.core.push.server.service.servicebook.ServiceFactory;
import net.rim.ippp.impl.core.logging.event.messages.MessageLogger;
import net.rim.ippp.impl.core.service.descriptor.ServiceBookDescriptor;
import net.rim.ippp.impl.core.service.descriptor.ServiceDescriptor;
import net.rim.ippp.services.jdbc.DbConnectionPoolFactory;
import net.rim.ippp.impl.core.service.broker.admin.AdminServiceFactory;
import net.rim.ippp.impl.core.service.broker.logging.LogServiceFactory;
import net.rim.ippp.monitor.StatisticsFactory;
import net.rim.ippp.services.ServiceBrokerBase;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.impl.core.service.state.request.StateRequestService;
import net.rim.ippp.translation.ServiceGraphRegistry;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.authorization.AuthorizationServiceFactory;

/**
 * This class extends the ServiceBrokerBase class, adding functionality to configure the IP Proxy
 * services.
 */

public class IPProxyServiceBrokerImpl extends ServiceBrokerBase {
    /**
     * Operating modes of the broker. They decide which services are published.
     */

    /**
     * Not handled separately; behaves like the default mode.
     */
    public static final int modeZero = 0;

    /**
     * Publishes the log, JDBC, monitor and admin services.
     */
    public static final int modeOne = 1;

    /**
     * Default mode; publishes the full set of shared services.
     */
    public static final int modeTwo = 2;

    /**
     * Publishes the service book service once the full set of services has been published.
     */
    public static final int modeThree = 3;

    /**
     * Records which set of services has been published so far.
     */
    public static int initState = 0;

    /**
     * Any value other than modeOne and modeThree, including modeZero, selects the default switch
     * branch.
     */
    public static int brokerMode = modeTwo;

    /**
     * Created lazily by getInstance through the factory; init works on this field rather than on
     * this.
     */
    public static IPProxyServiceBrokerImpl instance = null;

    /**
     * May be assigned before the first getInstance call to supply the broker. Its result is cast
     * to IPProxyServiceBrokerImpl, so a factory returning any other type fails with
     * ClassCastException.
     */
    public static IPProxyServiceBrokerFactory factory = null;

    public synchronized static ServiceBroker getInstance() {
        return getInstance(modeTwo);
    }

    /**
     * Every call, not only the first, stores the mode and reruns init, so later calls move the
     * broker to the next stage. For example, getInstance(1) followed by getInstance() publishes
     * the mode-one services and then the remaining default ones.
     */
    public synchronized static ServiceBroker getInstance(int m) {
        if (instance == null) {
            if (factory == null)
                factory = new  IPProxyServiceBrokerFactory();
            instance =  (IPProxyServiceBrokerImpl) factory.createServiceBroker();
        }

        IPProxyServiceBrokerImpl.brokerMode = m;
        instance.init();

        return instance;
    }

    /**
     * Initializes the services in this broker based on the broker mode. See the description of the
     * modes above.
     */
    @Override
    public void init() {
        // Delegates to the static instance, which getInstance assigns before it calls init.
        instance.initializeServiceRecords();
    }

    /**
     * Initializes the services according to the mode of the broker.
     */
    @Override
    public void initializeServiceRecords() {
        // Uses the global IPProxyServiceApplication properties object, falling back to
        // RimPublicProperties when it has not been created yet. This properties object is used
        // for the creation of each config in this broker.
        Properties properties = null;
        try {
            properties = IPProxyServiceApplication.properties;
            if (properties == null) {
                properties = RimPublicProperties.getInstance();
            }
        } 
        catch (Throwable e)
        {
            // If reading the properties throws anything, nothing is published and initState is
            // left unchanged.
            return ;
        }

        
        // Publish failures are collected here instead of thrown, so the remaining services are
        // still attempted. They are logged at level 4 after the pass.
        ArrayList<Throwable> exceptionStack = new ArrayList<Throwable>();
        ServiceGraphRegistry serviceGraph = IPProxyServiceApplication.getSgc();
        Vector<String> sharedConfigs = new Vector<String>();           
        if (serviceGraph == null)
        {
            sharedConfigs.addElement("AUTHORIZATION");
            sharedConfigs.addElement("Admin");
            sharedConfigs.addElement("JDBC");
            sharedConfigs.addElement("LOG");
            sharedConfigs.addElement("Monitor");
        }
        else {
            // When the graph is IMServiceGraphConfiguration, this list holds JDBC and
            // AUTHORIZATION only when db is enabled, followed by Admin and LOG. It never includes
            // Monitor, PUSH, StateRequest or SERVICE_BOOK.
            sharedConfigs = serviceGraph.getSharedServices();
        }
        switch (brokerMode) {
        case modeOne:
            // States 1 to 3 mean this stage or a later one has already run. Only state 0, or any
            // other value, performs the publications below.
            switch (initState) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                // The containsService guards skip names already published, so rerunning a stage
                // after a partial one does not publish the same name twice.
                if (sharedConfigs.contains("LOG") && 
                    !containsService("LOG")) {
                    try {
                        publishService("LOG", new ServiceDescriptor(),
                            new LogServiceFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                if (Features.hasFeature("db")) {
                    if (sharedConfigs.contains("JDBC") && 
                        !containsService("JDBC")) {
                        try {
                            publishService("JDBC", new ServiceDescriptor(),
                                new DbConnectionPoolFactory(properties));
                        } catch (ServiceException e) {
                            exceptionStack.add(e);
                        }
                    }
                } else {
                    // Without db, ACL.Mask is rewritten with bits 0x2, 0x10 and 0x20 cleared; for
                    // example, 63 becomes 13. This changes the shared properties object, so later
                    // readers see the cleared value. A missing value reads as 0, and a value
                    // Long.parseLong cannot read throws NumberFormatException out of this method.
                    properties.setProperty("ACL.Mask", Long.toString(Long.parseLong(properties.getProperty("ACL.Mask",
                        "0"))
                        & ~2L & ~0x20L & ~0x10L));
                }

                if (sharedConfigs.contains("Monitor") && 
                    !containsService("Monitor")) {
                    try {
                        publishService("Monitor", new ServiceDescriptor(),
                            new StatisticsFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                if (sharedConfigs.contains("Admin") && 
                    !containsService("Admin")) {
                    try {
                        publishService("Admin", new ServiceDescriptor(),
                            new AdminServiceFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }
                // Set even when some publications failed; those failures are only logged.
                initState = 1;
                break;
            }
            // Entries are removed from the front, so messages appear in publication order.
            while (!exceptionStack.isEmpty()) {
                MessageLogger.log(4,
                    MessageLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION") + ": " +
                    ((Throwable) exceptionStack.remove(0)).toString());
            }
            break;
        case modeThree:
            // The service book is published only once the default stage has completed; in any
            // other state this mode does nothing.
            switch (initState) {
            case 2:
                if (sharedConfigs.contains("SERVICE_BOOK")) {
                    try {
                        publishService("SERVICE_BOOK", new ServiceBookDescriptor(),
                            new ServiceFactory());
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }
                initState = 3;
                return;
            default:
                // Both inner branches return, which keeps control from falling into the outer
                // default case below, since this case has no break of its own.
                return;
            }
        default:
            // State 1, left by mode one, still runs this stage; states 2 and 3 skip it.
            switch (initState) {
            case 2:
            case 3:
                break;
            default:

                if (sharedConfigs.contains("LOG") && 
                    !containsService("LOG")) {
                    try {
                        publishService("LOG", new ServiceDescriptor(),
                            new LogServiceFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                if (sharedConfigs.contains("Admin") && 
                    !containsService("Admin")) {
                    try {
                        publishService("Admin", new ServiceDescriptor(),
                            new AdminServiceFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                if (sharedConfigs.contains("Monitor") && 
                    !containsService("Monitor")) {
                    try {
                        publishService("Monitor", new ServiceDescriptor(),
                            new StatisticsFactory(properties));
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                if (Features.hasFeature("db")) {
                    if (sharedConfigs.contains("JDBC") && 
                        !containsService("JDBC")) {
                        try {
                            publishService("JDBC", new ServiceDescriptor(),
                                new DbConnectionPoolFactory(properties));
                        } catch (ServiceException e) {
                            exceptionStack.add(e);
                        }
                    }
                } else {
                    // The same ACL.Mask rewrite as in mode one, applied when db is off.
                    properties.setProperty("ACL.Mask", Long.toString(Long.parseLong(properties.getProperty("ACL.Mask",
                        "0"))
                        & ~2L & ~0x20L & ~0x10L));
                }

                if (sharedConfigs.contains("AUTHORIZATION") && 
                    !containsService("AUTHORIZATION")) {
                    try {
                        publishService("AUTHORIZATION", new ServiceDescriptor(),
                            new AuthorizationServiceFactory());
                    } catch (ServiceException e) {
                        exceptionStack.add(e);
                    }
                }

                try {
                    // PUSH and StateRequest share one try block, so a ServiceException from PUSH
                    // also skips StateRequest.
                    if (sharedConfigs.contains("PUSH")) {
                        publishService("PUSH", new ServiceDescriptor(),
                            new PushServiceFactory());
                    }
                    if (sharedConfigs.contains("StateRequest")) {
                        publishService("StateRequest", new ServiceDescriptor(),
                            new StateRequestService());
                    }
                } catch (ServiceException e) {
                    exceptionStack.add(e);
                }
                
                // State 2 is what mode three waits for before it publishes the service book.
                initState = 2;
                break;
            }
            while (!exceptionStack.isEmpty()) {
                MessageLogger.log(4,
                    MessageLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION") + ": " +
                    ((Throwable) exceptionStack.remove(0)).toString());
            }
            break;
        }

    }

    /**
     * Removes all services and resets the initialization state.
     */
    @Override
    public void removeAllServices() {
        super.removeAllServices();
        // With state 0, the next init in mode one or the default mode runs its whole stage again.
        initState = 0;
    }

}
