package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

/**
 * Service configuration for the monitor RPC service.
 */
public class MonitorRpcServiceConfiguration extends ServiceGraphConfiguration {
    /**
     * Properties of the service
     */
    private Properties configProperties;

    /**
     * Constructor for the MonitorRpcServiceConfiguration object
     *
     * @param properties  properties of the service, or null for none
     */
    public MonitorRpcServiceConfiguration(Properties properties) {
        // Null becomes an empty Properties, so later lookups never see a null set.
        if (properties != null) {
            configProperties = properties;
        } else {
            configProperties = new Properties();
        }
    }

    /**
     * Sets the system properties and features of the service.
     */
    public void initialize() {
        try {
            // System properties are JVM-wide, so this also affects every other service in the
            // process.
            System.setProperty("SimulatorMode", "0");
            Features.addFeatures("monitorRPC");
            if (configProperties != null) {
                // A default webconfig is filled in only for RimPublicProperties and only when none
                // is set, so an explicit value is kept.
                if (configProperties instanceof RimPublicProperties) {
                    if (configProperties.getProperty("webconfig") == null) {
                        configProperties.setProperty("webconfig", "monitorrpc");
                    }
                }
            }
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Gets the sharedServices attribute of the MonitorRpcServiceConfiguration
     * object
     *
     * @return   The sharedServices value
     */
    public Vector getSharedServices() {
        try {
            Vector toReturn = new Vector();

            toReturn.addElement("Admin");
            toReturn.addElement("Monitor");
            // JDBC is shared only with the db feature, giving Admin, Monitor, JDBC, LOG in that
            // order.
            if (Features.hasFeature("db")) {
                toReturn.addElement("JDBC");
            }
            toReturn.addElement("LOG");

            return toReturn;
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
    }

    /**
     * Gets the graph attribute of the MonitorRpcServiceConfiguration object
     *
     * @return   The graph value
     */
    public String getGraph() {
        try {
            // This service defines no graph arcs, so the result is always an empty string.
            StringBuffer graph = new StringBuffer();
            return graph.toString();
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
    }

    /**
     * Gets the layers attribute of the MonitorRpcServiceConfiguration object
     *
     * @return   The layers value
     */
    public String getLayers() {
        try {
            // No layers are loaded for this service, so the result is always an empty string.
            StringBuffer layers = new StringBuffer();
            return layers.toString();
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
    }

    /**
     * Gets the name attribute of the MonitorRpcServiceConfiguration object
     *
     * @return   The name value
     */
    public String getName() {
        try {
            return "monitorrpc";
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		}
    }

    /**
     * Gets the properties attribute of the MonitorRpcServiceConfiguration
     * object
     *
     * @return   The properties value
     */
    public Properties getProperties() {
        try {
            Properties props = new Properties();
            // The service adds no properties of its own; only the configured ones are chained in.
            return new TrimmedProperties(props, configProperties);
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
      }
    }
}
