/*
 * Maps the muc#admin query element to an object holding an ordered list of item children, and
 * converts between XML and that list in both directions. Reading goes through the inner
 * Unmarshaller, a state machine driven by enter, leave and text events. Each item element it meets
 * spawns a child handler, and the finished object is appended to the same list that getItem
 * returns. Writing goes through the three serialize methods, which the serializer calls for
 * namespace URIs, attributes and body. List entries that are not javax.xml.bind.Element get an
 * item wrapper written here, while Element entries are passed on without one. createRawValidator
 * supplies a schema grammar, cached in a static field, for validation.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.jabber.MucAdminqueryType;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// JAXB Content class.
public class MucAdminqueryTypeImpl implements net.rim.protocol.jabber.MucAdminqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Links this class to JAXBVersion through a public constant that any caller can read without
     * an instance.
     */
    public static final Class version = JAXBVersion.class;

    /**
     * Returns the same interface class as getPrimaryInterface, but as a static method that needs
     * no instance.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() { return MucAdminqueryType.class; }

    /**
     * Backing store for the item children. It stays null until first requested, and the serialize
     * methods read a null list as empty rather than creating it.
     */
    protected ListImpl _Item;
    protected ListImpl _getItem() {
        // The list is created on first access, so an object with no items never allocates one.
        // Every caller after that shares this single instance.
        if (_Item == null) { _Item = new ListImpl(new ArrayList()); }
        return _Item;
    }

    /**
     * Gets the "Item" element.
     *
     * This method returns a reference to a mutable object, rather than returning a copy. Modifying the
     * list therefore has an immediate effect on the "Item" element.
     *
     * @return always non-null reference to a {@link java.util.List}.
     */
    public List getItem() {
        // The unmarshaller appends through the same accessor, so items added during parsing appear
        // here in the order they were spawned.
        return _getItem();
    }

    /**
     * Create a new unmarshaller that starts unmarshalling the body.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(
            net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
      // The size is captured once before the loop. A list that is empty or was never created gives
      // zero, and nothing is written.
      int idx0 = 0, len0 = (this._Item == null)?0:this._Item.size();
      while( idx0!=len0 ) {
        // Entries that are not Element instances are wrapped here in an item element in the
        // muc#admin namespace. Their URIs, attributes and body are written inside that wrapper.
        if(!(this._Item.get(idx0) instanceof javax.xml.bind.Element)) {
            // The calls keep the serializer's phases in a fixed order: namespace URIs, end of
            // namespace declarations, attributes, end of attributes, body, end of element. Each
            // child call is asked only for the part that fits the current phase.
            context.startElement("http://jabber.org/protocol/muc#admin", "item");
            { int idx1 = idx0;
            // idx1 is a fresh copy of idx0, so each of the three child calls reads the same entry.
            // Its post-increment never moves the loop index.
            context.childAsURIs(((JAXBObject)this._Item.get(idx1++)), "Item");
            }
            context.endNamespaceDecls();
            { int idx1 = idx0;
            context.childAsAttributes(((JAXBObject)this._Item.get(idx1++)), "Item");
            }
            context.endAttributes();
            { int idx1 = idx0;
            context.childAsBody(((JAXBObject)this._Item.get(idx1++)), "Item");
            }
    
            context.endElement();
            // The loop index advances exactly once per wrapped entry, and continue skips the
            // Element path below.
            idx0 += 1;
            continue;
        }
        // An Element entry goes straight to the body phase without a wrapper from this class. The
        // post-increment here is what advances the loop in this case.
        context.childAsBody(((JAXBObject)this._Item.get(idx0++)), "Item");
    
      }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
        
      // During this object's own attribute phase, only Element entries take part. The attributes
      // of non-Element entries were already written inside their item wrapper by serializeBody.
      int idx0 = 0, len0 = (this._Item == null)?0:this._Item.size();
      while( idx0!=len0 ) {
        if(!(this._Item.get(idx0) instanceof javax.xml.bind.Element)) {idx0 += 1; continue;}
        context.childAsAttributes( ((JAXBObject)this._Item.get(idx0++)), "Item" );
      }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
        
      // Works like serializeAttributes but for namespace URIs: only Element entries add
      // declarations at this level, and wrapped entries emit theirs inside their own item element.
      int idx0 = 0, len0 = (this._Item == null)?0:this._Item.size();
      while( idx0!=len0 ) {
        if(!(this._Item.get(idx0) instanceof javax.xml.bind.Element)) {idx0 += 1; continue;}
        context.childAsURIs( ((JAXBObject)this._Item.get(idx0++)), "Item" );
      }
    }

    public Class getPrimaryInterface() {
        return MucAdminqueryType.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and kept in the static field shared by all
        // instances. Each call still returns a new declaration that wraps the cached grammar.
        if(schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
              ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }


    /**
     * Shared by every instance. It is null until createRawValidator first runs.
     */
    private static Grammar schemaFragment;



    /**
     * Implements a unmarshaller for MucAdminqueryType interface.
     *
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Hands the context and a fixed string to the base handler. The protected overload below
         * then overwrites the state, so a handler can begin from any given state.
         */
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills in.
         */
        public Object owner() {
            return MucAdminqueryTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException {
            int attIdx;
            // The labelled do-while runs only once. A state whose checks all fail breaks out of
            // the switch and falls through to the base class call at the end.
            background: do {
                switch (this.state) {
                    // State 0 is before any child has been read. An item element in the muc#admin
                    // namespace spawns a MucAdminitemImpl child with 3 as the state to continue
                    // from, and the resulting object is appended to the list.
                    case 0:
                        if ((("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            _getItem().add(((MucAdminitemImpl) spawnChildFromEnterElement((MucAdminitemImpl.class),3,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    // In state 1, the code checks affiliation, jid, nick and role in that order.
                    // The first one still pending is consumed, and the same element event is then
                    // re-sent to whichever handler is current after that.
                    case 1:
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if ((("actor" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterElement((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("actor" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterElement((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("reason" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterElement((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // When no listed attribute is pending, any element starts a
                        // MucAdminitemTypeImpl child that continues from state 2, and its object
                        // is appended.
                        _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterElement((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname, __atts)));
                        return ;
                    // State 3 follows a finished item. Another muc#admin item starts the next
                    // child, and any other element returns the event to the parent handler, which
                    // ends this object.
                    case 3:
                        if ((("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            _getItem().add(((MucAdminitemImpl) spawnChildFromEnterElement((MucAdminitemImpl.class),3,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            } while (false);
            // Events that no state accepted reach the base class, which decides how to report
            // them.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException {
            int attIdx;
            background: do {
                switch (this.state) {
                    // Uses the same attribute check as enterElement, but forwards the end-tag
                    // event to the current handler after consuming the attribute.
                    case 1:
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        // If no listed attribute is pending, the end tag itself spawns a
                        // MucAdminitemTypeImpl child that continues from state 2.
                        _getItem().add(((MucAdminitemTypeImpl) spawnChildFromLeaveElement((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                        return ;
                    // In state 2, the end of the muc#admin item pops the attributes pushed when it
                    // was entered, keeping pushes and pops paired. The handler then moves to state
                    // 3 so that another item or the parent can follow.
                    case 2:
                        if ((("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    // In state 3, an end tag belongs to an enclosing element, so control goes back
                    // to the parent handler.
                    case 3:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
            } while (false);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
            background: do {
                switch (this.state) {
                    // In state 1, every branch here, whether the name is matched or not, spawns a
                    // MucAdminitemTypeImpl child that continues from state 2 and appends its
                    // object.
                    case 1:
                        if ((("affiliation" == ___local)&&("" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                            return ;
                        }
                        if ((("affiliation" == ___local)&&("" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                            return ;
                        }
                        if ((("nick" == ___local)&&("" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                            return ;
                        }
                        if ((("role" == ___local)&&("" == ___uri))) {
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                            return ;
                        }
                        _getItem().add(((MucAdminitemTypeImpl) spawnChildFromEnterAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                        return ;
                    // In state 3, attribute events belong to the parent, so they are handed back.
                    case 3:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            } while (false);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
            int attIdx;
            background: do {
                switch (this.state) {
                    // Same ordered check over the four attribute names as the other events, here
                    // forwarding the attribute-end event after consuming.
                    case 1:
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        // If no listed attribute is pending, this event also spawns a
                        // MucAdminitemTypeImpl child that continues from state 2.
                        _getItem().add(((MucAdminitemTypeImpl) spawnChildFromLeaveAttribute((MucAdminitemTypeImpl.class),2,___uri, ___local, ___qname)));
                        return ;
                    // In state 3, the event returns to the parent, as it does in every other event
                    // method.
                    case 3:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            } while (false);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
        throws SAXException {
            // A RuntimeException raised on the text path goes to handleUnexpectedTextException
            // instead of propagating to the caller.
            try {
                int attIdx;
                background: do {
                    switch (this.state) {
                        case 1:
                            // Text in state 1 follows the same order: the first pending attribute
                            // among affiliation, jid, nick and role is consumed, and the text is
                            // forwarded to the current handler.
                            attIdx = context.getAttribute("", "affiliation");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                // This break leaves only the switch and reaches the return below,
                                // so the text is not also passed to the parent.
                                break;
                            }
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                break;
                            }
                            attIdx = context.getAttribute("", "nick");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                break;
                            }
                            attIdx = context.getAttribute("", "role");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                break;
                            }
                            // With no pending attribute, the text starts a MucAdminitemTypeImpl
                            // child that continues from state 2.
                            _getItem().add(((MucAdminitemTypeImpl) spawnChildFromText((MucAdminitemTypeImpl.class),2,value)));
                            return ;
                        case 3:
                            // break background leaves the whole do-while and skips the return, so
                            // only state 3 reaches revertToParentFromText.
                            break background;
                    }
                    // States 0 and 2 match no case and also arrive here, so their text is dropped
                    // with no effect.
                    return ;
                } while (false);
                // Hands the text to the parent handler, which ends this object's part of the
                // parse.
                revertToParentFromText(value);
                return ;
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
