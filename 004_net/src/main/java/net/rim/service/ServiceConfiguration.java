/*
 * Builds a Service from a comma-separated definition: the first token names a class that is
 * instantiated by reflection and given the service id, and an optional second token is a
 * properties file path. The properties are created over the supplied defaults, loaded from that
 * file when one is named, and handed to the new service, so the service holds the same Properties
 * object this configuration returns.
 */
package net.rim.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.service.logging.ResourceMessages;

import torbeto.mirrim.gateway.ChainedProperties;

public class ServiceConfiguration
{
  private Service service;
  private Properties properties;
  private String serviceId;

  public ServiceConfiguration()
  {
  }

  public ServiceConfiguration(String serviceId, String serviceDefinition, Properties defaults)
    throws Throwable
  {
    setServiceId(serviceId);
    // definition: service class name, optionally followed by a properties file path
    StringTokenizer tokenizer = new StringTokenizer(serviceDefinition, ",");
    String str;
    // Empty or comma-only definitions name no class.
    if (tokenizer.countTokens() < 1)
    {
      str = ResourceMessages.getMessage("FULL_CLASS_NAME");
      throw new Throwable(str + " ");
    }
    try
    {
      str = tokenizer.nextToken().trim();
      // The class needs a public no-argument constructor; lookup and instantiation failures
      // propagate out of this constructor.
      setService((Service)Class.forName(str).newInstance());
      getService().setServiceId(serviceId);
    }
    catch (NoSuchElementException e)
    {
      str = ResourceMessages.getMessage("SERVICE") + " " + serviceId + " " + ResourceMessages.getMessage("CLASS_ASSOCIATED");
      throw new Throwable(str + " ");
    }
    this.properties = new ChainedProperties(defaults);
    FileInputStream stream = null;
    try
    {
      // For "a.B, /x.props" the file is loaded; for "a.B" the missing second token is ignored and
      // only the defaults apply.
      str = tokenizer.nextToken().trim();
      if (!str.equals(""))
      {
        stream = new FileInputStream(str);
        getProperties().load(stream);
      }
    }
    catch (NoSuchElementException e)
    {
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    getService().setProperties(getProperties());
  }

  public Service getService()
  {
    return this.service;
  }

  public Properties getProperties()
  {
    return this.properties;
  }

  public void setService(Service service)
  {
    this.service = service;
  }

  public void setServiceId(String serviceId)
  {
    this.serviceId = serviceId;
  }
}
