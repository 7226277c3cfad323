/*
 * Defines the "monitorrpc" graph, which loads no protocol layers: getGraph and getLayers return
 * empty strings and getProperties adds no defaults of its own. initialize sets MDSMode to MONITOR
 * and MDSType to MDSCS and adds the monitorRPC feature. For RimPublicProperties input it also
 * defaults webconfig to the same name getName returns.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class MonitorServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
	private Properties serviceProperties;

	public MonitorServiceGraphConfiguration(Properties cmdLineProperties)
	{
		super();
		serviceProperties = (cmdLineProperties != null) ? cmdLineProperties : new Properties();
	}

	@Override
	public void initialize()
	{
		MDSMode.setMode(MDSMode.MONITOR);
		MDSType.setType(MDSType.MDSCS);
		// MDS Logging
		System.setProperty("MDSLog", "MDS-CS");
		
		Features.addFeatures("monitorRPC");
		
		if (serviceProperties != null 
			&& serviceProperties instanceof RimPublicProperties)
		{
			// A webconfig given on the command line is kept; only a missing one is filled in.
			if (serviceProperties.getProperty("webconfig") == null)
			{
				serviceProperties.setProperty("webconfig", "monitorrpc");
			}
		}
	}

	@Override
	public Vector getSharedServices()
	{
		Vector sharedServices = new Vector();

		sharedServices.addElement("Admin");
		sharedServices.addElement("Monitor");
		// JDBC is added only with the db feature, and there is never an AUTHORIZATION entry,
		// unlike the mobitex and relay graphs.
		if (Features.hasFeature("db"))
		{
			sharedServices.addElement("JDBC");
		}
		sharedServices.addElement("LOG");

		return sharedServices;
	}

	@Override
	public String getGraph()
	{
		StringBuilder sb = new StringBuilder();
		
		return sb.toString();
		
	}

	@Override
	public String getLayers()
	{
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}

	@Override
	public String getName()
	{
		return "monitorrpc";
	}

	@Override
	public Properties getProperties()
	{
		Properties properties = new Properties();
		
		return new TrimmedProperties(properties, serviceProperties);
	}
}
