package net.rim.service;

import java.io.FileInputStream;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import common.support.util.ExtendedProperties;
import common.support.util.ErrorMessages;

/**
 * Represents the configuration of a service to be loaded: its id, the
 * <code>Service</code> instance and the properties associated with it.
 */
public class ServiceConfig {
	
  /** Defines the <code>Service</code> instance that represents the code of the module. */
  private Service service;

  /** Defines the id of the module so that the module can be referred to */
  private String serviceId;

  /** Defines the <code>Properties</code> object that is to be associated with the module */
  private Properties properties;

  /** Creates an empty ServiceConfig object. */
  public ServiceConfig() {
  	
  }

  /**
   * Creates a new ServiceConfig object with the given configuration
   * information.
   *
   * @param  serviceId      The unique id of the service.
   * @param  classNames     Comma separated values: the first is the full class name of the service,
   *                 the optional second is the name of the properties file of the service.
   * @param properties The default properties of the module.
   * @throws  Throwable If the class name is missing or the service class can not be instantiated.
   */
  public ServiceConfig(final String serviceId, final String classNames, final Properties properties) throws Throwable {
    // The id is stored before parsing, so it is already set if a later step throws.
    setServiceId2(serviceId);
    // Null classNames makes StringTokenizer throw NullPointerException. "" and ",," both give zero
    // tokens and fail the check below.
    StringTokenizer strTok = new StringTokenizer(classNames, ",");
    if (strTok.countTokens() < 1) {
      throw new Throwable(ErrorMessages.getMessage("FULL_CLASS_NAME") + " ");
    }

    try {
      // The first token, trimmed, is the class name. ClassNotFoundException, instantiation errors
      // and a ClassCastException for a non-Service class all propagate unchanged.
      setService( (Service) Class.forName(strTok.nextToken().trim()).newInstance());
      getService().setServiceId(serviceId);
    }
    catch (NoSuchElementException e) {
      throw new Throwable("Service " + serviceId + " " + ErrorMessages.getMessage("CLASS_ASSOCIATED") + " ");
    }

    // Created before the file is read, so values loaded from the file are added to this object
    // over the given defaults.
    this.properties = new ExtendedProperties(properties);
    try {
      // The optional second token names a properties file. "x.Svc, svc.properties" loads
      // "svc.properties", while a blank second token trims to "" and is skipped. Tokens after the
      // second are ignored, and read errors from the file propagate.
      String propFileName = strTok.nextToken().trim();
      if(!propFileName.equals("")) {
        getProperties().load(new FileInputStream(propFileName));
      }
    }
    catch (NoSuchElementException e) {
      // No properties file given.
    }

    // Done after loading so the service receives the file's values too.
    getService().setProperties(getProperties());

  }

  /**
   * Returns the service property. For more information see the
   * {@link  #setService(Service)}  method.
   *
   * @return  The service.
   *
   * @see  #setService(Service)
   */
  public Service getService() {
    try {
      // Set in the constructor once the class has been instantiated; null for the empty
      // constructor.
      return service;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * Returns the properties associated with the service.
   *
   * @return  The properties.
   */
  public Properties getProperties() {
    try {
      // Null for the empty constructor.
      return properties;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * Sets the service instance to the ServiceConfig instance. For more
   * information see the {@link  #getService()} method.
   *
   * @param  service The module service code to be registered.
   *
   * @see  #getService()
   */
  public void setService(Service service) {
    try {
      // Plain field store.
      this.service = service;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Sets the serviceId.
   *
   * @param  serviceId The serviceId to be set.
   */
  public void setServiceId2(String serviceId) {
    try {
      // Plain field store; the constructor calls it first.
      this.serviceId = serviceId;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }
}
