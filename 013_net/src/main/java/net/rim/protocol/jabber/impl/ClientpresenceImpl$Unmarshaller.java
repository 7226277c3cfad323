/*
 * Parses one jabber:client presence element as a small state machine driven by SAX-style events.
 * State 0 waits for the opening presence tag and pushes its attributes onto the shared context.
 * State 1 handles whatever comes inside it, state 2 waits for the matching close tag, and state 3
 * hands every later event back to the parent handler. In state 1 the element's own attributes
 * from, id, to, type and xml:lang are consumed first, one per event. Only after that is any child
 * element, attribute or text passed to a new ClientpresenceTypeImpl$Unmarshaller built on the same
 * owner and context.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientpresenceImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * The owner becomes the object that owner() reports and the one every spawned child handler is
     * built on.
     */
    public ClientpresenceImpl$Unmarshaller(ClientpresenceImpl owner, UnmarshallingContext context) {
        super(context, "----");
        this.presence = owner;
    }

    /**
     * Lets a caller start the machine in a given state instead of 0, for example 1 to resume
     * inside a presence element that is already open.
     */
    protected ClientpresenceImpl$Unmarshaller(ClientpresenceImpl owner, UnmarshallingContext context, int state) {
        this(owner, context);
        this.state = state;
    }

    public Object owner() {
        return presence;
    }

    /**
     * Routes a start tag by state. State 0 with any other tag, and states with no case here such
     * as 2, fall through to the base class handling.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
          case  0:
            // Names are compared with ==, by reference, so a match needs the very same String
            // instances as these literals, such as interned names coming from the context.
            if ( (("presence" == ___local)&&("jabber:client" == ___uri)) ) {
                // Saves the presence element's attributes in the context so that state 1 can
                // consume them one at a time.
                context.pushAttributes(__atts, false);
                state = 1;
                return ;
            }
            break;
          case  3:
            // Past the closing tag the event belongs to an enclosing element, so control goes back
            // to the parent handler.
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
          case  1:
            // Before any nested content, each remaining known attribute is consumed in the fixed
            // order from, id, to, type, lang. After one is consumed, the same start-tag event is
            // passed again to whichever handler the context reports as current. Example: with id
            // and type present, the first pass consumes id and replays the event; if the replay
            // comes back here, type is consumed next, and a later pass reaches the element tests
            // below.
            int idx = context.getAttribute("", "from");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            idx = context.getAttribute("", "id");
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
            idx = context.getAttribute("", "type");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // xml:lang is looked up under the XML namespace URI, not the empty namespace used for
            // the other four attributes.
            idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // Once no known attribute is left, every branch below, including the final fallback,
            // makes the same call. It spawns a ClientpresenceTypeImpl$Unmarshaller for the same
            // owner and passes 2, the state whose leaveElement case accepts the closing presence
            // tag.
            if ((("show" == ___local)&&("jabber:client" == ___uri))) {
                // Dereferencing presence makes a null owner fail here with a NullPointerException
                // before the child is built.
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            if ((("status" == ___local)&&("jabber:client" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            if ((("priority" == ___local)&&("jabber:client" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            // Any element from a namespace other than the empty one and jabber:client takes this
            // branch.
            if (("" != ___uri)&&("jabber:client" != ___uri)) {
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            if ((("error" == ___local)&&("jabber:client" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            if ((("error" == ___local)&&("jabber:client" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            // Elements in the empty namespace, or with other jabber:client names, reach this
            // fallback and get the same child.
            presence.getClass();
            spawnChildFromEnterElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Routes an end tag. In state 1 it first drains the remaining known attributes, just as
     * enterElement does. An end tag seen there with none left, as for an empty presence element,
     * is handed to a new child with state 2.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  1:
            int idx = context.getAttribute("", "from");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                return ;
            }
            idx = context.getAttribute("", "id");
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
            idx = context.getAttribute("", "type");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                return ;
            }
            idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                return ;
            }
            presence.getClass();
            spawnChildFromLeaveElement(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
            return ;
          case  3:
            // After the presence element has closed, end tags belong to the parent, which takes
            // over from here.
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
          case  2:
            // Only the matching closing presence tag in state 2 pops the attributes saved on entry
            // and moves to state 3. Any other end tag here goes to the base class.
            if ((("presence" == ___local)&&("jabber:client" == ___uri))) {
                context.popAttributes();
                state = 3;
                return ;
            }
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * In state 1 every attribute event, one of the five known names or any other, is handed to a
     * new child with state 2. The named tests all lead to the same call as the fallback.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
          case  1:
            if ((("from" == ___local)&&("" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if ((("id" == ___local)&&("" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if ((("to" == ___local)&&("" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if ((("type" == ___local)&&("" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                presence.getClass();
                spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
                return ;
            }
            presence.getClass();
            spawnChildFromEnterAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Mirrors leaveElement for attribute ends. State 1 drains the known attributes before spawning
     * the child, state 3 returns to the parent, and other states go to the base class.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
          case  1:
            int idx = context.getAttribute("", "from");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            idx = context.getAttribute("", "id");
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
            idx = context.getAttribute("", "type");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (idx >= 0) {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            presence.getClass();
            spawnChildFromLeaveAttribute(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, ___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Text in state 1 is handled like the other events: attributes are drained first, then the
     * child is spawned. Text in states 0 and 2 is dropped silently. A RuntimeException from any
     * branch is passed to handleTextError together with the offending text.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
              case  3:
                revertToParentFromText(value);
                return ;
              case  1:
                int idx = context.getAttribute("", "from");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                    return ;
                }
                idx = context.getAttribute("", "id");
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
                idx = context.getAttribute("", "type");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                    return ;
                }
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                    return ;
                }
                presence.getClass();
                spawnChildFromText(new ClientpresenceTypeImpl$Unmarshaller(presence, context), 2, value);
                return ;
              default:
                return ;
            }
        }
        catch (RuntimeException e) {
            handleTextError(value, e);
        }
    }

    /**
     * Owner object being filled; it is shared with every child handler created here and is never
     * reassigned after construction.
     */
    private final ClientpresenceImpl presence;

}
