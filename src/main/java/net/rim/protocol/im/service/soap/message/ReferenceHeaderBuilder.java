/*
 * Reads a SOAP message header into a SyncState for a service. Each element child of the
 * learned-knowledge header node is stored by local name with its text content, and getBuilder
 * returns that state. extractReferenceValue separately reads the first value from reference
 * properties.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncConstants;
import net.rim.protocol.im.service.sync.SyncState;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlsoap.schemas.ws._2004._08.addressing.ReferencePropertiesType;

class ReferenceHeaderBuilder {
	private final SyncState builder;

	ReferenceHeaderBuilder(ServiceDescriptor descriptor, SOAPMessage message) {
		try {
			builder = new SyncState(descriptor);

			Node behaviors = SoapXmlUtils.findNode(SyncConstants.LEARNED_KNOWLEDGE,
					(Node) message.getSOAPHeader());
			// Without that header node, the state keeps only what its constructor gives it.
			if (behaviors != null) {
				final NodeList behaviorList = behaviors.getChildNodes();
				for (int i = 0, limit = behaviorList.getLength(); i < limit; ++i) {
					final Node child = behaviorList.item(i);
					// Text and other non-element children, such as whitespace between tags, are
					// skipped.
					if (child.getNodeType() == Node.ELEMENT_NODE)
						builder.put(child.getLocalName(), child.getTextContent());
				}
			}
		} catch (SOAPException e) {
			throw rethrow(e);
		}
	}

	SyncState getBuilder() {
		return builder;
	}

	String extractReferenceValue(ReferencePropertiesType property) {
		// Requires the first entry to be a JAXBElement holding a String; an empty list throws
		// IndexOutOfBoundsException.
		final JAXBElement pair = (JAXBElement) property.getRest().get(0);
		return (String) pair.getValue();
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
