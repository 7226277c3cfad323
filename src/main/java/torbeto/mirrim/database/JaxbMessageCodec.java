package torbeto.mirrim.database;

import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Base class for JAXB based marshalling and unmarshalling of messages.
 */
public abstract class JaxbMessageCodec implements ProxyConstants {
    protected Unmarshaller unmarshaller = null;
    protected Marshaller marshaller = null;

    public JaxbMessageCodec()
            throws JAXBException, ProtocolException {
        // This abstract call runs before any subclass field initializers, which then overwrite
        // values initJaxb set in subclass fields. The two fields here are already initialized, so
        // assigning them in initJaxb sticks.
        initJaxb();
    }

    /**
     * Sets up the JAXB unmarshaller and marshaller.
     */
    public abstract void initJaxb()
            throws JAXBException, ProtocolException;

    /**
     * Parses the document into its messages.
     *
     * @param inputDocument             the content to digest
     * @param pushContentTransferEncode the transfer encoding of the content
     * @return the parsed messages
     * @throws ProtocolException if the document can't be digested
     */
    public abstract Vector parseDocument(byte[] inputDocument, String pushContentTransferEncode) throws ProtocolException;

    /**
     * Creates an XML representation of the specified content.
     *
     * @param field the content to marshall
     * @return a String containing the XML form of the content
     * @throws ProtocolException if the content can't be marshalled
     */
    public abstract String toXmlString(byte[] field)
            throws ProtocolException;
}
