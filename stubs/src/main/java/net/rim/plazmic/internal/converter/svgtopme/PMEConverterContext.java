/*
 * Stand-in for the conversion settings of the SVG-to-PME converter (an outside tool that is not
 * available).
 */
package net.rim.plazmic.internal.converter.svgtopme;

import java.util.Properties;

/**
 * Holds the converter properties (svgc.*).
 */
public class PMEConverterContext {

    private final Properties properties;

    public PMEConverterContext(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
