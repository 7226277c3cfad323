package net.rim.utility.xml.parser;

import net.rim.utility.xml.jaxp.JaxpXmlParserFactory;

/**
 * Holds the settings that newParser applies to the parsers it builds. By default a parser is
 * namespace aware, does not validate and does no full checking.
 */
public abstract class XmlParserFactory {
    private boolean fullChecking = false;
    private boolean validating = false;
    /**
     * Namespace awareness is the only setting that is on by default.
     */
    private boolean namespaceAware = true;
    
    /** Holds the reference to the single instance of this Singleton class. */
    private static XmlParserFactory instance = null;

    /**
     * Obtains the shared <code>XmlParserFactory</code> instance, creating it on first use.
     * 
     * @return The shared <code>XmlParserFactory</code>.
     */
    public static XmlParserFactory getInstance() {
        // The instance is created lazily on the first call and is always a JaxpXmlParserFactory.
        // Every caller gets that one object, so a setting changed through it is seen by all later
        // callers of getInstance.
        if (instance == null) {
            instance = new JaxpXmlParserFactory();
        }
        return instance;
    }



    /**
     * Creates a new instance of a SAX <code>XmlParser</code> using the currently configured factory
     * parameters.
     * 
     * @return new <code>XmlParser</code> instance.
     * @throws XmlParseException if a error occurs while creating the new parser instance.
     */
    public abstract XmlParser newParser() throws XmlParseException;

    /**
     * Specifies that the parser produced by this code will provide support for XML namespaces. By
     * default the value of this is set to <code>true</code>.
     * 
     * @param awareness the new namespace awareness state.
     */
    public void setNamespaceAware(boolean awareness) {
        // Changes here affect only parsers created after the call.
        namespaceAware = awareness;
    }

    /**
     * Indicates whether or not the factory is configured to produce parsers which are namespace
     * aware.
     * 
     * @return true if the factory is configured to produce parsers which are namespace aware; false
     *         otherwise.
     */
    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    /**
     * Specifies that the parser produced by this code will validate documents as they are parsed.
     * By default the value of this is set to <code>false</code>.
     * 
     * @param flag the new validation state.
     */
    public void setValidating(boolean flag) {
        validating = flag;
    }

    /**
     * Indicates whether or not the factory is configured to produce parsers which validate the
     * XML as it is parsed.
     * 
     * @return true if the factory is configured to produce parsers which validate the XML as it is
     *         parsed; false otherwise.
     */
    public boolean isValidating() {
        return validating;
    }
    
    /**
     * Specifies that the parsers produced by this factory perform full checking.
     * By default the value of this is set to <code>false</code>.
     * 
     * @param flag the new full checking state.
     */
    public void setFullChecking(boolean flag) {
        fullChecking = flag;
    }

    /**
     * Indicates whether or not the factory is configured to produce parsers which perform full
     * checking.
     * 
     * @return true if the factory is configured to produce parsers which perform full checking;
     *         false otherwise.
     */
    public boolean isFullChecking() {
        return fullChecking;
    }
}
