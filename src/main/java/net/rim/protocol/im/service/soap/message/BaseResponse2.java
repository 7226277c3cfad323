/*
 * Wraps a received SOAP message as a response object. The constructor finds a named element in the
 * SOAP body and unmarshals it with JAXB into a payload, which subclasses read through getPayload.
 * toXml writes the kept message back out through the schema-binding filter, and subclasses may
 * replace that filter by overriding getSchemaBinding. extractDataContent turns a list of binary
 * content into a Source2, either by decoding inline base64 text or by resolving an XOP include
 * reference through lookup.
 */
package net.rim.protocol.im.service.soap.message;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.security.SecurityHeader;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.xml.writer.XmlFilter;
import net.rim.web.utilities.base64.Base64;

import org.w3._2004._08.xop.include.Include;
import org.w3c.dom.Node;
import net.rim.shared.service.log.LogService;

abstract class BaseResponse2
extends BaseResponse3
{
    /**
     * Filter that toXml passes to compileSoapMessage unless a subclass overrides getSchemaBinding;
     * the static block below registers the security header names in it.
     */
    protected static final XmlFilter schemaBinding = new XmlFilter();

    /**
     * Transient, so Java serialization skips it. Both fields are final and are set only in the
     * constructor.
     */
    private final transient SOAPMessage soapMessage;

    private final transient Object payload;

    static {
        schemaBinding.addName(SecurityHeader.SECURITY);
        schemaBinding.addName(SecurityHeader.BINARY_SECURITY_TOKEN);
        schemaBinding.addName(new QName(
          "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
          "SecurityContextToken")
        );
    }

    /**
     * Creates the JAXB payload object from the SOAP body.
     * Subclasses should define their schema binding when static initializing.
     * @param soapMessage SOAP message
     * @param name name of the payload element, or null for no payload
     */
    BaseResponse2(final SOAPMessage soapMessage, final QName name)
    {
        this.soapMessage = soapMessage;

        // A null name leaves the payload null, so getPayload returns null for such responses;
        // ResourceResponse in this package relies on that.
        if (name == null) {
            this.payload = null;
        }
        else {
            try {
                final Node node = SoapXmlUtils.findNode(name, soapMessage.getSOAPBody());

                // A missing element becomes a SOAPException here instead of being unmarshalled as
                // null.
                if (node == null) {
                    throw new SOAPException("Malformed message. Required JAXB node not  found in SOAP body: " + name.toString());
                }

                final Unmarshaller unmarshaller
                  = SoapMessageFactory.createUnmarshaller();
                // The result must be a JAXBElement, and its wrapped value becomes the payload; any
                // other result type throws ClassCastException, which is not caught here.
                final Object item = ((JAXBElement) unmarshaller.unmarshal(node)).getValue();

                this.payload = item;
            }
            catch (final SOAPException e) {
                // sneakyThrow rethrows the checked exception unchanged without a throws clause, so
                // callers still receive the original SOAPException or JAXBException.
                throw sneakyThrow(e);
            }
            catch (final JAXBException e) {
                throw sneakyThrow(e);
            }
        }
    }

    @Override
    public String toXml()
    {
        return SoapXmlUtils.compileSoapMessage(this.soapMessage, getSchemaBinding());
    }

    protected SOAPMessage getSoapMessage()
    {
        return this.soapMessage;
    }

    protected Object getPayload()
    {
        return this.payload;
    }

    protected XmlFilter getSchemaBinding()
    {
        return schemaBinding;
    }

    protected Source2 extractDataContent(final List content)
    {
        Source2 result;
        // Null or empty content gives a deferred source rather than null. Only the first element
        // of the list is ever read.
        if ((content == null) || (content.size() == 0)) {
            result = TransferFactory.createDeferredSource();
        }
        else {
            final Serializable data = (Serializable) content.get(0);
            // Exact class check: a String element is inline base64 text, and all of it is decoded
            // into one byte buffer.
            if (data.getClass() == String.class) {
                result
                  = TransferFactory.toSourceAdapter(
                    Buffers.wrap(
                      Base64.decode(((String) data).toCharArray())));
            }
            else {
                try {
                    // Any other element must be a JAXBElement wrapping an XOP Include, whose href
                    // is a content id resolved by lookup; a cast failure lands in the catch below.
                    final String cid = ((Include) ((JAXBElement) data).getValue()).getHref();
                    result = lookup(cid);

                    // An unresolved content id returns a failed source early, so this path never
                    // returns null to callers.
                    if (result == null) {
                        final String msg = "Missing data element with CID: " + cid;
                        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            Logger2.log(LogService.LEVEL_ALL, msg);
                        }
                        return TransferFactory.failedSource(new Exception(msg));
                    }
                }
                catch (final ClassCastException e) {
                    Logger2.log(LogService.LEVEL_DEBUG, "Unsupported data element: " + data.getClass().getName());
                    Logger2.log(LogService.LEVEL_ALL, e);
                    result = TransferFactory.failedSource(e);
                }
            }
        }

        return result;
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
    throws T
    {
        // At call sites T is inferred as RuntimeException, so the unchecked cast lets a checked
        // exception escape; the return type only exists so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
