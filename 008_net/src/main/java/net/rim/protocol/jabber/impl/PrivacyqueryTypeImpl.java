/*
 * Holds a jabber:iq:privacy query with an optional active child, an optional default child and an
 * ordered list of list children, and converts it to and from XML events for the package's JAXB
 * runtime. Writing goes through serializeURIs, serializeAttributes and serializeBody, which the
 * XMLSerializer calls on this object; children that implement Element write their own tags, and
 * the others are wrapped here in active, default or list elements, emitted in that order. Reading
 * is done by the inner Unmarshaller, a numbered state machine fed element, attribute and text
 * events by the unmarshalling context. It fills the three fields of the enclosing instance by
 * spawning child handlers, and hands control back to its parent once no further active, default or
 * list element can follow. createRawValidator supplies a validator over a grammar that is built on
 * first use and cached in a static field.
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

import net.rim.protocol.jabber.PrivacyactiveType;
import net.rim.protocol.jabber.PrivacydefaultType;
import net.rim.protocol.jabber.PrivacyqueryType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacyqueryTypeImpl implements PrivacyqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Set by setActive or by the Unmarshaller; null means no active element is written. Any
     * non-null value must implement JAXBObject, because serializeBody casts it to that type.
     */
    protected PrivacyactiveType _Active;
    /**
     * Stays null until _getList is first called; the serialize methods treat null as an empty list
     * and do not create it.
     */
    protected ListImpl _List;
    /**
     * Same rules as _Active: null means nothing is written, and a non-null value is cast to
     * JAXBObject during serialization.
     */
    protected PrivacydefaultType _Default;
    public static final Class version = JAXBVersion.class;
    /**
     * Shared by all instances; filled by the first createRawValidator call and reused by every
     * later one.
     */
    private static Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return PrivacyqueryType.class;
    }

    public PrivacyactiveType getActive()
    {
        return _Active;
    }

    public void setActive(PrivacyactiveType value)
    {
        _Active = value;
    }

    /**
     * Creates the backing list on first access, so callers and the Unmarshaller can append without
     * a null check.
     */
    protected ListImpl _getList()
    {
        if(_List == null)
            _List = new ListImpl(new ArrayList());
        return _List;
    }

    /**
     * Never returns null. The object returned is the stored field itself, so entries added through
     * it are appended to this query and are written by serializeBody.
     */
    public List getList()
    {
        return _getList();
    }

    public PrivacydefaultType getDefault()
    {
        return _Default;
    }

    public void setDefault(PrivacydefaultType value)
    {
        _Default = value;
    }

    /**
     * Each call makes a new handler bound to this instance; the handler writes parsed children
     * directly into this object's fields rather than returning them.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The size is read once, so the loop below covers only entries present when serialization
        // began; a null list gives 0 and leaves _List null.
        int len = _List == null ? 0 : _List.size();
        if(_Active != null)
            if(_Active instanceof Element)
                context.childAsBody((JAXBObject)_Active, "Active");
            else
            {
                // A non-Element value is wrapped in an element named here. The serializer takes
                // the wrapper's namespace URIs, then the end of namespace declarations, then
                // attributes, then the body, and only then the close; the same order is used for
                // default and list below.
                context.startElement("jabber:iq:privacy", "active");
                context.childAsURIs((JAXBObject)_Active, "Active");
                context.endNamespaceDecls();
                context.childAsAttributes((JAXBObject)_Active, "Active");
                context.endAttributes();
                context.childAsBody((JAXBObject)_Active, "Active");
                context.endElement();
            }
        if(_Default != null)
            if(_Default instanceof Element)
                context.childAsBody((JAXBObject)_Default, "Default");
            else
            {
                context.startElement("jabber:iq:privacy", "default");
                context.childAsURIs((JAXBObject)_Default, "Default");
                context.endNamespaceDecls();
                context.childAsAttributes((JAXBObject)_Default, "Default");
                context.endAttributes();
                context.childAsBody((JAXBObject)_Default, "Default");
                context.endElement();
            }
        // Example with two non-Element entries: idx 0 writes a list wrapper around entry 0 and
        // advances to 1, idx 1 does the same and advances to 2, and 2 equals len, so the loop
        // stops.
        int idx = 0;
        do
        {
            if(idx == len)
                break;
            if(_List.get(idx) instanceof Element)
            {
                context.childAsBody((JAXBObject)_List.get(idx++), "List");
            } else
            {
                context.startElement("jabber:iq:privacy", "list");
                // uriIdx and attrIdx are copies, so the URI and attribute calls read the same
                // entry as the body call; only the body call advances idx.
                int uriIdx = idx;
                context.childAsURIs((JAXBObject)_List.get(uriIdx++), "List");
                context.endNamespaceDecls();
                int attrIdx = idx;
                context.childAsAttributes((JAXBObject)_List.get(attrIdx++), "List");
                context.endAttributes();
                context.childAsBody((JAXBObject)_List.get(idx++), "List");
                context.endElement();
            }
        } while(true);
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int len = _List == null ? 0 : _List.size();
        // Only Element children add to this object's attribute pass; a non-Element child has its
        // attributes written inside its own wrapper in serializeBody.
        if(_Active != null && _Active instanceof Element)
            context.childAsAttributes((JAXBObject)_Active, "Active");
        if(_Default != null && _Default instanceof Element)
            context.childAsAttributes((JAXBObject)_Default, "Default");
        for(int idx = 0; idx != len; idx++)
            if(_List.get(idx) instanceof Element)
                context.childAsAttributes((JAXBObject)_List.get(idx), "List");

    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int len = _List == null ? 0 : _List.size();
        // Same rule as serializeAttributes: only Element children add namespace URIs here, and a
        // wrapped child declares its URIs on its own wrapper.
        if(_Active != null && _Active instanceof Element)
            context.childAsURIs((JAXBObject)_Active, "Active");
        if(_Default != null && _Default instanceof Element)
            context.childAsURIs((JAXBObject)_Default, "Default");
        for(int idx = 0; idx != len; idx++)
            if(_List.get(idx) instanceof Element)
                context.childAsURIs((JAXBObject)_List.get(idx), "List");

    }

    public Class getPrimaryInterface()
    {
        return PrivacyqueryType.class;
    }

    /**
     * A new REDocumentDeclaration is returned on every call, but all of them share the one cached
     * grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    public PrivacyqueryTypeImpl()
    {
    }

    /**
     * State map: 0 expects active, 1 waits for its name attribute, 2 waits for its closing tag; 3
     * expects default, 8 and 9 play the same roles for it; 4 expects the first list, 5 and 6
     * handle its attribute and close, and 7 accepts further list elements or returns to the
     * parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Delegates to the one-argument constructor, then overrides the state so the machine
         * starts at startState.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            return PrivacyqueryTypeImpl.this;
        }

        /**
         * Each loop pass either handles the event and returns, or changes state and retries the
         * same event with continue, so an event can pass through several optional states before
         * one accepts it.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    // The names are compared with ==, so a match needs the context to pass the
                    // same String instances as these literals.
                    if("active" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        // Spawns a PrivacyactiveImpl handler for the whole active element; when
                        // that handler finishes, this one resumes in state 3.
                        _Active = (PrivacyactiveImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.PrivacyactiveImpl.class, 3, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if("active" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    // active is optional, so any other element moves on to the default check with
                    // the same event.
                    state = 3;
                    continue;

                case 1:
                    // If the name attribute is still unconsumed, consuming it lets the handler
                    // stack process it, and the element event is then re-sent to whichever handler
                    // is current instead of being handled here.
                    int activeIdx = context.getAttribute("", "name");
                    if(activeIdx >= 0)
                    {
                        context.consumeAttribute(activeIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;

                case 3:
                    if("default" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        // Same pattern as active: a PrivacydefaultImpl handler takes the default
                        // element, and this handler resumes in state 4.
                        _Default = (PrivacydefaultImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.PrivacydefaultImpl.class, 4, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if("default" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 8;
                        return;
                    }
                    state = 4;
                    continue;

                case 4:
                    if("list" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        // Each list element becomes a new PrivacylistImpl appended to the list,
                        // and the handler resumes in state 7, where further list elements are
                        // accepted.
                        _getList().add((PrivacylistImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.PrivacylistImpl.class, 7, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("list" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 5;
                        return;
                    }
                    // Zero list elements is allowed, so a non-list element passes on to state 7.
                    state = 7;
                    continue;

                case 5:
                    int listIdx = context.getAttribute("", "name");
                    if(listIdx >= 0)
                    {
                        context.consumeAttribute(listIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;

                case 7:
                    if("list" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        _getList().add((PrivacylistImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.PrivacylistImpl.class, 7, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("list" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 5;
                        return;
                    }
                    // Anything but another list ends this query, so the event is returned to the
                    // parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;

                case 8:
                    int defaultIdx = context.getAttribute("", "name");
                    if(defaultIdx >= 0)
                    {
                        context.consumeAttribute(defaultIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;
                }
                // States that take no element, and states 1, 5 and 8 with no pending name
                // attribute, pass the event to the base class.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            } while(true);
        }

        /**
         * Closing tags step through the optional states the same way as opening tags; for example,
         * an empty query goes 0 to 3 to 4 to 7 and returns control to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    state = 3;
                    continue;

                case 1:
                    int activeIdx = context.getAttribute("", "name");
                    if(activeIdx >= 0)
                    {
                        context.consumeAttribute(activeIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 2:
                    // State 2 is reached when the active content handler returns; this closing tag
                    // pops the attributes pushed in state 1 and moves on to default.
                    if("active" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 3:
                    state = 4;
                    continue;

                case 4:
                    state = 7;
                    continue;

                case 5:
                    int listIdx = context.getAttribute("", "name");
                    if(listIdx >= 0)
                    {
                        context.consumeAttribute(listIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 6:
                    // Closing a list wrapper pops the attributes pushed in state 5 and returns to
                    // state 7 so that more list elements can follow.
                    if("list" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.popAttributes();
                        state = 7;
                        return;
                    }
                    break;

                case 7:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                case 8:
                    int defaultIdx = context.getAttribute("", "name");
                    if(defaultIdx >= 0)
                    {
                        context.consumeAttribute(defaultIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 9:
                    // Closing the default wrapper resumes at state 4, the first-list check, since
                    // active can no longer appear.
                    if("default" == ___local && "jabber:iq:privacy" == ___uri)
                    {
                        context.popAttributes();
                        state = 4;
                        return;
                    }
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        /**
         * Only states 1, 5 and 8 accept an attribute, and only one named name with an empty
         * namespace; the optional states advance as in enterElement.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    state = 3;
                    continue;

                case 1:
                    if("name" == ___local && "" == ___uri)
                    {
                        // The active type handler reads the name attribute; when it finishes, this
                        // handler resumes in state 2 to wait for the closing active tag.
                        _Active = (PrivacyactiveTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl.class, 2, ___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 3:
                    state = 4;
                    continue;

                case 4:
                    state = 7;
                    continue;

                case 5:
                    if("name" == ___local && "" == ___uri)
                    {
                        // A PrivacylistTypeImpl is appended for the list's name attribute, with
                        // state 6 waiting for the closing list tag.
                        _getList().add((PrivacylistTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.PrivacylistTypeImpl.class, 6, ___uri, ___local, ___qname));
                        return;
                    }
                    break;

                case 7:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                case 8:
                    if("name" == ___local && "" == ___uri)
                    {
                        // The default type handler reads the name attribute and resumes this
                        // handler in state 9.
                        _Default = (PrivacydefaultTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl.class, 9, ___uri, ___local, ___qname);
                        return;
                    }
                    break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    state = 3;
                    continue;

                case 1:
                    int activeIdx = context.getAttribute("", "name");
                    if(activeIdx >= 0)
                    {
                        context.consumeAttribute(activeIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 3:
                    state = 4;
                    continue;

                case 4:
                    state = 7;
                    continue;

                case 5:
                    int listIdx = context.getAttribute("", "name");
                    if(listIdx >= 0)
                    {
                        context.consumeAttribute(listIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 7:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                case 8:
                    int defaultIdx = context.getAttribute("", "name");
                    if(defaultIdx >= 0)
                    {
                        context.consumeAttribute(defaultIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        /**
         * Text is first offered to the pending name attribute; in states 1 and 8 it otherwise
         * becomes the content of a new active or default type handler.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                do
                {
                    switch(state)
                    {
                    case 0:
                        state = 3;
                        continue;

                    case 1:
                        int activeIdx = context.getAttribute("", "name");
                        if(activeIdx >= 0)
                        {
                            context.consumeAttribute(activeIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // With no name attribute pending, the text itself starts a
                        // PrivacyactiveTypeImpl, and the handler resumes in state 2.
                        _Active = (PrivacyactiveTypeImpl)spawnChildFromText(net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl.class, 2, value);
                        return;

                    case 3:
                        state = 4;
                        continue;

                    case 4:
                        state = 7;
                        continue;

                    case 5:
                        int listIdx = context.getAttribute("", "name");
                        if(listIdx >= 0)
                        {
                            context.consumeAttribute(listIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        break;

                    case 7:
                        revertToParentFromText(value);
                        return;

                    case 8:
                        int defaultIdx = context.getAttribute("", "name");
                        if(defaultIdx >= 0)
                        {
                            context.consumeAttribute(defaultIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // Same as state 1: the text starts a PrivacydefaultTypeImpl, and the
                        // handler resumes in state 9.
                        _Default = (PrivacydefaultTypeImpl)spawnChildFromText(net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl.class, 9, value);
                        return;
                    }
                    break;
                } while(true);
            }
            catch(RuntimeException e)
            {
                // A RuntimeException thrown while the text is handled, including a failed cast of
                // a spawned child, is passed to the base class's handler instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Builds the handler on the given context; the second argument goes to the base handler
         * unchanged.
         */
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }
    }

}
