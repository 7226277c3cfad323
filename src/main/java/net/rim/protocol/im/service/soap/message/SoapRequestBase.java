/*
 * Adds two optional headers to the base SOAP request, driven by SyncController calls: a filter
 * header holding a text value, and a base-knowledge header whose children are written by visiting
 * a SyncState. apply, setFilter and setActive only store state, which is read later in addHeaders,
 * so they take effect only if made before the headers are built.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.bind.Marshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import net.rim.protocol.im.service.sync.SyncConstants;
import net.rim.protocol.im.service.sync.SyncController;
import net.rim.protocol.im.service.sync.SyncState;
import net.rim.protocol.im.service.contacts.ContactsNamespace;

/**
 * Request message that can carry a filter header and a sync knowledge header.
 */
abstract class SoapRequestBase
extends AbstractSoapMessage
implements SyncController
{
    /**
     * Defaults to true, so knowledge entries are written unless setActive(false) is called. When
     * false, the knowledge header is still added but left empty.
     */
    private boolean notificationEnabled
      = true;

    /** Filter header value */
    private String filter;

    /** Source of the knowledge header entries */
    private SyncState handler;

    /**
     * Subclasses must construct the SOAP request using the given factory
     * @param factory SAAJ message factory
     */
    public SoapRequestBase(final MessageFactory factory)
    {
        super(factory);
    }

    // SyncController methods
    @Override
    public void apply(final SyncState handler)
    {
        this.handler = handler;
    }

    @Override
    public void setFilter(final String filter)
    {
        this.filter = filter;
    }

    @Override
    public void setActive(final boolean value)
    {
        this.notificationEnabled = value;
    }

    /**
     * @see net.rim.protocol.im.service.soap.message.AbstractSoapMessage#addHeaders(javax.xml.soap.SOAPHeader, javax.xml.bind.Marshaller)
     */
    @Override
    protected void addHeaders(final SOAPHeader header, final Marshaller marshaller)
    throws SOAPException
    {
        // Base headers are added first, so the filter and knowledge headers follow them.
        super.addHeaders(header, marshaller);

        // A null filter adds no header, so setFilter(null) drops a previously set value.
        if (this.filter != null) {
            header.addHeaderElement(ContactsNamespace.FILTER)
              .setValue(this.filter);
        }

        if (this.handler != null) {

            final SOAPHeaderElement header2
              = header.addHeaderElement(SyncConstants.BASE_KNOWLEDGE);

            if (this.notificationEnabled) {

                // The writer records a failure in its error field instead of throwing from the
                // visitor callback. That error is checked after the visit and rethrown from this
                // method.
                final SoapElementWriter writer = new SoapElementWriter(this, header2);
                this.handler.visitEntries(writer);

                if (writer.error != null) {
                    throw writer.error;
                }
            }
        }
    }
}
