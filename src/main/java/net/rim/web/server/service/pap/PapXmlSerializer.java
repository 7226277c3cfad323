package net.rim.web.server.service.pap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.rim.web.retrieval.protocol.HttpRequest;

import net.rim.protocol.pap.pap10.Pap;

/**
 * PAP XML Serializer.  This class is responsible for serializing PAP 1.0 documents.
 */
public class PapXmlSerializer extends PapServiceBase
{
    /**
     * Shared by all instances; stays null if context creation failed at class load.
     */
    private static JAXBContext jaxbContext = null;

    private static final String doctype10;
    private static final String doctype10Versioned;

    /*
     * Initialize the JAXB context when this class is loaded.
     */
    static
    {
        {
            // build a static document type for version 1.0
            StringBuilder builder10 = new StringBuilder();

            builder10.append("<!DOCTYPE ");
            builder10.append(PushConstants.ROOT_ELEMENT);
            builder10.append(" PUBLIC \"");
            builder10.append(PushConstants.PUBLIC_ID_1_0);
            builder10.append("\" \"");
            builder10.append(PushConstants.DTD_URL_1_0);
            builder10.append("\">");

            doctype10 = builder10.toString();
        }

        {
            // build a static document type for version 1.0 with versioning in the prolog
            StringBuilder builder10WithProcInst = new StringBuilder();

            builder10WithProcInst.append("<!DOCTYPE ");
            builder10WithProcInst.append(PushConstants.ROOT_ELEMENT);
            builder10WithProcInst.append(" PUBLIC \"");
            builder10WithProcInst.append(PushConstants.PUBLIC_ID_1_0);
            builder10WithProcInst.append("\" \"");
            builder10WithProcInst.append(PushConstants.DTD_URL_1_0);
            // The internal subset carries the processing instruction, giving <!DOCTYPE pap PUBLIC
            // "..." "..." [<?wap-pap-ver supported-versions="2.0"?>]>.
            builder10WithProcInst.append("\" [<?");
            builder10WithProcInst.append(PushConstants.PI_TARGET);
            builder10WithProcInst.append(' ');
            builder10WithProcInst.append(PushConstants.PI_SUPPORTED_VERSIONS);
            builder10WithProcInst.append("=\"2.0\"?>]>");

            doctype10Versioned = builder10WithProcInst.toString();
        }

        try
        {
            // The failure is swallowed so class loading still succeeds; init then reports it as
            // PapException for every new instance.
            jaxbContext = JAXBContext.newInstance(PushConstants.PAP10_PACKAGE);
        }
        catch (JAXBException e)
        {
            // handle later when this class is constructed
        }
    }

    /**
     * Constructor
     *
     * @throws JAXBException
     * @throws PapException
     */
    public PapXmlSerializer() throws JAXBException, PapException
    {
        init();
    }

    /**
     * Initialize the Marshaller and Unmarshaller.
     *
     * @throws JAXBException
     * @throws PapException
     */
    @Override
    public void init() throws JAXBException, PapException
    {
        if (jaxbContext == null)
        {
            throw new PapException("JAXBContext null");
        }

        // Create the unmarshaller and marshaller
        unmarshaller = jaxbContext.createUnmarshaller();
        // Each instance gets its own marshaller and unmarshaller, since JAXB ones are not
        // thread-safe; only the context is shared.
        marshaller = jaxbContext.createMarshaller();
    }

    /**
     * Handle a push request.  Not implemented.
     *
     * @param httpRequest  the HTTP request
     * @param mc  the message collection
     * @return always <code>null</code>
     */
    @Override
    public String handlePush(HttpRequest httpRequest, Vector mc)
    {
        return null;
    }

    /**
     * Handle a control request.  Not implemented.
     *
     * @param httpRequest  the HTTP request
     * @return always <code>null</code>
     */
    @Override
    public String handleControlRequest(HttpRequest httpRequest)
    {
        return null;
    }

    /**
     * Serialize a PAP document with a document declaration.  If versioning is enabled, the prolog is modified to add
     * Processing Instruction.
     *
     * @param pap  the root object to be serialized
     * @param versioning  if <code>true</code>, add Processing Instruction to prolog
     * @return the serialized XML document
     */
    public String serialize(Pap pap, boolean versioning)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        // The declaration and DOCTYPE are written by hand ahead of the marshalled body.
        printWriter.println(PushConstants.XML_DECLARATION);

        doctype = versioning ? doctype10Versioned : doctype10;
        printWriter.println(doctype);
        // Flushing puts the prolog into the StringWriter before the marshaller writes to that
        // writer directly.
        printWriter.flush();

        try
        {
            // JAXB_FRAGMENT stops the marshaller from emitting its own XML declaration, which
            // would repeat the one above.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

            marshaller.marshal(pap, stringWriter);
        }
        catch (JAXBException e)
        {
            // marshalling errors are ignored
        }

        // After a marshalling error the text holds the prolog and whatever was written before the
        // failure, and no exception reaches the caller.
        return stringWriter.getBuffer().toString();
    }
}
