package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.msp30.SessionConfig;

/**
 * SOAP Application Info header used to carry information about the agent that is calling the service.
 */
public class ApplicationInfo {

    /** Qualified name of SOAP Header. */
    public static final QName APPLICATION_QNAME = new QName("http://schemas.live.com/mws/2006/10/core",
            "Application", "mws");

    /** Default Application name. */
    private static final String DEFAULT_NAME = SessionConfig.getClientName();

    /** Default vendor name. */
    private static final String DEFAULT_VENDOR = SessionConfig.getVendorName();

    /** Default Application version. */
    private static final String DEFAULT_VERSION = SessionConfig.getShortVersion();

    /** The name of the agent. */
    private String _name = DEFAULT_NAME;

    /** The vendor of the agent. */
    private String vendor = DEFAULT_VENDOR;

    /** The version of the agent. */
    private String _version = DEFAULT_VERSION;

    /**
     * Returns the name of the agent.
     * 
     * @return The name of the agent.
     */
    public String getName() {
        // Defaults are read from SessionConfig once, when the class loads. Later configuration
        // changes do not reach new instances.
        return _name;
    }

    /**
     * Sets the name of the agent.
     * 
     * @param name The name of the agent.
     */
    public void setName(String name) {
        // The value is stored as given, including null.
        this._name = name;
    }

    /**
     * Returns the vendor of the agent.
     * 
     * @return The vendor of the agent.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Sets the vendor of the agent.
     * 
     * @param vendor The vendor of the agent.
     */
    public void setVendor(String vendor) {
        // The value is stored as given, including null.
        this.vendor = vendor;
    }

    /**
     * Returns the version number of the agent.
     * 
     * @return The version number of the agent.
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Sets the version number of the agent.
     * 
     * @param version The version number of the agent.
     */
    public void setVersion(String version) {
        // The value is stored as given, including null.
        this._version = version;
    }

}
