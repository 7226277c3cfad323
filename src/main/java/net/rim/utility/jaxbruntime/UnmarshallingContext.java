/*
 * Declares the state that the event handlers of one unmarshalling run share, on top of the
 * namespace and datatype lookups inherited from NamespaceContext and ValidationContext. Handlers
 * form a stack, and the one on top receives each event. Attribute sets form a second stack, which
 * must stay aligned with the open elements.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.bind.ValidationEvent;
import javax.xml.namespace.NamespaceContext;

import org.relaxng.datatype.ValidationContext;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * State shared by the handlers of one unmarshalling run: the stack of handlers, the attributes of
 * the open elements, and the in-scope namespaces.
 */
public interface UnmarshallingContext extends NamespaceContext, ValidationContext {
    GrammarInfo getGrammarInfo();

    /**
     * Makes the handler current. When it is popped, the handler below gets leaveChild(memento).
     */
    void pushContentHandler(UnmarshallingEventHandler handler, int memento);

    void popContentHandler() throws SAXException;

    UnmarshallingEventHandler getCurrentHandler();

    /**
     * Stores the attributes of a new element; collectText tells whether the element's text is
     * passed on.
     */
    void pushAttributes(Attributes atts, boolean collectText);

    /**
     * Call once for each pushAttributes, at the end of the same element, so the attribute stack
     * keeps one entry per open element.
     */
    void popAttributes();

    /** Index of an unconsumed attribute of the current element, or -1. */
    int getAttribute(String uri, String local);

    Attributes getUnconsumedAttributes();

    /** Marks the attribute consumed and fires its enterAttribute/text/leaveAttribute events. */
    void consumeAttribute(int idx) throws SAXException;

    /** Marks the attribute consumed and returns its value. */
    String eatAttribute(int idx) throws SAXException;

    Locator getLocator();

    /**
     * Reports an event to the unmarshaller's event handler; throws when unmarshalling is to stop.
     */
    void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException;
}
