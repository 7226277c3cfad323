package net.rim.utility.xml.parser;

import net.rim.utility.xml.jaxp.JaxpParserFactory;

/**
 * A factory used to create {@link SaxParser}s.
 * The default implementation is a wrapper around the JAXP API.
 * 
 */
public abstract class ParserFactory
{
    /**
     * By default neither kind of validation is on, and namespace awareness is on.
     */
    private boolean dtdValidating = false;
    private boolean validating = false;
    private boolean namespaceAware = true;
    /**
     * Shared by every caller of getInstance; it stays null until the first call.
     */
    private static ParserFactory instance = null;

    /**
     * Get the static instance of the ParserFactory
     * 
     * @return Singleton instance of the ParserFactory. If none has been
     *         created yet, the default implementation (JaxpParserFactory) is instantiated.
     */
    public static ParserFactory getInstance()
    {
        // Created on first use; later calls return the same object, so its settings are shared by
        // all callers.
        if (instance == null)
            instance = new JaxpParserFactory();
        return instance;
    }

    /**
     * Configure and create a new SaxParser.
     * 
     * @return A new SaxParser instance
     * @throws ParserConfigException
     */
    public abstract SaxParser newParser() throws ParserConfigException;

    /**
     * Specifies whether or not this parser factory produces parsers which
     * are namespace aware.
     * 
     * @param namespaceAware
     * @see javax.xml.parsers.SAXParserFactory#setNamespaceAware(boolean)
     */
    public void setNamespaceAware(boolean namespaceAware)
    {
        // The setters only record a flag; newParser decides how each one is applied.
        this.namespaceAware = namespaceAware;
    }

    /**
     * Indicate whether or not this parser factory is configured to produce
     * parsers which are namespace aware.
     * 
     * @return the namespace aware setting
     * @see javax.xml.parsers.SAXParserFactory#setNamespaceAware(boolean)
     */
    public boolean isNamespaceAware()
    {
        return namespaceAware;
    }

    /**
     * Specifies that the parser produced by this code will validate documents
     * as they are parsed.
     * 
     * @param validating
     * @see javax.xml.parsers.SAXParserFactory#setValidating
     */
    public void setValidating(boolean validating)
    {
        // Independent of dtdValidating; each flag is stored and read separately.
        this.validating = validating;
    }

    /**
     * Indicates whether or not the factory is configured to produce parsers
     * which validate the XML content during parse.
     * 
     * @return true if validating; false otherwise
     * @see javax.xml.parsers.SAXParserFactory#setValidating
     */
    public boolean isValidating()
    {
        return validating;
    }

    /**
     * Specifies that the parser produced by this code will validate documents
     * based on the document's DOCTYPE.
     * 
     * @param dtdValidating
     * @see javax.xml.parsers.SAXParserFactory#setValidating
     */
    public void setDtdValidating(boolean dtdValidating)
    {
        this.dtdValidating = dtdValidating;
    }

    /**
     * Indicates whether or not the factory is configured to produce parsers
     * which validate XML content based on the document's DOCTYPE.
     * 
     * @return the DTD validating setting
     * @see javax.xml.parsers.SAXParserFactory#getProperty(String)
     */
    public boolean isDtdValidating()
    {
        return dtdValidating;
    }
}
