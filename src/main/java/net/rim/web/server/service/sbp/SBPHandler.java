package net.rim.web.server.service.sbp;

import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Implementing SBPConstants lets subclasses use its constants unqualified.
 */
public abstract class SBPHandler implements SBPConstants {
    protected Unmarshaller u = null;
    protected Marshaller m = null;
    /** The unmarshaller and marshaller that init() of SBP10Handler sets and its process and convertPacket use. */
    protected Unmarshaller unmarshaller = null;
    protected Marshaller marshaller = null;

    /**
     * This constructor calls init() before any subclass field initializers run. An override must
     * not rely on those fields and is where u and m get set.
     */
    public SBPHandler() throws JAXBException, SBPException {
        init();
    }

    /** Initialize this object for use. */
    public abstract void init() throws JAXBException, SBPException;

    /** Processes the given packet for the given PIN. */
    public abstract Vector process(byte[] packet, String pin) throws SBPException;

    /**
     * @return converted XML string representing the SBP packet
     */
    public abstract String convertPacket(byte[] packet) throws SBPException;

}
