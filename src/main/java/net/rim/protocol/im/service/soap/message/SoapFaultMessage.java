/*
 * Wraps a SOAP message whose body holds a fault and exposes it as a sync response: code, first
 * reason text, first subcode, a numeric error code and a debug description read from detail
 * entries. The fault is taken from the body once at construction. accept passes the message to a
 * BaseHandler as a SyncResponse or to a FaultInspector, and getResponse returns the message
 * itself.
 */
package net.rim.protocol.im.service.soap.message;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.session.CoreConstants;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.soap.FaultDetailNames;
import net.rim.protocol.im.service.soap.FaultInspector;
import net.rim.protocol.im.service.soap.SyncMessageReply;

import org.w3c.dom.DOMException;
import net.rim.shared.service.log.LogService;

public class SoapFaultMessage extends DeviceAddressMessage implements SyncResponse, SyncMessageReply {
    static final String ADDRESSING_FAULT_ACTION = "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";

    private final SOAPFault fault;

    SoapFaultMessage(SOAPMessage msg) throws SOAPException {
        super(msg, null);
        fault = msg.getSOAPBody().getFault();
    }

    @Override
    public String getCode() {
        return fault.getFaultCode();
    }

    @Override
    public String getReason() {
        String reason = null;
        try {
            Iterator reasonTexts = fault.getFaultReasonTexts();
            // Only the first reason text is used; with none the result is null.
            if (reasonTexts.hasNext())
                reason = (String) reasonTexts.next();
        } catch (SOAPException e) {
            // A failure to read the reasons is returned as text instead of thrown.
            reason = "Encountered error retreiving reason: " + e.getMessage();
        }
        return reason;
    }

    @Override
    public String getDetails() {
        String details = null;
        // Only the local part of the first subcode is returned, for example Sender for ns:Sender;
        // null if there are none.
        Iterator subcodeIterator = fault.getFaultSubcodes();
        if (subcodeIterator.hasNext()) {
            details = ((QName) subcodeIterator.next()).getLocalPart();
        }
        return details;
    }

    @Override
    public int getErrorCode() {
        // Returns 0 when there is no detail, no matching entry, or text that is not an int; for
        // example 42 gives 42, while abc is logged as a warning and gives 0.
        int error = 0;
        if (!fault.hasDetail())
            return error;

        String errorText = getDetailText(FaultDetailNames.ERROR_CODE);
        if (errorText != null) {
            try {
                error = Integer.parseInt(errorText);
            } catch (NumberFormatException e) {
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, e);
            }
        }
        return error;
    }

    @Override
    public String getDescription() {
        String desc = null;
        // Null unless a detail entry matching CoreConstants.DEBUG_QNAME exists.
        if (fault.hasDetail()) {
            desc = getDetailText(CoreConstants.DEBUG_QNAME);
        }
        return desc;
    }

    @Override
    public String getAction() {
        return ADDRESSING_FAULT_ACTION;
    }

    @Override
    public void accept(BaseHandler handler) {
        handler.onResponse((SyncResponse) this);
    }

    @Override
    public void accept(FaultInspector inspector) {
        inspector.inspect(this);
    }

    @Override
    public SyncResponse getResponse() {
        return this;
    }

    /**
     * Returns the text of the first detail entry whose local name and namespace both match, or
     * null when none matches or its text cannot be read. Callers check hasDetail first, since
     * getDetail gives null when the fault has no detail.
     */
    private String getDetailText(QName name) {
        String text = null;
        // Check for related detail
        Iterator detailsIterator = fault.getDetail().getDetailEntries();
        while (detailsIterator.hasNext()) {
            DetailEntry thisDetail = (DetailEntry) detailsIterator.next();
            if (name.getLocalPart().equals(thisDetail.getLocalName())
                && name.getNamespaceURI().equals(thisDetail.getNamespaceURI())) {
                try {
                    text = thisDetail.getTextContent();
                } catch (DOMException e) {
                    Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, e);
                }
                break;
            }
        }
        return text;
    }
}
