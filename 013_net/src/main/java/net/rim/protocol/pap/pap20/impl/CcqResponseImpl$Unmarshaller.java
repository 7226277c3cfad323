/*
 * Builds a CcqResponseImpl from the XML events of one ccq-response element, using a state machine
 * whose int state is shared by the element, attribute and text handlers. After the start tag
 * (state 0 to 1), it reads the code, query-id and desc attributes in that order (states 1, 4, 7).
 * These come either from attributes pushed on the context or from separate attribute events
 * (states 2-3, 5-6, 8-9). It then spawns a handler for the address child (10), waits for the end
 * tag (11) and passes later events to the inherited child methods (12). Element and attribute
 * events a state does not expect go to the base class method, while unexpected text is dropped.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that fills a {@link CcqResponseImpl} from the events of a
 * "ccq-response" element and its "code", "query-id" and "desc" attributes.
 */
public class CcqResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target object whose code, queryId, desc and address fields this handler sets directly;
     * owner() returns it.
     */
    private final CcqResponseImpl impl;

    /**
     * Does not set state, so the starting value comes from the base class; case 0 in enterElement
     * is the one that accepts the opening ccq-response tag.
     */
    public CcqResponseImpl$Unmarshaller(CcqResponseImpl obj, UnmarshallingContext context) {
        super(context, "-------------");
        ;
        this.impl = obj;
    }

    /**
     * Lets a caller start at a chosen state, for example 10 to skip the attribute steps; state is
     * assigned after this(...) so it overrides whatever the other constructor leaves.
     */
    protected CcqResponseImpl$Unmarshaller(CcqResponseImpl obj, UnmarshallingContext context, int state) {
        this(obj, context);
        ;
        this.state = state;
    }

    /**
     * Returns the object being filled, which holds the result once the element has been read.
     */
    public Object owner() {
        try {
            return this.impl;
        } catch (IllegalArgumentException _x) {
            throw ((RuntimeException) _x);
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Handles a start tag. Names are compared with ==, so a match needs the very String instance
     * of each literal, which holds only for interned names; a tag with another name or namespace
     * falls through to the base class.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        try {
            int state;
            int attributeIndex;
            // attributes still pending are consumed first, then the event is handled again
            while (true) {
                try {
                    state = this.state;
                } catch (IllegalArgumentException _x) {
                    throw ((RuntimeException) _x);
                }
                switch (state) {
                    case  0:
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            try {
                                // Keeps the start tag's attributes on the context so that states
                                // 1, 4 and 7 can find and eat code, query-id and desc;
                                // leaveElement's case 11 pops them again at the end tag.
                                this.context.pushAttributes(__atts, false);
                                this.state = 1;
                                return;
                            } catch (IndexOutOfBoundsException _x) {
                                throw ((RuntimeException) _x);
                            }
                        }
                        break;
                    case  1:
                        try {
                            // code is required: without it the event goes to the base class
                            // instead of advancing, unlike query-id and desc, which are skipped
                            // when absent.
                            attributeIndex = this.context.getAttribute("", "code");
                            if (attributeIndex >= 0) {
                                // eatAttribute removes the value from the pushed set so it is not
                                // read twice; continue re-runs the switch in state 4 for the same
                                // event.
                                this.readCode(this.context.eatAttribute(attributeIndex));
                                this.state = 4;
                                continue;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  4:
                        try {
                            attributeIndex = this.context.getAttribute("", "query-id");
                            if (attributeIndex >= 0) {
                                this.readQueryId(this.context.eatAttribute(attributeIndex));
                                this.state = 7;
                                continue;
                            }
                            // Absent query-id is allowed: move on to desc without consuming
                            // anything.
                            this.state = 7;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  7:
                        try {
                            attributeIndex = this.context.getAttribute("", "desc");
                            // desc is optional like query-id; either way the event is retried in
                            // state 10, where only an address start tag is accepted.
                            if (attributeIndex >= 0) {
                                this.readDesc(this.context.eatAttribute(attributeIndex));
                                this.state = 10;
                                continue;
                            }
                            this.state = 10;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  10:
                        try {
                            // Trace for <ccq-response code="1000" desc="ok"><address/>: the outer
                            // start tag moves 0 to 1 and returns; the address start tag then runs
                            // 1 (code read, to 4), 4 (no query-id, to 7), 7 (desc read, to 10) and
                            // lands here within one call.
                            if (("address" == ___local)&&("" == ___uri)) {
                                // The AddressImpl class is loaded on first use and cached in a
                                // static field of CcqResponseImpl; the child handler receives this
                                // same start tag, and 11 is passed as the state to continue in,
                                // where leaveElement waits for the closing ccq-response.
                                this.impl.address = ((AddressImpl) this.spawnChild(((CcqResponseImpl.addressImplClass == null)?(CcqResponseImpl.addressImplClass = CcqResponseImpl.loadClass("net.rim.protocol.pap.pap20.impl.AddressImpl")):CcqResponseImpl.addressImplClass), 11, ___uri, ___local, ___qname, __atts));
                                return;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  12:
                        try {
                            // In the final state every start tag goes to the inherited
                            // child-element handling.
                            this.enterChildElement(___uri, ___local, ___qname, __atts);
                            return;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                }
                try {
                    // Reached for a state without a matching case or when a case breaks, such as a
                    // missing code attribute or a child other than address in state 10.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } catch (IndexOutOfBoundsException _x) {
                    throw ((RuntimeException) _x);
                }
            }
        } catch (IllegalArgumentException _x) {
            throw ((RuntimeException) _x);
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Stores value in impl.code after WhiteSpaceProcessor.replace, which turns each tab, carriage
     * return and line feed into a space; an exception from that goes to handleException, and the
     * two methods below follow the same pattern.
     */
    private void readCode(String value)
        throws SAXException
    {
        try {
            try {
                this.impl.code = WhiteSpaceProcessor.replace(value);
                return ;
            } catch (Exception e) {
                this.handleException(e);
            }
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        } catch (IndexOutOfBoundsException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Sets impl.queryId from a pushed attribute (state 4) or from text in state 5.
     */
    private void readQueryId(String value)
        throws SAXException
    {
        try {
            try {
                this.impl.queryId = WhiteSpaceProcessor.replace(value);
                return ;
            } catch (Exception e) {
                this.handleException(e);
            }
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        } catch (IndexOutOfBoundsException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Sets impl.desc from a pushed attribute (state 7) or from text in state 8.
     */
    private void readDesc(String value)
        throws SAXException
    {
        try {
            try {
                this.impl.desc = WhiteSpaceProcessor.replace(value);
                return ;
            } catch (Exception e) {
                this.handleException(e);
            }
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        } catch (IndexOutOfBoundsException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Handles an end tag. Only state 11 accepts one directly; states 1, 4 and 7 first drain
     * pending pushed attributes and then re-check, so values still unread when an end tag arrives
     * are stored. A ccq-response that ends while still in state 10, with no address child, goes to
     * the base class.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        try {
            int state;
            int attributeIndex;
            while (true) {
                try {
                    state = this.state;
                } catch (IllegalArgumentException _x) {
                    throw ((RuntimeException) _x);
                }
                switch (state) {
                    case  11:
                        try {
                            if (("ccq-response" == ___local)&&("" == ___uri)) {
                                // Balances the pushAttributes from enterElement's case 0 before
                                // moving to the final state.
                                this.context.popAttributes();
                                this.state = 12;
                                return;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  12:
                        try {
                            // Once the element is closed, end tags belong to child handling.
                            this.leaveChildElement(___uri, ___local, ___qname);
                            return;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  7:
                        try {
                            attributeIndex = this.context.getAttribute("", "desc");
                            if (attributeIndex >= 0) {
                                this.readDesc(this.context.eatAttribute(attributeIndex));
                                this.state = 10;
                                continue;
                            }
                            this.state = 10;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  4:
                        try {
                            attributeIndex = this.context.getAttribute("", "query-id");
                            if (attributeIndex >= 0) {
                                this.readQueryId(this.context.eatAttribute(attributeIndex));
                                this.state = 7;
                                continue;
                            }
                            this.state = 7;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  1:
                        try {
                            attributeIndex = this.context.getAttribute("", "code");
                            if (attributeIndex >= 0) {
                                this.readCode(this.context.eatAttribute(attributeIndex));
                                this.state = 4;
                                continue;
                            }
                            // Without code, the end tag goes to the base class rather than
                            // completing the element.
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                }
                try {
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                } catch (IndexOutOfBoundsException _x) {
                    throw ((RuntimeException) _x);
                }
            }
        } catch (IllegalArgumentException _x) {
            throw ((RuntimeException) _x);
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Handles attributes delivered as separate events instead of pushed with the start tag. Each
     * expected name moves to an in-attribute state (code 2, query-id 5, desc 8), whose value then
     * arrives through handleText. An unexpected name in state 4 or 7 skips that optional attribute
     * and retries in the next state, while in state 1 it goes to the base class because code is
     * required.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        try {
            int state;
            while (true) {
                try {
                    state = this.state;
                } catch (IllegalArgumentException _x) {
                    throw ((RuntimeException) _x);
                }
                switch (state) {
                    case  1:
                        if (("code" == ___local)&&("" == ___uri)) {
                            this.state = 2;
                            return;
                        }
                        break;
                    case  7:
                        try {
                            if (("desc" == ___local)&&("" == ___uri)) {
                                this.state = 8;
                                return;
                            }
                            // Any other attribute here means desc is absent; the same event is
                            // retried in state 10, which has no case in this method and so reaches
                            // the base class.
                            this.state = 10;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  4:
                        try {
                            if (("query-id" == ___local)&&("" == ___uri)) {
                                this.state = 5;
                                return;
                            }
                            // query-id is absent; retry the event as a desc candidate in state 7.
                            this.state = 7;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  12:
                        try {
                            this.enterChildAttribute(___uri, ___local, ___qname);
                            return;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                }
                try {
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                } catch (IndexOutOfBoundsException _x) {
                    throw ((RuntimeException) _x);
                }
            }
        } catch (IllegalArgumentException _x) {
            throw ((RuntimeException) _x);
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Closes an attribute event: states 3, 6 and 9 are set by handleText after it has stored the
     * value, and a matching name advances to the next attribute's state. States 1, 4 and 7 drain
     * pushed attributes first, as in the other handlers.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        try {
            int state;
            int attributeIndex;
            while (true) {
                try {
                    state = this.state;
                } catch (IllegalArgumentException _x) {
                    throw ((RuntimeException) _x);
                }
                switch (state) {
                    case  3:
                        try {
                            // A name other than the attribute opened in state 2 falls through to
                            // the base class.
                            if (("code" == ___local)&&("" == ___uri)) {
                                this.state = 4;
                                return;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  9:
                        try {
                            if (("desc" == ___local)&&("" == ___uri)) {
                                this.state = 10;
                                return;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  6:
                        try {
                            if (("query-id" == ___local)&&("" == ___uri)) {
                                this.state = 7;
                                return;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  12:
                        try {
                            // In the final state, attribute ends belong to child handling.
                            this.leaveChildAttribute(___uri, ___local, ___qname);
                            return;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  1:
                        try {
                            attributeIndex = this.context.getAttribute("", "code");
                            if (attributeIndex >= 0) {
                                this.readCode(this.context.eatAttribute(attributeIndex));
                                this.state = 4;
                                continue;
                            }
                            break;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  4:
                        try {
                            attributeIndex = this.context.getAttribute("", "query-id");
                            if (attributeIndex >= 0) {
                                this.readQueryId(this.context.eatAttribute(attributeIndex));
                                this.state = 7;
                                continue;
                            }
                            this.state = 7;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                    case  7:
                        try {
                            attributeIndex = this.context.getAttribute("", "desc");
                            if (attributeIndex >= 0) {
                                this.readDesc(this.context.eatAttribute(attributeIndex));
                                this.state = 10;
                                continue;
                            }
                            this.state = 10;
                            continue;
                        } catch (IndexOutOfBoundsException _x) {
                            throw ((RuntimeException) _x);
                        }

                }
                try {
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                } catch (IndexOutOfBoundsException _x) {
                    throw ((RuntimeException) _x);
                }
            }
        } catch (IllegalArgumentException _x) {
            throw ((RuntimeException) _x);
        } catch (NullPointerException _x) {
            throw ((RuntimeException) _x);
        }
    }

    /**
     * Stores text as an attribute value in states 2, 5 and 8 and moves to the matching after-value
     * state. States 1, 4 and 7 drain pushed attributes as in the other handlers.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int attributeIndex;
            try {
                try {
                    do {
                        switch (this.state) {
                            case  4:
                                attributeIndex = this.context.getAttribute("", "query-id");
                                if (attributeIndex >= 0) {
                                    this.readQueryId(this.context.eatAttribute(attributeIndex));
                                    this.state = 7;
                                    // In a do-while, continue jumps to the always-true condition,
                                    // so the switch runs again in the new state.
                                    continue;
                                }
                                this.state = 7;
                                continue;
                            case  1:
                                attributeIndex = this.context.getAttribute("", "code");
                                if (attributeIndex >= 0) {
                                    this.readCode(this.context.eatAttribute(attributeIndex));
                                    this.state = 4;
                                    continue;
                                }
                                // With code absent, the text is dropped here, whereas the other
                                // handlers pass such an event to the base class.
                                return;
                            case  2:
                                // Text of the code attribute: it is stored, then state 3 waits for
                                // leaveAttribute to close the attribute.
                                this.readCode(value);
                                this.state = 3;
                                return;
                            case  12:
                                // In the final state, text is child content.
                                this.handleChildText(value);
                                return;
                            case  7:
                                attributeIndex = this.context.getAttribute("", "desc");
                                if (attributeIndex >= 0) {
                                    this.readDesc(this.context.eatAttribute(attributeIndex));
                                    this.state = 10;
                                    continue;
                                }
                                this.state = 10;
                                continue;
                            case  8:
                                this.readDesc(value);
                                this.state = 9;
                                return;
                            case  5:
                                this.readQueryId(value);
                                this.state = 6;
                                return;
                        }
                        // Reached by states with no case here, such as 0, 3, 10 or 11; it ends the
                        // loop, so the text is discarded without error.
                        break;
                    } while (true);
                } catch (RuntimeException e) {
                    // Runtime exceptions thrown while handling the text go to handleTextException
                    // together with the text that caused them.
                    this.handleTextException(value, e);
                }
            } catch (IllegalArgumentException _x) {
                throw ((RuntimeException) _x);
            } catch (NullPointerException _x) {
                throw ((RuntimeException) _x);
            }
        } catch (IndexOutOfBoundsException _x) {
            throw ((RuntimeException) _x);
        }
    }

}
