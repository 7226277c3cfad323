/*
 * Base for incoming messages that carry sync reference headers. The constructor hands the SOAP
 * message to DeviceAddressMessage and also builds a ReferenceHeaderBuilder from it. The sync state
 * and reference value extraction are both drawn from that builder, and the object acts as its own
 * sync message.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.sync.SyncState;
import net.rim.protocol.im.service.soap.FaultInspector;
import net.rim.protocol.im.service.soap.SyncReply;

import org.xmlsoap.schemas.ws._2005._08.ssync.ObjectReferenceType;

abstract class ReferencedObjectMessage extends DeviceAddressMessage implements SyncReply, SyncChange {
	private final ReferenceHeaderBuilder referenceBuilder;

    ReferencedObjectMessage(ServiceDescriptor aDescriptor, SOAPMessage msg, QName qName) {
        super(msg, qName);
        // The builder reads the same message, with the subclass's service descriptor.
        referenceBuilder = new ReferenceHeaderBuilder(aDescriptor, msg);
    }

    @Override
    public SyncState getSyncState() {
        // The sync state is whatever the reference builder's getBuilder returns.
        return referenceBuilder.getBuilder();
    }

    /**
     * The request is itself the message the handler receives.
     */
    @Override
    public SyncInfo getMessage() {
        return this;
    }

    @Override
    public void accept(FaultInspector visitor) {
        // Passes this object to the fault inspector.
        visitor.visit(this);
    }
    
    protected String extractReferenceValue(ObjectReferenceType aReference) {
		// Only the reference properties of the given reference are passed on; a null reference
		// throws NullPointerException.
		return referenceBuilder.extractReferenceValue(aReference.getReferenceProperties());
	}
}
