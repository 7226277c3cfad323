/*
 * Unmarshals an x element in the jabber:x:event namespace into an EventxImpl by running a small
 * SAX state machine. State 0 waits for the opening x, state 1 means its start tag was read, state
 * 2 means a child handler has handed control back, and state 3 means the closing x was consumed.
 * Any event arriving in state 1 starts an EventxTypeImpl$Unmarshaller on the same EventxImpl,
 * which takes over and later resumes this handler in state 2. Attributes pushed on the context
 * when x opens are popped when it closes, so those two calls must stay paired.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EventxImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled: owner() returns it, and every child handler spawned in state 1 is
     * built on it, so parsed content lands on this one instance.
     */
    private final EventxImpl eventxImpl;

    public EventxImpl$Unmarshaller(EventxImpl impl, UnmarshallingContext context) {
        // Hands the context and a fixed string to the base handler without assigning state, unlike
        // the three-argument form.
        super(context, "----");
        this.eventxImpl = impl;
    }

    /**
     * Lets a caller resume the machine at a chosen state; the assignment comes after this(...) so
     * it overrides whatever that path left.
     */
    protected EventxImpl$Unmarshaller(EventxImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
        return ;
    }

    public Object owner() {
        return this.eventxImpl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int state = this.state;
        switch(state) {
            // Inside x, every branch below, including the last else, spawns the same
            // EventxTypeImpl$Unmarshaller with return state 2. So offline, delivered, displayed,
            // composing, id and any other child element are all passed to it with the current
            // start-tag event.
            case (int)1: {
                // Names are compared with ==, so a match needs the very String instances of these
                // literals, as interned names are; equal but distinct strings fall through to the
                // next test.
                if (("offline" == ___local)&&("jabber:x:event" == ___uri)) {
                    EventxImpl impl = this.eventxImpl;
                    net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                    this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                } else {
                    if (("delivered" == ___local)&&("jabber:x:event" == ___uri)) {
                        EventxImpl impl = this.eventxImpl;
                        net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                        this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                    } else {
                        if (("displayed" == ___local)&&("jabber:x:event" == ___uri)) {
                            EventxImpl impl = this.eventxImpl;
                            net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                            this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                        } else {
                            if (("composing" == ___local)&&("jabber:x:event" == ___uri)) {
                                EventxImpl impl = this.eventxImpl;
                                net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                                this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                            } else {
                                if (("id" == ___local)&&("jabber:x:event" == ___uri)) {
                                    EventxImpl impl = this.eventxImpl;
                                    net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                                    this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                                } else {
                                    EventxImpl impl = this.eventxImpl;
                                    net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                                    this.spawnHandlerFromEnterElement(handler, 2, ___uri, ___local, ___qname, __atts);
                                }
                            }
                        }
                    }
                }
                break ;
            }
            case (int)3: {
                // After the closing x, any further element belongs to the parent, so the event and
                // control go back to it.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                break ;
            }
            case (int)0: {
                // Only an x start tag in jabber:x:event is accepted here; any other element is
                // passed to the base class.
                if (("x" == ___local)&&("jabber:x:event" == ___uri)) {
                    // Attributes stay pushed while x is open; leaveElement pops them in state 2
                    // when the matching end tag arrives.
                    this.context.pushAttributes(__atts, false);
                    this.state = 1;
                } else {
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }
                break ;
            }
            default: {
                super.enterElement(___uri, ___local, ___qname, __atts);
                break ;
            }
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = this.state;
        switch(state) {
            // An end tag right after the x start tag, as for an empty x element, still goes to a
            // new child handler with return state 2 rather than closing x directly. For example,
            // an empty x runs enterElement in state 0, which moves to 1, then leaveElement in
            // state 1 spawns the child.
            case (int)1: {
                EventxImpl impl = this.eventxImpl;
                net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                this.spawnHandlerFromLeaveElement(handler, 2, ___uri, ___local, ___qname);
                break ;
            }
            case (int)3: {
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                break ;
            }
            case (int)2: {
                // Only the matching x end tag closes the element: the attributes pushed in state 0
                // are popped, and state 3 makes every later event revert to the parent.
                if (("x" == ___local)&&("jabber:x:event" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 3;
                } else {
                    super.leaveElement(___uri, ___local, ___qname);
                }
                break ;
            }
            default: {
                super.leaveElement(___uri, ___local, ___qname);
                break ;
            }
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = this.state;
        // Attribute events follow the element pattern: state 1 spawns the child handler with
        // return state 2, state 3 reverts to the parent, and any other state goes to the base
        // class.
        switch(state) {
            case (int)1: {
                EventxImpl impl = this.eventxImpl;
                net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                this.spawnHandlerFromEnterAttribute(handler, 2, ___uri, ___local, ___qname);
                break ;
            }
            case (int)3: {
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break ;
            }
            default: {
                super.enterAttribute(___uri, ___local, ___qname);
                break ;
            }
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = this.state;
        // Mirrors enterAttribute state by state, so attribute start and end events are routed
        // alike.
        switch(state) {
            case (int)1: {
                EventxImpl impl = this.eventxImpl;
                net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                this.spawnHandlerFromLeaveAttribute(handler, 2, ___uri, ___local, ___qname);
                break ;
            }
            case (int)3: {
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break ;
            }
            default: {
                super.leaveAttribute(___uri, ___local, ___qname);
                break ;
            }
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        // A RuntimeException raised while dispatching text is passed to
        // handleParseConversionException together with the offending value instead of propagating.
        try {
            int state = this.state;
            switch(state) {
                case (int)3: {
                    this.revertToParentFromText(value);
                    break ;
                }
                case (int)1: {
                    EventxImpl impl = this.eventxImpl;
                    net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller handler = new net.rim.protocol.jabber.impl.EventxTypeImpl$Unmarshaller(impl, this.context);
                    this.spawnHandlerFromText(handler, 2, value);
                    break ;
                }
                // Text in states 0 and 2, before x opens or after its child handler returned, is
                // dropped without error.
                default: {
                    break ;
                }
            }
        } catch (RuntimeException re) {
            this.handleParseConversionException(value, re);
        }
        return ;
    }

}
