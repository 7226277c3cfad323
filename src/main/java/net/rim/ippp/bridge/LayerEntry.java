package net.rim.ippp.bridge;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;
import net.rim.ippp.app.common.util.props.TrimmedProperties;
import net.rim.service.Service;

/**
 * This class contains all the information about a particular layer
 */

public class LayerEntry {
    // servicename which is denoted by this class
    private String name;
    // the service to which this entry corresponds
    private Service service;
    // the service's properties, backed by the default values

    private Properties properties;

    public LayerEntry() {
    }

    /**
     * Layerentry constructor comment.
     *
     * @param key the service name of this layer
     * @param value the service class name, optionally followed by a comma and a properties file name
     * @param defaultProperties default properties backing this service's properties
     */
    public LayerEntry(String key, String value, Properties defaultProperties) throws Throwable{
        // value is "class" or "class,propsfile"; only the first two comma tokens are read.
        super();
        setName(key);

		StringTokenizer st =
			new StringTokenizer(value, ",");
		// Zero tokens means value is empty or holds only commas.
		if (st.countTokens() < 1) {
			throw new Throwable(
				ProxyLogger.encodeKey("FULL_CLASS_NAME") + " ");
		}
		// add the service by instantiating its class
		try {
			// Class lookup and instantiation errors propagate out of the constructor. The class
			// must implement Service and have a public no-argument constructor.
			setService( (Service) Class.forName(st.nextToken().trim()).newInstance());
			// The service's name is forced to the layer key so graph lines can refer to it.
			getService().setServiceId(key);
		} catch (NoSuchElementException nsee) {
			throw new Throwable(ProxyLogger.encodeKey("SERVICE") + " " + key + " " +
			ProxyLogger.encodeKey("CLASS_ASSOCIATED") + " ");
		}
		// set this service's properties from the service file
		// specified by the user
        properties = new TrimmedProperties(defaultProperties);
		// Properties are created before the optional file is read, so a service without a file
		// still gets the defaults as backing.
		FileInputStream serviceStream = null;
        try {
			// A blank second token skips loading. A named file that cannot be opened throws
			// FileNotFoundException out of the constructor.
			String filename = st.nextToken().trim();
			if (!filename.equals("")) {
				serviceStream = new FileInputStream(filename);
				// load the file into this services properties object
				getProperties().load(serviceStream);
			}
		}
		catch (NoSuchElementException n) {
			// don't care if it doesn't exist
		}
		finally {
			if (serviceStream != null) {
				try { serviceStream.close(); }
				catch (IOException ioe) {
					// eat this silently, since the properties file would have
					// been loaded
				}
			}
		}

        // Done last so the service receives its properties only after any file has been loaded.
        getService().setProperties(getProperties());

    }

    /**
     * gets the service denoted by this entry.
     *
     * @return Service
     */
    public Service getService() {
        return service;
    }

    /**
     * gets the properties by this service.
     *
     * @return Properties
     */
    public Properties getProperties() {
        return this.properties;
    }

    /**
     * sets the Service.
     *
     */
    public void setService(Service service) {
        this.service = service;
    }

    /**
     * sets the serviceName denoted by this entry.
     *
     * @param name the service name
     */
    public void setName(String name) {
        this.name = name;
    }
}
