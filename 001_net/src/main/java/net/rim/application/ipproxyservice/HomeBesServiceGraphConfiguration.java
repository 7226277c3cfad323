/*
 * Sets up the "hbes" service graph: getName identifies it as "hbes", and initialize sets three
 * JVM-wide system properties, registers a fixed list of feature names through Features, then gives
 * the configuration properties a default "webconfig". The Properties passed to the constructor are
 * held by the superclass and read here as _properties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

public class HomeBesServiceGraphConfiguration extends BesServiceGraphConfiguration
{
    public HomeBesServiceGraphConfiguration(Properties properties)
    {
        super(properties);
    }

    @Override
    public String getName()
    {
        return "hbes";
    }

    @Override
    public void initialize()
    {
        // System properties are global to the JVM, so once initialize runs these values are
        // visible to every component in the process.
        System.setProperty("MDSMode", "HOMEBES");
        System.setProperty("MDSType", "MDS-CS");
        System.setProperty("MDSLog", "MDAT");
        Features.addFeatures("db");
        Features.addFeatures("defaulthandler");
        Features.addFeatures("http");
        Features.addFeatures("httpc");
        Features.addFeatures("httpcgen");
        Features.addFeatures("https");
        Features.addFeatures("ippp");
        Features.addFeatures("ldap");
        Features.addFeatures("ocsp");
        Features.addFeatures("pap");
        Features.addFeatures("tls");
        Features.addFeatures("bsm");
        Features.addFeatures("bbconnect.http");
        Features.addFeatures("bbconnect.httpc");
        Features.addFeatures("bbconnect.https");
        Features.addFeatures("bbconnect.defaulthandler");
        Features.addFeatures("bbconnect.bsm");

        // Default the web configuration to "hbes" unless one is already set
        if (_properties != null) {
            // Properties of any other class are left as they are, even when they have no
            // webconfig.
            if (_properties instanceof RimPublicProperties) {
                if (_properties.getProperty("webconfig") == null) {
                    _properties.setProperty("webconfig", "hbes");
                }
            }
        }
    }
}
