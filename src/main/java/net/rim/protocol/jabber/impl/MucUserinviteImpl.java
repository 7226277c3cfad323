/*
 * Binds the muc#user invite element to a Java object by wrapping MucUserinviteTypeImpl, which
 * holds the element's content, in an element of that name and namespace. Writing the element
 * brackets the base type's namespace, attribute and body output with the element's own start and
 * end tags. Reading it is driven by the inner Unmarshaller state machine: state 0 waits for the
 * invite start tag, state 1 hands the attributes and children to the base type's unmarshaller,
 * state 2 waits for the matching end tag, and state 3 returns control to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class MucUserinviteImpl
    extends MucUserinviteTypeImpl
    implements net.rim.protocol.jabber.MucUserinvite, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public constant linking this class to the JAXBVersion class in the same package.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Shared by every instance; filled in on the first call to createRawValidator and reused after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.MucUserinvite.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "invite";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUserinviteImpl.Unmarshaller(context);
    }

    /**
     * The steps must run in this order, because the serializer expects namespace declarations,
     * then attributes, then content. The URIs and attributes come from the base type, which owns
     * the element's data, not from this class's empty overrides below.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://jabber.org/protocol/muc#user", "invite");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty so that a parent writing this object does not put the base type's attributes on its
     * own element; serializeBody already emits them inside the invite tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserinvite.class;
    }

    /**
     * The grammar is deserialized only while the static field is still null, so later validators
     * reuse the cached one.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads SAX events for one invite element into the enclosing instance. The inherited state
     * field tracks progress through states 0 to 3.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume partway through, for example in state 1 when the start tag has
         * already been read elsewhere.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object that this handler fills in.
         */
        public java.lang.Object owner() {
            return MucUserinviteImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case  0 :
                    // The == tests compare references, so a match depends on the context passing
                    // the same String instances as these literals, as interned names would be.
                    if (("invite" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        // The element's attributes are pushed here and popped at the end tag in
                        // state 2, so each enter must pair with exactly one leave.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // In state 1, a from or to attribute that is still pending is consumed first.
                    // The same event is then sent again to whatever handler is now current, so
                    // attributes are handled before child content.
                    idx = context.getAttribute("", "from");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx = context.getAttribute("", "to");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        // Child content is read by the base type's unmarshaller. When that
                        // unmarshaller finishes, control comes back here with the state set to 2.
                        spawnHandlerFromEnterElement(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        spawnHandlerFromEnterElement(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        spawnHandlerFromEnterElement(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // An element that is none of the named children is also passed to the base
                    // type's unmarshaller, with the same next state.
                    spawnHandlerFromEnterElement(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                // Once the element is complete, any further event belongs to the enclosing
                // handler.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events that do not fit the current state fall through to the inherited handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case  2 :
                    // Only the invite end tag completes the element. Any other end tag in state 2
                    // falls through to the inherited handling.
                    if (("invite" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // The end of an empty invite element arrives while still in state 1. It is passed
                // to the base type's unmarshaller, which can then finish and return with state 2.
                case  1 :
                    idx = context.getAttribute("", "from");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "to");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromLeaveElement(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    // The from and to attributes, and any other attribute, all start the base
                    // type's unmarshaller. That handler reads the value and then resumes here in
                    // state 2.
                    if (("from" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("to" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromEnterAttribute(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                // Uses the same pending-attribute check as the element events, so a leftover from
                // or to attribute is consumed before the event goes on.
                case  1 :
                    idx = context.getAttribute("", "from");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "to");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromLeaveAttribute(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1, such as the text of an element with no children, is treated like the
         * other events. Any pending attributes are consumed first, and otherwise the base type's
         * unmarshaller takes the text.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        int idx = context.getAttribute("", "from");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx = context.getAttribute("", "to");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        spawnHandlerFromText(((MucUserinviteTypeImpl) MucUserinviteImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while handling the text, for example during value
                // conversion, is routed to the inherited handler together with the text that
                // caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
