/*
 * Turns PAP 1.0 objects into XML text with JAXB. Two static blocks run in order at class load: the
 * first builds two DOCTYPE strings and the second creates the shared JAXB context. Each instance
 * gets its own marshaller and unmarshaller from that context in its constructor. toXml writes the
 * declaration and the chosen DOCTYPE, then lets the marshaller append the body.
 */
package net.rim.web.server.service.pap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.Pap;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.servlets.AuthorizationException;

/**
 * PapXmlCodec sets up the JAXB marshallers for PAP 1.0 and serializes
 * PAP objects to XML.
 */
public class PapXmlCodec
    extends PapCodecBase
{
    /**
     * Stays null when JAXBContext.newInstance throws. createMarshallers checks for this before
     * using it.
     */
    private static JAXBContext jaxbContext = null;
    private static final String doctype;
    private static final String doctypeWithVersions;

    static {
        StringBuffer buf = new StringBuffer();
        buf.append("<!DOCTYPE ");
        buf.append(PAP_ROOT);
        buf.append(" PUBLIC \"");
        buf.append(PAP10_DTD_PUBLIC_ID);
        buf.append("\" \"");
        buf.append(PAP10_DTD_LOCATION);
        buf.append("\">");
        doctype = buf.toString();

        buf = new StringBuffer();
        buf.append("<!DOCTYPE ");
        buf.append(PAP_ROOT);
        buf.append(" PUBLIC \"");
        buf.append(PAP10_DTD_PUBLIC_ID);
        buf.append("\" \"");
        buf.append(PAP10_DTD_LOCATION);
        // Adds an internal subset that holds one processing instruction, <?wap-pap-ver
        // supported-versions="2.0"?>, while the public ID and location stay those of PAP 1.0.
        buf.append("\" [<?");
        buf.append(PAP_PI_TARGET);
        buf.append(' ');
        buf.append(PAP_PI_VERSION_STR);
        buf.append("=\"");
        buf.append(PAP20_VER);
        buf.append("\"?>]>");
        doctypeWithVersions = buf.toString();
    }
    
    static {
        // Initialize the JAXBContext for the PAP transformations
        try {
            jaxbContext = JAXBContext.newInstance(PAP10_PACKAGE);
        } catch (JAXBException jax) {
        }
    }

    /**
     * Constructor
     * @throws JAXBException
     * @throws PapException 
     */
    public PapXmlCodec()
        throws JAXBException, 
            PapException
    {
        // Runs at construction, so a codec never exists without marshallers. A null shared context
        // makes construction fail with PapException.
        createMarshallers();
    }
    
    /**
     * Sets up the transforms for unmarshalling and marshalling the xml to and 
     * from the objects.
     * 
     * @throws JAXBException
     * @throws PapException 
     */
    public void createMarshallers()
        throws JAXBException, 
            PapException
    {
        if (jaxbContext == null) {
            throw new PapException("JAXBContext null");
        }
        
        unmarshaller  = jaxbContext.createUnmarshaller();
        // Turns on validation during unmarshalling, so input that does not fit the PAP 1.0 classes
        // is reported as an error while it is read.
        unmarshaller.setValidating(true);

        marshaller = jaxbContext.createMarshaller();
    }
    
    /**
     * Reads the incoming request; this implementation returns null.
     * 
     * @param req
     *            the request containing the message
     * @return the xml message request
     */
    public String readRequest(
            HttpRequest req) 
            throws PapErrorException, 
                PapException, 
                AuthorizationException
    {
        return null;
    }

    /**
     * Reads the incoming request with its headers; this implementation
     * returns null.
     *  
     * @param req
     *            the request containing the message
     * @param newHeaders
     *            the headers of the request
     * @return the xml message request
     */
    public String readRequestWithHeaders(
            HttpRequest req,
            Vector      newHeaders) 
            throws PapErrorException, 
                PapException, 
                AuthorizationException {
        return null;
    }

    /**
     * Convert the pap object into a xml form that can be transferred.
     * 
     * @param p
     *            the pap object to convert
     * @param returnPi
     *            if we should return the wap-ver pi tag also
     * 
     * @return the xml request string
     */
    public String toXml(Pap p, boolean returnPi) {
        StringWriter    sw = null;
        PrintWriter     pw = null;
        String          papXml = null;

        // Create a StringWriter object to hold the object info
        sw = new StringWriter();
        pw = new PrintWriter(sw);

        pw.println(XML_DECLARATION);
        
        // Format the correct DOCTYPE header
        currentDoctype = returnPi ? doctypeWithVersions : doctype;
        pw.println(currentDoctype);
        // The marshaller writes to sw directly, not through pw. The flush must come first, or the
        // declaration and DOCTYPE could land after the body.
        pw.flush();
        
        try {
            // Suppress the marshaller's own declaration, since it has
            // already been written above.
            marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
            marshaller.marshal(p, sw);
        } catch (JAXBException jax) {
            // Any partial text already in sw is dropped, and the caller gets null instead of an
            // exception.
            return null;
        }

        papXml = sw.getBuffer().toString();
        return papXml;
    }
}
