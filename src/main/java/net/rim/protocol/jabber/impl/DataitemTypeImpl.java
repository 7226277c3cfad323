/*
 * Holds the list of field items for a data item and converts it to and from XML in the
 * jabber:x:data namespace. The list behind getField is the shared state. The nested Unmarshaller
 * appends DatafieldImpl or DatafieldTypeImpl children to it as parse events arrive, and the three
 * serialize methods read it back. The unmarshaller is a state machine on its int state: matching
 * events spawn a child handler, and unmatched events in state 3 go back to the parent handler.
 * createRawValidator wraps a grammar that is deserialized once and cached in a static field.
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

import net.rim.protocol.jabber.DataitemType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataitemTypeImpl implements DataitemType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Stays null until first accessed, so an item with no fields never allocates a list. The
     * serializers treat null as a length of zero.
     */
    protected ListImpl _Field;

    /**
     * Returns the same list object that the serializers read, so callers' additions and removals
     * change what is written out.
     */
    public List getField()
    {
        return _getField();
    }

    /**
     * Every add in the unmarshaller goes through this method, so the list exists before the first
     * add. Later calls return the same instance.
     */
    protected ListImpl _getField()
    {
        if (_Field == null)
            _Field = new ListImpl(new ArrayList());
        return _Field;
    }

    /**
     * An inner class, so owner() and _getField() refer to the enclosing instance it was created
     * for. Each event method branches on the inherited state field.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Reports the enclosing instance as the object this handler is filling.
         */
        public Object owner()
        {
            return DataitemTypeImpl.this;
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        /**
         * Lets a caller resume this handler in a chosen state instead of the one set by the public
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state)
            {
            // State 3 is entered after a field child has been read, which allows any number of
            // consecutive field elements.
            case 3:
                if ("field" == ___local && "jabber:x:data" == ___uri)
                {
                    // A field element is unmarshalled by a new DatafieldImpl child, and this
                    // handler continues in state 3 once the child finishes. For example, three
                    // field elements in a row produce three list entries in document order.
                    _getField().add((DatafieldImpl) spawnChildFromEnterElement(DatafieldImpl.class, 3, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("field" == ___local && "jabber:x:data" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                // Any other element in state 3 means this item's content is over, so the event is
                // handed back to the parent handler to be dispatched again.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            case 0:
                if ("field" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldImpl) spawnChildFromEnterElement(DatafieldImpl.class, 3, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("field" == ___local && "jabber:x:data" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                // In state 0, anything other than a field element falls through to the base class
                // handling.
                break;

            case 1:
                // Looks for label, type or var among the attributes pushed on entry to state 1. If
                // one is found, it is consumed and the same event is re-sent to whatever handler
                // the context reports as current.
                int attIdx;
                if ((attIdx = context.getAttribute("", "label")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                if ((attIdx = context.getAttribute("", "type")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                if ((attIdx = context.getAttribute("", "var")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Every element branch below spawns a DatafieldTypeImpl child that resumes this
                // handler in state 2, so in state 1 any element ends up in the list as a
                // DatafieldTypeImpl.
                if ("desc" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("required" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("value" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("option" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("option" == ___local && "jabber:x:data" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                    return;
                }
                _getField().add((DatafieldTypeImpl) spawnChildFromEnterElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname, __atts));
                return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            // In state 2, the closing field tag pops the attributes pushed when state 1 was
            // entered and returns to state 3, where another field or the end of the parent may
            // follow.
            case 2:
                if ("field" == ___local && "jabber:x:data" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            // In state 3 a closing tag belongs to the parent, so the event is returned to it.
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            // Uses the same attribute check as enterElement. Only if none of label, type or var
            // remains is a DatafieldTypeImpl child spawned from this end tag.
            case 1:
                int attIdx;
                if ((attIdx = context.getAttribute("", "label")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                if ((attIdx = context.getAttribute("", "type")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                if ((attIdx = context.getAttribute("", "var")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                _getField().add((DatafieldTypeImpl) spawnChildFromLeaveElement(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                return;

            case 0:
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            // All four branches are identical, so in state 1 any attribute, named or not, starts a
            // DatafieldTypeImpl child that resumes in state 2.
            case 1:
                if ("label" == ___local && "" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterAttribute(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                    return;
                }
                if ("type" == ___local && "" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterAttribute(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                    return;
                }
                if ("var" == ___local && "" == ___uri)
                {
                    _getField().add((DatafieldTypeImpl) spawnChildFromEnterAttribute(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                    return;
                }
                _getField().add((DatafieldTypeImpl) spawnChildFromEnterAttribute(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            // Consumes a pushed label, type or var attribute before re-dispatching, otherwise
            // spawns a child just as the element events do.
            case 1:
                int attIdx;
                if ((attIdx = context.getAttribute("", "label")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                if ((attIdx = context.getAttribute("", "type")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                if ((attIdx = context.getAttribute("", "var")) >= 0)
                {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                _getField().add((DatafieldTypeImpl) spawnChildFromLeaveAttribute(DatafieldTypeImpl.class, 2, ___uri, ___local, ___qname));
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // A RuntimeException raised while a child consumes or converts the text is passed with
            // the text to handleUnexpectedTextException. The switch has no default, so text in
            // state 0 or 2 is dropped without error.
            try
            {
                switch (state)
                {
                case 3:
                    revertToParentFromText(value);
                    break;

                case 1:
                    int attIdx;
                    if ((attIdx = context.getAttribute("", "label")) >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().text(value);
                        break;
                    }
                    if ((attIdx = context.getAttribute("", "type")) >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().text(value);
                        break;
                    }
                    if ((attIdx = context.getAttribute("", "var")) >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().text(value);
                        break;
                    }
                    _getField().add((DatafieldTypeImpl) spawnChildFromText(DatafieldTypeImpl.class, 2, value));
                    break;
                }
                return;
            }
            catch (RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

    }


    /**
     * Binds a fresh handler to this instance in its initial state. Parsed fields are appended to
     * any list contents already present rather than replacing them.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Walks the list by index up to its size at entry. Every item is cast to JAXBObject, so an
        // item of any other type added through getField fails here with a ClassCastException.
        int idx = 0;
        int len = _Field == null ? 0 : _Field.size();
        while (idx != len)
        {
            // Items implementing javax.xml.bind.Element emit their own tag, so only their body is
            // written at this level.
            if (_Field.get(idx) instanceof Element)
            {
                context.childAsBody((JAXBObject)_Field.get(idx++), "Field");
                continue;
            }
            // Non-element items are wrapped in their own <field> element
            context.startElement("jabber:x:data", "field");
            // Emits the wrapper's namespaces, closes the namespace declarations, emits its
            // attributes, closes the attributes, then writes the body. For a list [e, d] where
            // only e is an Element, the output is e's body followed by d inside its own field
            // element.
            context.childAsURIs((JAXBObject)_Field.get(idx), "Field");
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject)_Field.get(idx), "Field");
            context.endAttributes();
            context.childAsBody((JAXBObject)_Field.get(idx++), "Field");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Only Element items contribute attributes at this level. A non-element item's attributes
        // go on its own field wrapper in serializeBody instead.
        int idx = 0;
        int len = _Field == null ? 0 : _Field.size();
        while (idx != len)
        {
            if (_Field.get(idx) instanceof Element)
            {
                context.childAsAttributes((JAXBObject)_Field.get(idx++), "Field");
                continue;
            }
            // Skipping a non-element item still advances the index. Without this increment the
            // loop would never reach len.
            idx++;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        // Mirrors serializeAttributes: namespace URIs are gathered here only from Element items,
        // since wrapped items declare theirs inside their field wrapper.
        int idx = 0;
        int len = _Field == null ? 0 : _Field.size();
        while (idx != len)
        {
            if (_Field.get(idx) instanceof Element)
            {
                context.childAsURIs((JAXBObject)_Field.get(idx++), "Field");
                continue;
            }
            idx++;
        }
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.DataitemType.class;
    }

    /**
     * Gives the same interface class as getPrimaryInterface without needing an instance.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.DataitemType.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is deserialized once and reused. Each call wraps it in a new
        // REDocumentDeclaration, so validators share the grammar but not their own state.
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Refers to this package's JAXBVersion class as a class literal, so that class must be
     * loadable for this class to initialize.
     */
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Shared by all instances and null until the first call to createRawValidator.
     */
    private static Grammar schemaFragment;

}
