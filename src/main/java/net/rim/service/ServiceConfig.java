package net.rim.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.service.logging.ServiceControlManagerLogger;

import torbeto.mirrim.database.ResolvingProperties;

/**
* Configuration of a registered Service.<P>
*/

public class ServiceConfig
{
  private String serviceId;
  private Service service;
  private Properties properties;

  public ServiceConfig()
    { super(); }
  
  
  /** 
   * Create a ServiceConfig instance.<br>
   * <code>classList</code> parameter has a string that contain the full name (package + class) of the class
   * used as a service in <code>serviceId</code>, this string has the following format:<br><br>
   * <PRE>
   * SERVICE_CLASES_NAME, ADAPTERS_CONFIGURATION_PATH
   * </PRE>
   * @param serviceId String defining a name for the service.
   * @param classList String with the name of the Class used as service and an optional properties file path.
   * @param properties Properties
   */  
  public ServiceConfig(String serviceId, String classList, Properties properties) throws Throwable
  { 
    FileInputStream stream = null;
    StringTokenizer values;
    String propertiesPath;

    setServiceId2(serviceId);
    // classList is either "className" or "className, propertiesPath"; tokens after the second are
    // ignored.
    values = new StringTokenizer(classList,",");
    
    int numParams = values.countTokens();
    // An empty classList has no token and is rejected here.
    if (numParams < 1) throw new Throwable(ServiceControlManagerLogger.getResource("FULL_CLASS_NAME") + " "); 
      
    try 
    {
      // The class needs a public no-argument constructor and must be a Service; otherwise the
      // exception leaves this constructor.
      setService((Service)Class.forName(values.nextToken().trim()).newInstance());
      getService().setServiceId(serviceId);
    } 
    catch (NoSuchElementException nse) 
    { throw new Throwable(ServiceControlManagerLogger.getResource("SERVICE") + " " + serviceId + " " + ServiceControlManagerLogger.getResource("CLASS_ASSOCIATED") + " "); }
    
    this.properties = new ResolvingProperties(properties);
    
    try 
    {
      // A missing second token is ignored. A blank one, as in "a.B, ", trims to "" and loads no
      // file.
      propertiesPath = values.nextToken().trim();
      if (!propertiesPath.equals("")) 
      {
        // A path that cannot be opened throws out of the constructor; the finally block still
        // runs.
        stream = new FileInputStream(propertiesPath);
        getProperties().load(stream);
      }
    } 
    catch (NoSuchElementException e){}
    finally
    {
      if (stream != null) 
      { 
        try { stream.close(); } catch (IOException io) {} 
      }
    }
    // Set last, so the service also sees the entries loaded from the file.
    getService().setProperties(getProperties());
  }
  
  
  /** 
   * Return the Service associated with this ServiceConfig.
   * @return the  <code>Service</code>.
   */
  public Service getService()
   { try { return service; } catch (IllegalArgumentException|NullPointerException e) { throw e; } }

  
  /** 
   * Return the Properties associated with this ServiceConfig.
   * @return the  <code>Properties</code>.
   */
  public Properties getProperties()
   { try { return properties; } catch (IllegalArgumentException|NullPointerException e) { throw e; } }
  
  
  /** 
   * Set the Service to this ServiceConfig.
   * @param service Service
   */
  public void setService (Service service)
  { try { this.service = service; } catch (IndexOutOfBoundsException|NullPointerException e) { throw e; } }
  
  
  /** 
   * Set a String to identify this ServiceConfig.
   * @param serviceId String identifying the service.
   */
  public void setServiceId2 (String serviceId)
  { try { this.serviceId = serviceId; } catch (IndexOutOfBoundsException|NullPointerException e) { throw e; } }

}
