/*
 * Builds a Service from a configuration entry. The class is named by the first comma-separated
 * token and created by reflection, then given its id. The given properties are wrapped in
 * ResolvingProperties, a file named by an optional second token is loaded into that wrapper, and
 * the result is handed to the service. The service must be created before setServiceId and
 * setProperties are called on it.
 */
package net.rim.service;

import java.io.FileInputStream;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.service.logging.ServiceControlManagerLogger;
import torbeto.mirrim.protocol.ResolvingProperties;

public class ServiceConfigLoader
{

    private String serviceName;
    private Service service;
    private Properties properties;

    public ServiceConfigLoader()
    {
    }

    /**
     * We expect a Service name, the fully qualified Service class name, optionally followed by
     * a comma and a properties file name, and a non null properties.
     */
    public ServiceConfigLoader(final String serviceName, final String className, final Properties properties)
            throws Throwable
    {

        this.setServiceName(serviceName);
        // Example: "a.b.MyService, my.props" yields class "a.b.MyService" and file "my.props"
        // after trimming; any tokens after the second are ignored.
        final StringTokenizer st = new StringTokenizer(className, ",");
        if (st.countTokens() < 1)
        {
            throw new Throwable(ServiceControlManagerLogger.getResource("FULL_CLASS_NAME") + " ");
        }

        try
        {
            // Errors from Class.forName or newInstance are not caught here and reach the caller. A
            // class that is not a Service fails at the cast.
            this.setService((Service) Class.forName(st.nextToken().trim()).newInstance());
            this.getService().setServiceId(serviceName);
        }
        catch (final NoSuchElementException nse)
        {
            throw new Throwable("Service " + serviceName + " " + ServiceControlManagerLogger.getResource("CLASS_ASSOCIATED") + " ");
        }

        this.properties = new ResolvingProperties(properties);

        try
        {
            final String propFile = st.nextToken().trim();

            // A second token of only spaces trims to empty and skips loading; a missing second
            // token throws NoSuchElementException, which is caught below.
            if (!propFile.equals(""))
            {
                this.getProperties().load(new FileInputStream(propFile));
            }

        }
        catch (final NoSuchElementException nse)
        {
            // i.e. no properties file given
        }

        // Runs whether or not a file was loaded.
        this.getService().setProperties(this.getProperties());
    }

    public Service getService()
    {
        return service;
    }

    public void setService(Service service)
    {
        this.service = service;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public Properties getProperties()
    {
        return properties;
    }

}
