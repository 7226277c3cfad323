/*
 * Binds a privacy list element of the jabber:iq:privacy namespace to an object holding a name
 * attribute and an ordered list of item children, and converts it in both directions. The
 * serializer drives output in three separate passes: namespace URIs, then attributes, then body.
 * Items that are Element instances write their own wrapping element, while any other item gets an
 * "item" element opened here around its content. Reading XML is done by the inner Unmarshaller, a
 * state machine that stores the name attribute and then spawns a child handler per item, appending
 * each result to the same lazily created item list that serialization walks.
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

import javax.xml.bind.Element;

import net.rim.protocol.jabber.PrivacylistType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacylistTypeImpl implements PrivacylistType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Gives the same interface class that getPrimaryInterface returns.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return PrivacylistType.class;
    }

// Fields

    protected ListImpl _Item;
    /**
     * Name attribute text; null until setName or unmarshalling stores a value.
     */
    protected String _Name;
    public final static Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

// Methods

    protected ListImpl _getItem() {
        // Creating the list on first use means getItem never returns null; the serialize methods
        // test _Item for null directly, so serializing an empty object allocates nothing.
        if (_Item == null) {
            _Item = new ListImpl(new ArrayList());
        }
        return _Item;
    }

    /**
     * Returns the live backing list, so additions made by the caller are written by the next
     * serialization.
     */
    public List getItem() {
        return _getItem();
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PrivacylistTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Every branch below advances idx by exactly one, so the loop ends after visiting each
        // item once.
        int idx = 0;
        int len = (_Item == null)?0 :_Item.size();
        while (idx!= len) {
            // An Element item writes its own start and end tags, so only its body is requested
            // here.
            if (_Item.get(idx) instanceof Element) {
                context.childAsBody(((JAXBObject) _Item.get(idx++)), "Item");
            } else {
                // A non-Element item needs a wrapper element, and the serializer requires its URIs
                // before endNamespaceDecls and its attributes before endAttributes; idx_uris and
                // idx_attrs are throwaway copies so that only the final body call advances idx.
                context.startElement("jabber:iq:privacy", "item");
                int idx_uris = idx;
                context.childAsURIs(((JAXBObject) _Item.get(idx_uris++)), "Item");
                context.endNamespaceDecls();
                int idx_attrs = idx;
                context.childAsAttributes(((JAXBObject) _Item.get(idx_attrs++)), "Item");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Item.get(idx++)), "Item");
                context.endElement();
            }
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = (_Item == null)?0 :_Item.size();
        // The name attribute is written before any item attributes; a conversion failure goes to
        // the Util handler instead of being thrown here.
        context.startAttribute("", "name");
        try {
            context.text(_Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        while (idx!= len) {
            // Only Element items add attributes at this level. For a list [A, B] where A is an
            // Element and B is not, A's attributes go here and B is skipped, because B's
            // attributes belong on the wrapper element opened in serializeBody.
            if (_Item.get(idx) instanceof Element) {
                context.childAsAttributes(((JAXBObject) _Item.get(idx++)), "Item");
            } else {
                idx += 1;
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = (_Item == null)?0 :_Item.size();
        while (idx!= len) {
            // Same split as serializeAttributes: non-Element items declare their URIs inside their
            // own wrapper element during serializeBody.
            if (_Item.get(idx) instanceof Element) {
                context.childAsURIs(((JAXBObject) _Item.get(idx++)), "Item");
            } else {
                idx += 1;
            }
        }
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.PrivacylistType.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once and kept in a static field shared by all instances;
        // each call still returns a new declaration around it.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

// Inner classes

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing from a chosen state instead of the initial one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // Returns the enclosing object, so the items parsed by this handler land in that
            // object's fields.
            return PrivacylistTypeImpl.this;
        }

        /**
         * States: 0 awaits the name, 1 is inside the name attribute, 2 has read its text, 3 has
         * the name, 4 is inside an item's attributes, 5 follows an action child, 6 sits between
         * items; cases that only change state use continue to process the same event again.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int idx0;
            PrivacyitemImpl child0;
            PrivacyitemImpl child1;
            // states that only advance the state machine are re-dispatched by the loop
            while (true) {
                switch (state) {
                    case  6 :
                        // The == tests compare string identity, so they match only when the passed
                        // names are the same instances as these literals.
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            // The child returns to state 6 when its element ends, so more items
                            // can follow; three item elements yield three PrivacyitemImpl entries
                            // in document order.
                            child1 = ((PrivacyitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.PrivacyitemImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            _getItem().add(child1);
                            return ;
                        }
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Any other element ends this list and is handed to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4 :
                        // Consuming a pending action attribute runs it through the attribute
                        // callbacks, which in state 4 spawn a PrivacyitemTypeImpl; the element
                        // event is then forwarded to whichever handler is current.
                        idx0 = context.getAttribute("", "action");
                        if (idx0 >= 0) {
                            context.consumeAttribute(idx0);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  3 :
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            child0 = ((PrivacyitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.PrivacyitemImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            _getItem().add(child0);
                            return ;
                        }
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // The name is done and no item matched, so state 6 passes the element on
                        // to the parent on the next pass.
                        state = 6;
                        continue;
                    case  0 :
                        // The name can still be pending in the attribute set; its text is stored
                        // and the event is processed again in state 3.
                        idx0 = context.getAttribute("", "name");
                        if (idx0 >= 0) {
                            eatText1(context.eatAttribute(idx0));
                            state = 3;
                            continue;
                        }
                        break;
                }
                // Events that no case accepts go to the base class handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // The value is stored as given, with no type conversion.
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx1;
            while (true) {
                switch (state) {
                    case  6 :
                        // Leaving in state 6 means the enclosing element is closing, so control
                        // returns to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5 :
                        // Pops the attributes pushed when the item's wrapper was entered in state
                        // 3 or 6, which keeps the context's attribute stack balanced before going
                        // back to state 6.
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  4 :
                        idx1 = context.getAttribute("", "action");
                        if (idx1 >= 0) {
                            context.consumeAttribute(idx1);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  3 :
                        // A list with a name and no items closes through state 6.
                        state = 6;
                        continue;
                    case  0 :
                        idx1 = context.getAttribute("", "name");
                        if (idx1 >= 0) {
                            eatText1(context.eatAttribute(idx1));
                            state = 3;
                            continue;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            PrivacyitemTypeImpl child3;
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        // The action attribute creates a PrivacyitemTypeImpl that resumes in state
                        // 5; it joins the same list as PrivacyitemImpl entries, which is why
                        // serializeBody handles both Element and non-Element items.
                        if (("action" == ___local)&&("" == ___uri)) {
                            child3 = ((PrivacyitemTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.PrivacyitemTypeImpl.class), 5, ___uri, ___local, ___qname));
                            _getItem().add(child3);
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  0 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            // The name attribute is read through callbacks here, and state 1 waits
                            // for its text.
                            state = 1;
                            return ;
                        }
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx3;
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        idx3 = context.getAttribute("", "action");
                        if (idx3 >= 0) {
                            context.consumeAttribute(idx3);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  2 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            // Closing the name attribute completes the name, so item parsing can
                            // begin.
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        idx3 = context.getAttribute("", "name");
                        if (idx3 >= 0) {
                            eatText1(context.eatAttribute(idx3));
                            state = 3;
                            continue;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            int idx4;
            try {
                while (true) {
                    switch (state) {
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  4 :
                            // Text in state 4 reaches a child only if an action attribute is still
                            // pending; otherwise it is dropped.
                            idx4 = context.getAttribute("", "action");
                            if (idx4 >= 0) {
                                context.consumeAttribute(idx4);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  3 :
                            state = 6;
                            continue;
                        case  1 :
                            // This text is the name attribute's value.
                            eatText1(value);
                            state = 2;
                            return ;
                        case  0 :
                            idx4 = context.getAttribute("", "name");
                            if (idx4 >= 0) {
                                eatText1(context.eatAttribute(idx4));
                                state = 3;
                                continue;
                            }
                            // Text in state 0 with no pending name is ignored.
                            return ;
                    }
                    // Text in states 2 and 5 is ignored without error.
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text are reported through
                // handleUnexpectedTextException together with the offending value.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
