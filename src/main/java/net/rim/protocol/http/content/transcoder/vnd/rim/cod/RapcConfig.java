/*
 * Builds the default option set for the RAPC compiler, choosing flags and runtime library by
 * device version. Three legacy settings are read once from RimPublicProperties when the class
 * loads. Each constructor then calls load, which fills the Properties table that getValue and
 * getValueList read. Without a device version the field stays -1, which counts as legacy under the
 * default threshold.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Configuration for RAPC.
 */
public class RapcConfig implements TranscoderConstants {
    /**
     * Device versions strictly below this value are legacy; 3008000 is used when
     * rapc.min_device_version is not configured.
     */
    private static final int MIN_DEVICE_VERSION;
    private static final String LEGACY_DEVICE_FLAG;
    private static final String LEGACY_DEVICE_JAR;

    static {
        RimPublicProperties config = RimPublicProperties.getInstance();
        MIN_DEVICE_VERSION = config.getIntProperty("rapc.min_device_version", 3008000);
        LEGACY_DEVICE_FLAG = config.getProperty("rapc.legacy_device_flag", "-target=3.6");
        LEGACY_DEVICE_JAR = config.getProperty("rapc.legacy_device_jar", "net_rim_api36.jar");
    }

    /** Device version. */
    private int deviceVersion = -1;

    /** Contains properties values common to all RAPC configurations. */
    private Properties properties;

    public RapcConfig() {
        load();
    }

    public RapcConfig(int deviceVersion) {
        this.deviceVersion = deviceVersion;
        load();
    }

    /**
     * Gets the properties value as a list of breaking the value by whitespace.
     * 
     * @param key The property name.
     * @return A list of tokens in the property value, null if key is not found.
     */
    public Vector getValueList(String key) {
        // Splits on whitespace: for a non-legacy device, rapc.flags gives the two tokens -midlet
        // and -deprecation, and an unknown key gives null.
        return splitTokens(getValue(key));
    }

    /**
     * Getter for properties
     * 
     * @param key
     */
    public String getValue(String key) {
        if (properties != null && key != null) {
            return properties.getProperty(key);
        }
        return null;
    }

    /**
     * True if the enclosing object as specified a device version that is
     * lower than the minimum threshold.
     * 
     * @return Returns true if the configuration is for a legacy device.
     */
    public boolean isLegacyDevice() {
        // Example: with the default threshold, version 3008000 is not legacy but 3007999 is.
        return (deviceVersion < MIN_DEVICE_VERSION);
    }

    /**
     * Fills the properties with the default RAPC parameters.
     */
    private void load() {
        this.properties = new Properties();
        // add default compiler flags
        String flags = "-midlet -deprecation";
        String lib = "net_rim_api.jar";
        String libPath = "classpath";

        // Legacy builds append the configured target flag (by default -target=3.6) and swap the
        // library for the legacy jar.
        if (isLegacyDevice()) {
            flags += " " + LEGACY_DEVICE_FLAG;
            lib = LEGACY_DEVICE_JAR;
        }

        this.properties.put("runtime.lib.default", lib);
        this.properties.put("rapc.flags", flags);

        // The relative path resolves against the working directory; when no classpath directory
        // exists there, the one two levels up is used without checking it.
        if (!(new File(libPath).isDirectory())) {
            libPath = "../../" + libPath;
        }
        this.properties.put("rapc.lib.path", libPath);
        this.properties.put("logging", "true");
        this.properties.put("clean_up_after_compile", "true");
    }

    /**
     * Splits a whitespace delimited string into space delimited tokens.
     * 
     * @param tokenString A String containing a list of tokens.
     * @returns Vector containing each of the tokens in the String.
     */
    private Vector splitTokens(String tokenString) {
        if (tokenString != null) {
            Vector tokens = new Vector();
            StringTokenizer st = new StringTokenizer(tokenString);
            // StringTokenizer's default delimiters are space, tab, newline, carriage return and
            // form feed, and runs of them produce no empty tokens.
            while (st.hasMoreTokens()) {
                tokens.add(st.nextToken());
            }
            return tokens;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        Enumeration propNames = this.properties.propertyNames();
        StringBuffer text = new StringBuffer();
        while (propNames.hasMoreElements()) {
            String key = (String) propNames.nextElement();
            Object value = this.properties.getProperty(key);
            // Each pair ends with a space, and pairs appear in Properties enumeration order, which
            // is not defined.
            text.append(key + "=" + value.toString() + " ");
        }
        return text.toString();
    }
}
