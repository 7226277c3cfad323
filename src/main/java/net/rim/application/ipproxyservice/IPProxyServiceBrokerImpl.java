/*
 * Singleton broker that publishes shared services in stages. Each stage is chosen by the mode
 * passed to getInstance, and a static state field records how far publishing has got. Mode 1
 * publishes the basic services and moves STOPPED to BASIC_SERVICES. Mode 2, the default, publishes
 * the full set unless that was already done and ends in SERVICES_PUBLISHED. Mode 3 adds the
 * service book only once SERVICES_PUBLISHED has been reached. Only services named by the active
 * service definition are published. Publishing errors are collected and logged at debug level,
 * never thrown, and removeAllServices resets the state so publishing can run again.
 */
package net.rim.application.ipproxyservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.rim.application.ipproxyservice.logging.ProxyServiceLogger;
import net.rim.application.logging.ApplicationLogger;
import net.rim.protocol.file.FileServiceFactory;
import net.rim.service.ServiceDefinition;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.DirectObjectPolicy;
import net.rim.shared.core.SingleObjectPolicy;
import net.rim.shared.service.jdbc.JdbcSessionFactory;
import net.rim.shared.service.authorization.AuthorizationServiceFactory;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.AbstractServiceManager;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.log.LogServiceFactory;
import net.rim.shared.service.monitor.MonitorFactory;
import net.rim.web.server.service.push.PushServiceFactory;
import net.rim.web.server.service.sbp.SBPServiceFactory;
import net.rim.shared.service.log.LogService;

