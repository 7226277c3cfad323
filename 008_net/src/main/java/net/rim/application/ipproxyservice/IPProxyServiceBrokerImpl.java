package net.rim.application.ipproxyservice;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.framework.runtime.protocol.gateway.handlers.push.PushServiceFactory;
import net.rim.ippp.framework.runtime.protocol.gateway.handlers.servicebook.ServiceBookFactory;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.ServiceRegistry;
import net.rim.ippp.framework.runtime.service.broker.admin.AdminServiceFactory;
import net.rim.ippp.framework.runtime.service.broker.jdbc.ServiceConnectionProvider;
import net.rim.ippp.logging2.PropertiesLogFactory;
import net.rim.ippp.monitor.ConnectionFactory;
import net.rim.ippp.pool.FactoryManagementPolicy;
import net.rim.ippp.pool.SingletonManagementPolicy;
import net.rim.ippp.logging.AppLogger;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.authorization.AuthorizationServiceFactory;

/*
 * Implements
 * {@link net.rim.shared.service.ServiceBroker}.
 * Singleton design pattern. {@link #getInstance() }
 */
public class IPProxyServiceBrokerImpl extends ServiceRegistry {

    /** indicates that nothing has been published yet */
    public static final int kindNone = 0;
    /** indicates that this broker publishes the core services */
    public static final int kindCore = 1;
    /** indicates that this broker publishes all services */
    public static final int kindFull = 2;
    /** indicates that this broker is for service book */
    public static final int kindServiceBook = 3;

    
    /**
     * Kind of the last completed publish run, one of the kind constants. It is 0 until a run
     * completes and again after removeAllServices. Each run checks it so a repeated call publishes
     * nothing twice.
     */
    public static int initState = 0;
// by default, the service broker will initialize all available servcies
    public static int brokerKind = kindFull;

    /**
     * Created on the first getInstance(int) call and reused after that.
     */
    public static IPProxyServiceBrokerImpl instance = null;
    /**
     * Built on the first getInstance call only if still null, so a factory assigned beforehand is
     * used instead.
     */
    public static IPProxyServiceBrokerFactory factory = null;

    /**
     * Returns the singleton instance of this class. This method is synchronized.
     * @return  the singleton instance of this class
     */
    public synchronized static ServiceBroker getInstance()
    {
        // Requests a full publish. On a broker that already completed a run, initState decides
        // whether anything more is published.
        return getInstance(kindFull);
    }

    /**
     * Returns the singleton instance of this class. This method is synchronized.
     * @return  the singleton instance of this class
     */
    public synchronized static ServiceBroker getInstance(int kind)
    {
        // Only the first call creates the broker. Later calls reuse it but still set brokerKind
        // and rerun init, so a later call with another kind can add to what was published.
        if (instance == null) {
        	if(factory == null) {       		
                factory = new IPProxyServiceBrokerFactory();
        	}
            instance = (IPProxyServiceBrokerImpl) factory.createServiceBroker();
        }
        brokerKind = kind;
        instance.init();
        return instance;
    }
	
	/**
     * Load as necessary.
     */
    @Override
    public void init()
    {
        // Acts on the static singleton rather than on this object.
        instance.initializeServiceRecords();
    }

