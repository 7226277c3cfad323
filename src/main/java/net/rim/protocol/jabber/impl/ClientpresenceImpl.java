/*
 * Binds the jabber:client presence element to an object, writing it out as XML and reading it back
 * from a stream of parser events. Serialization emits the element wrapper and delegates namespace
 * declarations, attributes and content to ClientpresenceTypeImpl, in the order the serializer
 * expects. Unmarshalling is a small state machine in the inner Unmarshaller. State 0 waits for the
 * presence start tag, state 1 drains pending from, id, to, type and xml:lang attributes or hands
 * content to the superclass's unmarshaller, state 2 waits for the matching end tag, and state 3
 * returns control to the parent handler. The attribute set pushed at the start tag is popped only
 * at the end tag, so those two events must pair up.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Clientpresence;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds the element name and namespace on top of ClientpresenceTypeImpl, which holds the actual
 * attributes and content.
 */
public class ClientpresenceImpl
    extends net.rim.protocol.jabber.impl.ClientpresenceTypeImpl
    implements net.rim.protocol.jabber.Clientpresence, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Shared by all instances and filled lazily by createRawValidator, so it stays null until the
     * first validator is requested.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface as getPrimaryInterface, but as a static method usable without an
     * instance.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.Clientpresence.class;
    }

    /**
     * Together with the local name, this is the element identity that serializeBody writes and the
     * Unmarshaller matches on.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public String ____jaxb_ri____getLocalName() {
        return "presence";
    }

    /**
     * Each call gives a fresh handler in state 0 whose owner is this instance, so parsed values
     * land in this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ClientpresenceImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs namespace declarations before endNamespaceDecls and attributes before
     * endAttributes, so the three superclass calls must keep this order.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:client", "presence");
        // The superclass versions are called explicitly because this class overrides serializeURIs
        // and serializeAttributes with empty bodies.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        // Writes child content between the closed start tag and endElement.
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so a parent that asks this object for attributes gets none; this element writes
     * its own attributes inside serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason as serializeAttributes: namespace declarations are emitted from
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (Clientpresence.class);
    }

    /**
     * The grammar is deserialized once on the first call and reused, while each call returns a new
     * REDocumentDeclaration wrapping it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Inner class, so owner() and the spawned superclass unmarshallers are tied to the enclosing
     * ClientpresenceImpl instance.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Calls the public constructor first and then overwrites state, letting a caller start the
         * machine past state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (ClientpresenceImpl.this);
        }

        /**
         * Any state or element not matched below, including a start tag in state 2, falls through
         * to the base-class handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int idx0;
            int idx1;
            int idx2;
            int idx3;
            int idx4;
            switch (state) {
                case  0 :
                    // The == comparisons match only when the context passes the same String
                    // instances as these literals, meaning interned names.
                    if (((___local == "presence")&&(___uri == "jabber:client"))) {
                        // Saves the element's attributes in the context so state 1 can look them
                        // up and consume them one at a time.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is closed, a further start tag belongs to the parent, so
                    // control is handed back along with the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // Checks from, id, to, type and xml:lang in that order. The first one still
                // pending is consumed and the same event is replayed to whichever handler the
                // context now reports as current, so only one attribute is handled per event.
                case  1 :
                    idx0 = context.getAttribute("", "from");
                    if (idx0 >= 0) {
                        context.consumeAttribute(idx0);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx1 = context.getAttribute("", "id");
                    if (idx1 >= 0) {
                        context.consumeAttribute(idx1);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx2 = context.getAttribute("", "to");
                    if (idx2 >= 0) {
                        context.consumeAttribute(idx2);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx3 = context.getAttribute("", "type");
                    if (idx3 >= 0) {
                        context.consumeAttribute(idx3);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx4 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx4 >= 0) {
                        context.consumeAttribute(idx4);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // With no known attribute left, element content is handed to a new superclass
                    // unmarshaller, and this handler resumes in state 2 when it finishes.
                    spawnHandlerFromEnterElement(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Mirrors enterElement's state 1 attribute draining. The end tag is accepted only in state
         * 2, and other cases go to the base-class handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx21;
            int idx22;
            int idx23;
            int idx24;
            int idx25;
            switch (state) {
                case  2 :
                    // Popping here balances the push made at the start tag in state 0; after it
                    // the element is complete and state becomes 3.
                    if (((___local == "presence")&&(___uri == "jabber:client"))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    idx21 = context.getAttribute("", "from");
                    if (idx21 >= 0) {
                        context.consumeAttribute(idx21);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx22 = context.getAttribute("", "id");
                    if (idx22 >= 0) {
                        context.consumeAttribute(idx22);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx23 = context.getAttribute("", "to");
                    if (idx23 >= 0) {
                        context.consumeAttribute(idx23);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx24 = context.getAttribute("", "type");
                    if (idx24 >= 0) {
                        context.consumeAttribute(idx24);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx25 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx25 >= 0) {
                        context.consumeAttribute(idx25);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    // An end tag with no pending attributes, for example an empty presence
                    // element, still goes through the superclass unmarshaller so it can finish
                    // before state 2.
                    spawnHandlerFromLeaveElement(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Unlike the other event methods, this one does not drain pending attributes. In state 1
         * every branch spawns the superclass unmarshaller with return state 2.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // The attribute itself is parsed by ClientpresenceTypeImpl's unmarshaller;
                    // this class only routes the event there.
                    if (((___local == "from")&&(___uri == ""))) {
                        spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (((___local == "")&&(___uri == ""))) {
                        spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (((___local == "")&&(___uri == ""))) {
                        spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (((___local == "type")&&(___uri == ""))) {
                        spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (((___local == "lang")&&(___uri == "http://www.w3.org/XML/1998/namespace"))) {
                        spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    // The final spawn covers any attribute not matched above, so state 1 never
                    // falls through to the base-class handler for attributes.
                    spawnHandlerFromEnterAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Same drain order as the other events. In state 3 the event goes back to the parent, and
         * other states fall through to the base-class handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx35;
            int idx36;
            int idx37;
            int idx38;
            int idx39;
            switch (state) {
                case  1 :
                    idx35 = context.getAttribute("", "from");
                    if (idx35 >= 0) {
                        context.consumeAttribute(idx35);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx36 = context.getAttribute("", "id");
                    if (idx36 >= 0) {
                        context.consumeAttribute(idx36);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx37 = context.getAttribute("", "to");
                    if (idx37 >= 0) {
                        context.consumeAttribute(idx37);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx38 = context.getAttribute("", "type");
                    if (idx38 >= 0) {
                        context.consumeAttribute(idx38);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx39 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx39 >= 0) {
                        context.consumeAttribute(idx39);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    // Nothing pending, so the superclass unmarshaller receives the event and
                    // control returns in state 2.
                    spawnHandlerFromLeaveAttribute(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 first drains pending attributes, then spawns the superclass
         * unmarshaller. In state 3 the text goes back to the parent, and in any other state it is
         * ignored because there is no fallback call.
         */
        public void handleText(String value)
            throws SAXException
        {
            int idx49;
            int idx50;
            int idx51;
            int idx52;
            int idx53;
            // RuntimeExceptions raised while routing or converting text are caught here so they
            // are reported together with the offending text.
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        idx49 = context.getAttribute("", "from");
                        if (idx49 >= 0) {
                            context.consumeAttribute(idx49);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx50 = context.getAttribute("", "id");
                        if (idx50 >= 0) {
                            context.consumeAttribute(idx50);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx51 = context.getAttribute("", "to");
                        if (idx51 >= 0) {
                            context.consumeAttribute(idx51);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx52 = context.getAttribute("", "type");
                        if (idx52 >= 0) {
                            context.consumeAttribute(idx52);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx53 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (idx53 >= 0) {
                            context.consumeAttribute(idx53);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        spawnHandlerFromText(((ClientpresenceTypeImpl) ClientpresenceImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                }
            } catch (RuntimeException e) {
                // Passes both the text and the exception, so the failure report can name the value
                // that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
