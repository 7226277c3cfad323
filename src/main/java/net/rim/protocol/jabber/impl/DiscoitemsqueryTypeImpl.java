/*
 * Holds the optional node attribute and the list of item children of an items query, and writes
 * them to XML or fills them from it. Writing takes three passes, serializeURIs,
 * serializeAttributes and serializeBody, and each one walks _Item in list order. Items that are
 * javax.xml.bind.Element instances handle their own output, while serializeBody wraps every other
 * item in an item element. Reading is a state machine in the inner Unmarshaller, which stores
 * node, adds each parsed item to the same lazily created list that getItem returns, and hands
 * control back to the parent handler at the first event it does not accept.
 */
package net.rim.protocol.jabber.impl;

public class DiscoitemsqueryTypeImpl implements net.rim.protocol.jabber.DiscoitemsqueryType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Value of the unqualified node attribute; while null, serializeAttributes writes no node
     * attribute at all.
     */
    protected java.lang.String _Node;
    /**
     * Stays null until _getItem first runs; the serialize methods treat null as an empty list and
     * do not create it.
     */
    protected com.sun.xml.bind.util.ListImpl _Item;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public java.lang.String getNode() {
        return _Node;
    }

    public void setNode(java.lang.String value) {
        _Node = value;
    }

    /**
     * The first call wraps a new ArrayList in ListImpl and later calls return that same instance,
     * so callers of getItem and the unmarshaller add to one shared list.
     */
    protected com.sun.xml.bind.util.ListImpl _getItem() {
                if (_Item == null) {
                    _Item = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
                }
                return _Item;
    }

    /**
     * Returns the live backing list rather than a copy, so entries a caller adds or removes are
     * what gets serialized.
     */
    public java.util.List getItem() {
        return this._getItem();
    }

    /**
     * Each call builds a new handler bound to this instance, so parsed values are written into
     * this object's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the item children in list order, as the body pass that follows serializeURIs and
     * serializeAttributes for the enclosing element.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        int idx = 0;
        // The size is read once, and a null list gives zero iterations without allocating one.
        int len = (this._Item == null)? 0 :this._Item.size();
        OUT: do {
            if (idx == len) {
                break OUT;
            }
            // An item that is already an Element writes its own element, so it is passed straight
            // to the body; any other item is bare content and needs a wrapper element.
            if (this._Item .get(idx) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Item.get(idx++)), "Item");
            } else {
                // For a bare item the serializer is driven in a fixed order: start tag, namespace
                // URIs, endNamespaceDecls, attributes, endAttributes, body, endElement.
                context.startElement("http://jabber.org/protocol/disco#items", "item");
                // idx2 and idx3 are throwaway copies, so the URI and attribute passes read the
                // same item and only the childAsBody call advances idx; with idx 0, all three
                // calls get item 0 and idx is 1 after that call.
                int idx2 = idx;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Item.get(idx2++)), "Item");
                context.endNamespaceDecls();
                int idx3 = idx;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Item.get(idx3++)), "Item");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Item.get(idx++)), "Item");
                context.endElement();
            }
        } while (true);
    }

    /**
     * Writes node first, then gives Element items their attribute pass; bare items are skipped
     * here because their attributes go inside their wrapper in serializeBody.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        int idx = 0;
        int len = (this._Item == null)? 0 :this._Item.size();
        // node
        if (this._Node!= null) {
            context.startAttribute("", "node");
            try {
                context.text(this._Node, "Node");
            } catch (java.lang.Exception e) {
                // A failure while converting node to text goes to
                // Util.handlePrintConversionException instead of propagating straight out of this
                // method.
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        OUT: do {
            if (idx == len) {
                break OUT;
            }
            if (this._Item .get(idx) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Item.get(idx++)), "Item");
            } else {
                // Skipping a bare item still advances idx, which keeps the loop moving toward len
                // so it ends.
                idx += 1;
            }
        } while (true);
    }

    /**
     * Same walk as serializeAttributes, but for namespace declarations: only Element items
     * contribute here, and bare items are handled in serializeBody.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        int idx = 0;
        int len = (this._Item == null)? 0 :this._Item.size();
        OUT: do {
            if (idx == len) {
                break OUT;
            }
            if (this._Item .get(idx) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Item.get(idx++)), "Item");
            } else {
                idx += 1;
            }
        } while (true);
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.DiscoitemsqueryType.class;
    }

    /**
     * The grammar is deserialized on the first call only and cached in the static schemaFragment;
     * every call wraps it in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Shared by all instances of this class and null until createRawValidator first fills it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment = null;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.DiscoitemsqueryType.class;
    }

    /**
     * Uses these states: 0 at start, 1 inside the node attribute, 2 after its text, 3 and 6
     * accepting item elements, 4 reading the attributes of a bare item, and 5, the state argument
     * given to a spawned item-type child.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Starts the machine in a given state instead of 0, for resuming partway through an
         * element.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the enclosing instance as the object this handler fills in.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl.this;
        }

        /**
         * In state 0 node is taken from the pending attributes, because it may arrive with no
         * separate attribute event; the state then moves to 3 and continue OUTER re-dispatches the
         * same event. For a query with node x and two item elements: the first item makes the
         * machine store x, go to 3 and spawn a child; the second item is spawned in state 6; the
         * closing query tag in state 6 reverts to the parent.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int idx;
            OUTER: while (true) {
                switch (state) {
                    case  0 :
                        idx = context.getAttribute("", "node");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        // The names are compared with ==, so they must be the very same String
                        // instances as these literals, not just equal text.
                        if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                            // Spawns a DiscoitemsitemImpl child handler for the item element with
                            // 6 as its state argument and adds the child to the list.
                            _getItem().add(((net.rim.protocol.jabber.impl.DiscoitemsitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DiscoitemsitemImpl.class), 6, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        // If the element is not an item, the machine moves to 6 and retries there,
                        // so a query with zero items is accepted.
                        state = 6;
                        continue OUTER;
                    case  4 :
                        // If an action or jid attribute is pending, it is consumed and the event
                        // is forwarded to whichever handler is now current.
                        idx = context.getAttribute("", "action");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);return ; } while (false);
                        }
                        idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);return ; } while (false);
                        }
                        break;
                    case  6 :
                        if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                            _getItem().add(((net.rim.protocol.jabber.impl.DiscoitemsitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DiscoitemsitemImpl.class), 6, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        // Any element other than item ends this query, and the parent handler
                        // receives the event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break OUTER;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the raw string into _Node with no type conversion; an exception is passed to
         * handleParseConversionException.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException {
            net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl target;
            try {
                target = net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl.this;
                target._Node = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A query that closes with no items passes through 0, 3 and 6 in one call and ends by
         * reverting to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int idx;
            OUTER: while (true) {
                switch (state) {
                    case  0 :
                        idx = context.getAttribute("", "node");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  4 :
                        idx = context.getAttribute("", "action");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);return ; } while (false);
                        }
                        idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);return ; } while (false);
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5 :
                        // Closing a bare item pops the attributes that were pushed when it opened
                        // and goes back to 6 for the next item.
                        if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    default:
                        break OUTER;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * A node attribute sets state 1 so the next text is stored as node; any other attribute
         * moves through 3 to 6 and goes to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            OUTER: while (true) {
                switch (state) {
                    case  0 :
                        if (("node" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  4 :
                        if (("action" == ___local)&&("" == ___uri)) {
                            // An action or jid attribute starts a DiscoitemsitemTypeImpl child,
                            // passing 5 as its state argument, and adds that child to the list.
                            _getItem().add(((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl.class), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if (("jid" == ___local)&&("" == ___uri)) {
                            _getItem().add(((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl.class), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break OUTER;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 2, the end of the node attribute returns to 3, where items are accepted.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int idx;
            OUTER: while (true) {
                switch (state) {
                    case  0 :
                        idx = context.getAttribute("", "node");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                        }
                        state = 3;
                        continue OUTER;
                    case  2 :
                        if (("node" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  4 :
                        idx = context.getAttribute("", "action");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);return ; } while (false);
                        }
                        idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            do { context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);return ; } while (false);
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break OUTER;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 1 the text becomes node and the state moves to 2; in state 6, text is handed to
         * the parent.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {
            int idx;
            try {
                OUTER: while (true) {
                    switch (state) {
                        case  0 :
                            idx = context.getAttribute("", "node");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                            }
                            state = 3;
                            continue OUTER;
                        case  3 :
                            state = 6;
                            continue OUTER;
                        case  4 :
                            idx = context.getAttribute("", "action");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                do { context.getCurrentHandler().text(value);return ; } while (false);
                            }
                            idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                do { context.getCurrentHandler().text(value);return ; } while (false);
                            }
                            // In state 4, text is ignored when neither action nor jid is pending.
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        default:
                            break OUTER;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while handling text is reported through
                // handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
