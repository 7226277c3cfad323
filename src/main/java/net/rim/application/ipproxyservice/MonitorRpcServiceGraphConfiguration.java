/*
 * Describes a service graph named "monitorrpc" that registers only the monitorRPC feature, defines
 * no layers and no graph, and lists Admin, Monitor and LOG as shared services, plus JDBC when db
 * is present. getProperties wraps the constructor's properties in TrimmedProperties with an empty
 * default table.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

public class MonitorRpcServiceGraphConfiguration extends ServiceGraphConfiguration
{
  private Properties properties;
  public MonitorRpcServiceGraphConfiguration( Properties p )
  {
    if (p != null)
      this.properties = p;
    else
      this.properties = new Properties();
  }

  public String getName()
  {
    return "monitorrpc";
  }

  public void initialize()
  {
    System.setProperty("SimulatorMode", "0");
    Features.addFeatures("monitorRPC");
    // webconfig is set to monitorrpc only for a RimPublicProperties table that has none, so an
    // explicit value is kept.
    if ((this.properties != null) && ((this.properties instanceof RimPublicProperties)) && (this.properties.getProperty("webconfig") == null))
    {
      this.properties.setProperty("webconfig", "monitorrpc");
    }
  }

  public Properties getProperties()
  {
    Properties defaultProperties = new Properties();
    return new TrimmedProperties(defaultProperties, this.properties);
  }

  public Vector getSharedServices()
  {
    Vector sharedServices = new Vector();

    sharedServices.addElement("Admin");
    sharedServices.addElement("Monitor");

    if (Features.hasFeature("db"))
    {
      sharedServices.addElement("JDBC");
    }

    sharedServices.addElement("LOG");

    return sharedServices;
  }

  public String getLayers()
  {
    // Nothing is appended to the buffer, so getLayers returns an empty string on every call, and
    // getGraph does the same.
    StringBuffer layers = new StringBuffer();

    return layers.toString();
  }

  public String getGraph()
  {
    StringBuffer graph = new StringBuffer();

    return graph.toString();
  }
}
