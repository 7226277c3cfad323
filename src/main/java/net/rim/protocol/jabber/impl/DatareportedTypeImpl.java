/*
 * Holds the list of field entries of a jabber:x:data reported block and converts it to and from
 * XML through the jaxbruntime serializer and unmarshalling-context types. The lazily created list
 * is the only instance state: the three serialize methods read it, and the nested Unmarshaller
 * appends to it. Each list item is either a self-contained Element, which writes its own tag, or a
 * bare field content object, which this class wraps in a jabber:x:data field element. The
 * Unmarshaller is a state machine that spawns a child handler for each incoming field, adds the
 * child's object to the list, and then either takes another field or hands control back to its
 * parent handler.
 */
package net.rim.protocol.jabber.impl;

/**
 * Binding implementation of DatareportedType that also takes part in unmarshalling, serialization
 * and validation through the interfaces it implements.
 */
public class DatareportedTypeImpl implements net.rim.protocol.jabber.DatareportedType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Backing list of field items, left null until first needed; the serialize methods treat null
     * as an empty list and do not create it.
     */
    protected com.sun.xml.bind.util.ListImpl _Field;
    /**
     * Public static link to the JAXBVersion class of this package; nothing in this class reads it.
     */
    public final static java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.DatareportedType.class;
    }

    /**
     * Creates the list on first access, wrapping a new ArrayList, so unmarshalling and getField
     * callers always get a non-null list and share one instance.
     */
    protected com.sun.xml.bind.util.ListImpl _getField()
    {
        if (_Field == null) {
            _Field = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Field;
    }

    /**
     * Hands out the live backing list, so items added to or removed from it change what
     * serializeBody later writes.
     */
    public java.util.List getField()
    {
        return this._getField();
    }

    /**
     * Each call returns a fresh handler bound to this object, so the parsed fields are appended to
     * this instance's list.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new net.rim.protocol.jabber.impl.DatareportedTypeImpl.Unmarshaller(context);
    }

    /**
     * Walks the list in order, writing one element per item; an empty or never-created list writes
     * nothing.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = ((_Field == null)?0 :_Field.size());
        while (idx0 != len0) {
            // An Element item writes its own start tag, attributes and end tag, so only its body
            // call is needed here.
            if (_Field.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Field.get(idx0++)), "Field");
            } else {
                // A bare item has no tag of its own, so a field element is opened around it,
                // followed by the serializer's fixed order of namespace URIs, end of namespace
                // declarations, attributes, end of attributes, body, end element.
                context.startElement("jabber:x:data", "field");
                // idx1 and idx2 are throwaway copies, so the URI and attribute passes read the
                // same item and only the body call advances idx0, by exactly one per item.
                int idx1 = idx0;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Field.get(idx1++)), "Field");
                context.endNamespaceDecls();
                int idx2 = idx0;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Field.get(idx2++)), "Field");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Field.get(idx0++)), "Field");
                context.endElement();
            }
        }
    }

    /**
     * Contributes attributes only for Element items, which hold their own tag; bare items put
     * their attributes on the wrapping field element inside serializeBody.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = ((_Field == null)?0 :_Field.size());
        while (idx0 != len0) {
            if (_Field.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Field.get(idx0++)), "Field");
            } else {
                // Bare items are skipped here but the index still moves, so the loop always ends
                // at len0.
                idx0 += 1;
            }
        }
    }

    /**
     * Same split as serializeAttributes: only Element items declare namespace URIs at this level,
     * while bare items declare theirs inside their field wrapper.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = ((_Field == null)?0 :_Field.size());
        while (idx0 != len0) {
            if (_Field.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Field.get(idx0++)), "Field");
            } else {
                idx0 += 1;
            }
        }
    }

    /**
     * Reports the public interface this class implements, the same value PRIMARY_INTERFACE_CLASS
     * returns.
     */
    public java.lang.Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.DatareportedType.class;
    }

    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused
     * afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Builds the grammar once, then wraps it in a new document declaration on every call, so each
     * validation run gets its own declaration over the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
 "" ));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that fills the outer object's field list from parse events; state starts at 0
     * and moves through 1, 2 and 3 as a field element is opened, read and closed.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Passes the context and a fixed string to the base handler, leaving state at its initial
         * value.
         */
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets the handler start at a given state instead of the initial one; state is set only
         * after the base constructor has run.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object this handler fills is always the enclosing DatareportedTypeImpl instance.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.DatareportedTypeImpl.this;
        }

        /**
         * Entry point for each start tag; states without a matching case, or a case that breaks,
         * fall through to the base handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The == tests compare references, so they match only when the context
                    // supplies interned name strings equal to these literals.
                    if (("field" == ___local)&&("jabber:x:data" == ___uri)) {
                        // A field element is handed whole to a DatafieldImpl child handler, whose
                        // object is appended to the list; 3 is the state this handler takes up
                        // when that child finishes.
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldImpl.class), 3, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("field" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // State 1 is inside a field whose attributes were pushed. If a label, type or var
                // attribute is still pending, it is consumed and the event is replayed to the
                // current handler; otherwise a DatafieldTypeImpl child is spawned for the field
                // content.
                case  1 :
                    int idx_1 = context.getAttribute("", "label");
                    if (idx_1 >= 0) {
                        context.consumeAttribute(idx_1);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_2 = context.getAttribute("", "type");
                    if (idx_2 >= 0) {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_3 = context.getAttribute("", "var");
                    if (idx_3 >= 0) {
                        context.consumeAttribute(idx_3);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Known child tags such as desc, required, value and option start a
                    // DatafieldTypeImpl child with return state 2, the same as the catch-all
                    // below.
                    if (("desc" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("required" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("option" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("option" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // Any other start tag also goes to a DatafieldTypeImpl child, so the content
                    // of a field is never rejected at this level.
                    _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                    return ;
                // State 3 follows a finished field: another jabber:x:data field repeats the spawn,
                // and any other start tag ends this object and goes back to the parent handler.
                case  3 :
                    if (("field" == ___local)&&("jabber:x:data" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DatafieldImpl.class), 3, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("field" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Closing tags move the machine on. A closing field in state 2 pops the attributes pushed
         * on entry and moves to state 3, where the next end tag returns control to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                // As in enterElement, pending label, type or var attributes are consumed and
                // replayed before a DatafieldTypeImpl child is spawned from this end tag.
                case  1 :
                    int idx_1 = context.getAttribute("", "label");
                    if (idx_1 >= 0) {
                        context.consumeAttribute(idx_1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_2 = context.getAttribute("", "type");
                    if (idx_2 >= 0) {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_3 = context.getAttribute("", "var");
                    if (idx_3 >= 0) {
                        context.consumeAttribute(idx_3);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                    return ;
                // After a child in state 2 returns, only the matching end of the field element is
                // accepted; any other end tag falls through to the base handler.
                case  2 :
                    if (("field" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            // Reached for state 0, and for state 2 when the end tag is not field.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes reach here only when the context replays them. In state 1 every attribute,
         * known or not, starts a DatafieldTypeImpl child that resumes in state 2.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    if (("label" == ___local)&&("" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("type" == ___local)&&("" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("var" == ___local)&&("" == ___uri)) {
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    // Attributes other than label, type and var are handled the same way, so none
                    // of them are rejected in state 1.
                    _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                // States 0 and 2 leave unexpected attributes to the base handler.
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Mirrors leaveElement for attribute ends: consume and replay a pending label, type or
         * var, otherwise spawn a DatafieldTypeImpl child; state 3 reverts to the parent.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    int idx_1 = context.getAttribute("", "label");
                    if (idx_1 >= 0) {
                        context.consumeAttribute(idx_1);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_2 = context.getAttribute("", "type");
                    if (idx_2 >= 0) {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_3 = context.getAttribute("", "var");
                    if (idx_3 >= 0) {
                        context.consumeAttribute(idx_3);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, ___uri, ___local, ___qname)));
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Text in state 1 follows the same consume-and-replay or spawn rule; in state 3 it returns
         * control to the parent, and in states 0 and 2 no case matches, so the text is dropped
         * without error.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Runtime exceptions from the casts or child handlers are caught so that text failures
            // go through handleUnexpectedTextException instead of escaping the parse.
            try {
                switch (state) {
                    case  1 :
                        int idx_1 = context.getAttribute("", "label");
                        if (idx_1 >= 0) {
                            context.consumeAttribute(idx_1);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_2 = context.getAttribute("", "type");
                        if (idx_2 >= 0) {
                            context.consumeAttribute(idx_2);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_3 = context.getAttribute("", "var");
                        if (idx_3 >= 0) {
                            context.consumeAttribute(idx_3);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        _getField().add(((net.rim.protocol.jabber.impl.DatafieldTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.DatafieldTypeImpl.class), 2, value)));
                        return ;
                    // Text after a finished field belongs to the parent element, so it is passed
                    // back rather than added to the list.
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Receives the text and the exception it caused, so that handler decides how to
                // report or recover.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