    /**
     * Initializes all ServiceRecords.
     */
    @Override
    public void initializeServiceRecords()
    {
        //Ensure the properties have been loaded so we can access them
        Properties properties = null;
        // If the public properties cannot be obtained, this returns before initState changes, so a
        // later call retries the whole run.
        try {
            properties = IPProxyServiceApplication.rimPublicProperties;
            if (properties == null) {
                properties = RimPublicProperties.getInstance();
            }
        } catch (Throwable t) {
            return;
        }
        
        ArrayList pushServiceExceptionsList = new ArrayList();
        ServiceGraph sgc = IPProxyServiceApplication.getSgc();

        Vector serviceNames = new Vector();
        // Without a service graph the list is fixed and lacks PUSH and SERVICE_BOOK, so those two
        // are never published in that case.
        if(sgc == null){ // Hard code service names
        serviceNames.addElement("AUTHORIZATION");
        serviceNames.addElement("Admin");
        serviceNames.addElement("JDBC");
        serviceNames.addElement("LOG");
        serviceNames.addElement("Monitor");
        }
        else{
        	serviceNames = sgc.getSharedServices();        	
        }
		
		// Kinds other than kindServiceBook and kindCore, including kindNone, fall through to the
		// full publish below.
		switch (brokerKind) {
		case kindServiceBook:
			// The service book is only added on top of a completed full run. In any other state
			// this is a no-op that leaves initState unchanged.
			switch (initState) {
			case kindFull:
				if (serviceNames.contains("SERVICE_BOOK")) {
					// Publish the ServiceBookFactory.
					try {
						publishService("SERVICE_BOOK",
								new FactoryManagementPolicy(),
								new ServiceBookFactory());
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
					
				}
				// Set even when SERVICE_BOOK is not in the list. After this, both the core and
				// full runs skip.
				initState = kindServiceBook;
				while(!pushServiceExceptionsList.isEmpty())
				{
					AppLogger.logMessage(4,
							AppLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION") +
							": " +
							((Throwable) pushServiceExceptionsList.remove(0)).toString());
				}
				return;
			default:
				return;
			}
		case kindCore:
			// The core run publishes only when no earlier run completed. The containsService
			// checks still keep a service from being published twice.
			switch (initState) {
			case kindCore:
			case kindFull:
			case kindServiceBook:
				break;
			default:
	 			if (serviceNames.contains("LOG") &&
	                    !containsService("LOG")) {
					// Publish the LogServiceFactory.
					try {
						publishService("LOG",
								new SingletonManagementPolicy(),
		                        new PropertiesLogFactory(properties) );                               
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}

	 			// Setup the connection factory.
				if (Features.hasFeature("db")) {
					if (serviceNames.contains("JDBC")
							&& !containsService("JDBC")) {
						try {
							publishService(
									"JDBC",
									new SingletonManagementPolicy(),
									new ServiceConnectionProvider(properties));
							
						} catch (PushServiceException pse) {
							// It is not published, insert it in a list and log later.
							pushServiceExceptionsList.add(pse);
						}
					}
				} else {
					// Without the db feature, clear these ACL.Mask bits.
					long mask =
							Long.parseLong(properties.getProperty("ACL.Mask", "0"));

					// Clears bits 0x2, 0x20 and 0x10; for example a mask of 63 becomes 13. A
					// non-numeric ACL.Mask throws NumberFormatException out of this method.
					mask &= ~2L;
					mask &= ~0x20L;
					mask &= ~0x10L;
					properties.setProperty("ACL.Mask", Long.toString(mask));
				}

				if (serviceNames.contains("Monitor")
						&& !containsService("Monitor")) {
					// Publish the MonitorServiceFactory.
					try {
						publishService("Monitor",
								new SingletonManagementPolicy(),
								new ConnectionFactory(properties));
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}
	 			
				//Start initialize admin service
				if (serviceNames.contains("Admin")
						&& !containsService("Admin")) {
					// Publish the AdminServiceFactory.
					try {
						publishService("Admin",
								new SingletonManagementPolicy(),
								new AdminServiceFactory(properties));
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}
	            //End initialize admin service
                initState = kindCore;
                break;
            }
            // Failures are logged in the order they occurred, after every publish was tried, so
            // one failure does not stop the others.
            while(!pushServiceExceptionsList.isEmpty())
            {
                AppLogger.logMessage(4,
                                     AppLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION") +
                                     ": " +
                                     ((Throwable) pushServiceExceptionsList.remove(0)).toString());
                        
            }
			break;
		default :
			// After a core run this still proceeds and adds the remaining services. The
			// containsService guards skip LOG, Admin, Monitor and JDBC if already published.
			switch (initState) {
			case kindServiceBook:
			case kindFull:
				break;
			default:
	 			if (serviceNames.contains("LOG") &&
	                    !containsService("LOG")) {
					// Publish the LogServiceFactory.
					try {
						publishService("LOG",
								new SingletonManagementPolicy(),
		                        new PropertiesLogFactory(properties) );                               
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}

				//Start initialize admin service
				if (serviceNames.contains("Admin")
						&& !containsService("Admin")) {
					// Publish the AdminServiceFactory.
					try {
						publishService("Admin",
								new SingletonManagementPolicy(),
								new AdminServiceFactory(properties));
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}
				//End initialize admin service

				if (serviceNames.contains("Monitor")
						&& !containsService("Monitor")) {
					// Publish the MonitorServiceFactory.
					try {
						publishService("Monitor",
								new SingletonManagementPolicy(),
								new ConnectionFactory(properties));
					} catch (PushServiceException pse) {
						// It is not published, insert it in a list and log later.
						pushServiceExceptionsList.add(pse);
					}
				}
	 			
	 			// Setup the connection factory.
				if (Features.hasFeature("db")) {
					if (serviceNames.contains("JDBC")
							&& !containsService("JDBC")) {
						try {
							publishService(
									"JDBC",
									new SingletonManagementPolicy(),
									new ServiceConnectionProvider(properties));
						} catch (PushServiceException pse) {
							// It is not published, insert it in a list and log later.
							pushServiceExceptionsList.add(pse);
						}
					}
				} else {
					// Without the db feature, clear these ACL.Mask bits.
					long mask =
							Long.parseLong(properties.getProperty("ACL.Mask", "0"));

					// Same bit clearing as the core run; 63 becomes 13.
					mask &= ~2L;
					mask &= ~0x20L;
					mask &= ~0x10L;
					properties.setProperty("ACL.Mask", Long.toString(mask));
				}

	 			if (serviceNames.contains("AUTHORIZATION")
							&& !containsService("AUTHORIZATION")) {
						// Publish the AuthorizationServiceFactory.
						try {
							publishService(
									"AUTHORIZATION",
									new SingletonManagementPolicy(),
									new AuthorizationServiceFactory());
						} catch (PushServiceException pse) {
							// It is not published, insert it in a list and log later.
							pushServiceExceptionsList.add(pse);
						}
					}
	 			try {
					// PUSH has no containsService guard. It is only reached while initState is
					// neither kindFull nor kindServiceBook, and the core run never publishes PUSH.
					if (serviceNames.contains("PUSH")) {
						// Publish the PushServiceFactory.
						publishService("PUSH",
								new SingletonManagementPolicy(),
								new PushServiceFactory());
					}
				} catch (PushServiceException pse) {
					// It is not published, insert it in a list and log later.
					pushServiceExceptionsList.add(pse);
				}
                // Set even if some publishes failed, so failed services are not retried until
                // removeAllServices resets the state.
                initState = kindFull;
                break;
			} // end switch (initState)
			
            while(!pushServiceExceptionsList.isEmpty())
            {
                AppLogger.logMessage(4,
                                     AppLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION") +
                                     ": " +
                                     ((Throwable) pushServiceExceptionsList.remove(0)).toString());
                        
            }		
			
			break;
		} // end switch (brokerKind)
    }

    /**
     * Removes all {@link net.rim.shared.service.Service}s (and their corresponding
     * {@link net.rim.shared.service.ServiceRecord}s) that have been identified with
     * the specified service broker.
     */
    @Override
    public void removeAllServices()
    {
        super.removeAllServices();
        // Back to kindNone so the next getInstance call publishes again.
        initState = 0;
    }
}