public class IPProxyServiceBrokerImpl
    extends AbstractServiceManager {
  /**
   * Represents no services available.
   */
  protected final static int STATE_STOPPED = 0;
  /**
   * Represents that basic services are available.
   */
  protected final static int STATE_BASIC_SERVICES = 1;
  /**
   * Represents that the full set of shared services is published.
   */
  protected final static int STATE_SERVICES_PUBLISHED = 2;
  /**
   * Represents that the service book service is published.
   */
  protected final static int STATE_RECORDS_INITIALIZED = 3;
  /**
   * Current state of the broker.
   */
  protected static int state = STATE_STOPPED;
  /**
   * Current initialization mode
   */
  protected static int mode = 2;

  /**
   * The singleton ServiceBrokerImpl instance.
   */
  protected static IPProxyServiceBrokerImpl instance = null;

  /**
   * The singleton ServiceBrokerFactory instance.
   */
  protected static IPProxyServiceBrokerFactory factory = null;

  /**
   * Constructs a new IPProxyServiceBrokerImpl object.
   * @see #getInstance()
   */

  protected IPProxyServiceBrokerImpl() {
    super();
  }

  /**
   * Returns an IPProxyServiceBrokerImpl instance capable of initializing all
   * services and accessing all features of this class.
   * <P>
   * WARNING:
   * <LI>There should only be one broker object for each JVM.
   */
  public static ServiceBroker getInstance() {
    return getInstance(2);
  }

  /**
   * Retrieves an IPProxyServiceBrokerImpl instance capable of initializing all
   * services.
   * @param mode The initialization mode
   */
  public synchronized static ServiceBroker getInstance(final int mode) {
    if (instance == null) {
      if (factory == null) {
        factory = new IPProxyServiceBrokerFactory();
      }

      instance = (IPProxyServiceBrokerImpl) factory.createServiceBroker();
    }

    // The parameter shadows the static field, so the class name is needed to store it.
    IPProxyServiceBrokerImpl.mode = mode;
    instance.init();

    return instance;
  }

  /**
   * Initializes all service factories and records.
   */
  protected void init() {
    // Works on the static singleton rather than on this object.
    instance.initializeServiceRecords();
  }

  /**
   * Initializes all service records.
   */
  protected void initializeServiceRecords() {
    Properties properties = null;
    // If the properties cannot be obtained, the method returns with no service published and the
    // state unchanged.
    try {
      properties = IPProxyServiceApplication.publicProperties;
      if (properties == null) {
        properties = RimPublicProperties.getInstance();
      }
    }
    catch (Throwable t) {
      return;
    }

    ArrayList exceptions = new ArrayList();
    ServiceDefinition sgc = IPProxyServiceApplication.getSgc();
    String serviceName;
    List sharedServices = new ArrayList();
    // Without a service definition a fixed default list is used; it has no PUSH, File,
    // Notification or SERVICE_BOOK entries.
    if (sgc == null) {
      // just a test case
      sharedServices.add("AUTHORIZATION");
      sharedServices.add("Admin");
      sharedServices.add("JDBC");
      sharedServices.add("LOG");
      sharedServices.add("Monitor");
    }
    else {
      sharedServices = sgc.getSharedServices();
    }
    switch (mode) {
      case 1:
        // The basic stage runs only from STOPPED; any later state means these services are already
        // in place.
        switch (state) {
          case STATE_RECORDS_INITIALIZED:
          case STATE_BASIC_SERVICES:
          case STATE_SERVICES_PUBLISHED:
            break;
          default:
            // LOG
            serviceName = "LOG";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new LogServiceFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }

            if (Features.hasFeature("db")) {
              // JDBC
              serviceName = "JDBC";
              if (sharedServices.contains(serviceName) &&
                  ! (containsService(serviceName))) {
                try {
                  publishService(serviceName, new SingleObjectPolicy(),
                                 new JdbcSessionFactory(properties));
                }
                catch (ServiceException2 ex) {
                  exceptions.add(ex);
                }
              }
            }
            else {
              // Without the "db" feature, bits 0x2, 0x10 and 0x20 are cleared in ACL.Mask and the
              // result is written back. For example, 63 becomes 13. A missing mask is treated as
              // 0.
              long l = Long.parseLong(properties.getProperty("ACL.Mask",
                  "0"));
              properties.setProperty("ACL.Mask", Long.toString( (l &
                  ~2L) & ~0x20L & ~0x10L));
            }
            // MONITOR
            serviceName = "Monitor";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new MonitorFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            // Admin
            serviceName = "Admin";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new net.rim.shared.service.admin.
                               ManagedObjectFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            state = STATE_BASIC_SERVICES;
            break;
        }
        break;
      case 3:
        switch (state) {
          // The service book is published only after the full set; its only guard against a second
          // publish is the state change to RECORDS_INITIALIZED.
          case STATE_SERVICES_PUBLISHED:
            serviceName = "SERVICE_BOOK";
            if (sharedServices.contains(serviceName)) {
              try {
                publishService(serviceName, new DirectObjectPolicy(), new SBPServiceFactory());
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            state = STATE_RECORDS_INITIALIZED;
            break;

          case STATE_BASIC_SERVICES:
          case STATE_RECORDS_INITIALIZED:
          case STATE_STOPPED:
          default:
            break;
        }
        break;
      case 2:
      default:
        // The full stage runs from STOPPED or BASIC_SERVICES. After a mode 1 pass, services
        // already published are skipped by their containsService checks.
        switch (state) {
          case STATE_RECORDS_INITIALIZED:
          case STATE_SERVICES_PUBLISHED:
            break;
          default:
            // LOG
            serviceName = "LOG";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new LogServiceFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            // Admin
            serviceName = "Admin";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new net.rim.shared.service.admin.
                               ManagedObjectFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            // MONITOR
            serviceName = "Monitor";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new MonitorFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            if (Features.hasFeature("db")) {
              // JDBC
              serviceName = "JDBC";
              if (sharedServices.contains(serviceName) &&
                  ! (containsService(serviceName))) {
                try {
                  publishService(serviceName, new SingleObjectPolicy(),
                                 new JdbcSessionFactory(properties));
                }
                catch (ServiceException2 ex) {
                  exceptions.add(ex);
                }
              }
            }
            else {
              long l = Long.parseLong(properties.getProperty("ACL.Mask",
                  "0"));
              properties.setProperty("ACL.Mask", Long.toString( (l &
                  ~2L) & ~0x20L & ~0x10L));
            }
            // Authorization
            serviceName = "AUTHORIZATION";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new AuthorizationServiceFactory());
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            // PUSH, DATAPUSH and StateRequest share one try block, so the first failure skips the
            // rest of the block.
            try {
              // Push
              if (sharedServices.contains("PUSH")) {
                publishService("PUSH",
                               new SingleObjectPolicy(),
                               new PushServiceFactory());
              }
              // DataPush
              if (sharedServices.contains("DATAPUSH")) {
                publishService("DATAPUSH",
                               new SingleObjectPolicy(),
                               new net.rim.server.service.push.model.
                               PushServiceFactory());
              }
              // StateRequest
              if (sharedServices.contains("StateRequest")) {
                publishService("StateRequest", new SingleObjectPolicy(),
                               new net.rim.shared.device.staterequest.
                               StateRequestFactory());
              }
            }
            catch (ServiceException2 ex) {
              exceptions.add(ex);
            }
            // File
            serviceName = "File";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new FileServiceFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }
            // Notification
            serviceName = "Notification";
            if (sharedServices.contains(serviceName) &&
                ! (containsService(serviceName))) {
              try {
                publishService(serviceName, new SingleObjectPolicy(),
                               new net.rim.web.server.service.notification.
                               NotificationServiceFactory(properties));
              }
              catch (ServiceException2 ex) {
                exceptions.add(ex);
              }
            }

            // Only with the "bbm" feature and outside simulator mode. The factory class is loaded
            // by name and cast to ManagedObjectFactory. Any failure, such as a missing class, is
            // recorded and not thrown.
            if (Features.hasFeature("bbm") && ! (MDSMode.isSIMULATOR())) {
              if ( (! containsService(coreServiceName))) {
                // MinaServiceFactory
                try {
                  Class minaServiceFactoryClass = Class.forName(
                      "net.rim.protocol.bbm.service.a.c");
                  publishService(coreServiceName, new SingleObjectPolicy(),
                                 (ManagedObjectFactory)
                                 minaServiceFactoryClass.newInstance());
                }
                catch (Throwable t) {
                  exceptions.add(new ServiceException2(
                      "MinaServiceFactory NOT created", t));
                }
              }
              // StateRequestServiceFactory 
              if ( !(containsService("StateRequest"))) {
                try {
                  publishService("StateRequest", new SingleObjectPolicy(),
                                 new net.rim.shared.device.staterequest.
                                 StateRequestFactory());
                }
                catch (Throwable t) {
                  exceptions.add(new ServiceException2(
                      "StateRequestServiceFactory NOT created", t));
                }
              }
            }
            // The state advances even when some publishes failed; those failures are reported only
            // through the log loop below.
            state = STATE_SERVICES_PUBLISHED;
            break;
        }
        break;
    }
    // Burp the exceptions
    while (! (exceptions.isEmpty())) {
      ProxyServiceLogger.log(LogService.LEVEL_DEBUG,
      		ApplicationLogger.getResource("IPPROXYSERVICEBROKER_INIT_EXCEPTION")
           + ": " +
           ((Throwable) exceptions.remove(0)).toString());
    }
  }


  /**
   * Removes all services from the service catalog and resets the broker
   * to an uninitialized state so that re-initialization can occur.
   */
  public void removeAllServices() {
    super.removeAllServices();
    // Resetting to STOPPED lets the next getInstance call run the basic or full stage again.
    state = STATE_STOPPED;
  }
}
