/*
 * Abstract SAX parser contract: it parses from a byte stream or an InputSource into a
 * DefaultHandler, reports whether it is namespace aware and validating, and gets and sets a flag
 * for undefined namespaces.
 */
package net.rim.utility.xml.parsers;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXParser {
    public abstract void parse(InputStream is, DefaultHandler dh) throws SAXException, IOException;

    public abstract void parse(InputSource is, DefaultHandler dh) throws SAXException, IOException;

    public abstract boolean isNamespaceAware();

    public abstract boolean isValidating();

    public abstract boolean getAllowUndefinedNamespaces();

    public abstract void setAllowUndefinedNamespaces(boolean b);

}
