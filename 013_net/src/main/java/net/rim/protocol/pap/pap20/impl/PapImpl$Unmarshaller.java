/*
 * Turns a stream of SAX-style events for a pap element into a filled PapImpl using a numbered
 * state machine that all five event methods share. State 0 matches the opening pap tag and pushes
 * its attributes onto the context. State 1 then takes the optional product-name value, either from
 * those pushed attributes or, through states 2 and 3, from separate attribute and text events.
 * State 4 hands one of eleven message or response elements to a spawned child handler that resumes
 * this machine in state 5, where the closing pap tag pops the attributes and moves to state 6. Any
 * event that no case accepts goes to the superclass handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PapImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Binds this handler to the PapImpl whose productName and child fields it fills.
     */
    public PapImpl$Unmarshaller(PapImpl _owner, UnmarshallingContext _context) {
        super(_context, "-------");
        impl = _owner;
    }

    /**
     * Lets a caller start the machine at a given state instead of the default. For example, 6
     * routes every event straight to the child-delegation methods.
     */
    protected PapImpl$Unmarshaller(PapImpl _owner, UnmarshallingContext _context, int _startState) {
        this(_owner, _context);
        state = _startState;
    }

    /**
     * Returns the PapImpl being filled, not this handler.
     */
    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // A case that sets a state and continues replays the same event under the new state. A
        // case that breaks falls through to the superclass handler.
        while (true) {
            switch (state) {
            case 0:
                // Names are compared by reference, so this relies on the context supplying
                // interned strings. The pap element must be in no namespace.
                if ("pap" == ___local && "" == ___uri) {
                    // Pushed so that state 1 can look up product-name. They stay pushed until the
                    // closing pap tag in state 5 pops them.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;

            case 1:
                // consume the optional product-name attribute, then re-dispatch
                attIdx = context.getAttribute("", "product-name");
                // A present attribute is eaten so it is not reported again. Either way, the
                // current element event is replayed in state 4.
                if (attIdx >= 0) {
                    storeProductName(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            case 4:
                if ("push-message" == ___local && "" == ___uri) {
                    // Each branch spawns a handler of the matching class, stores it as the owner's
                    // child and asks it to return control in state 5. A second element arriving in
                    // state 5 has no case there and goes to the superclass.
                    impl.child = (PushMessageImpl)spawnChildFromEnterElement(PushMessageImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("push-response" == ___local && "" == ___uri) {
                    impl.child = (PushResponseImpl)spawnChildFromEnterElement(PushResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("cancel-message" == ___local && "" == ___uri) {
                    impl.child = (CancelMessageImpl)spawnChildFromEnterElement(CancelMessageImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("cancel-response" == ___local && "" == ___uri) {
                    impl.child = (CancelResponseImpl)spawnChildFromEnterElement(CancelResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("resultnotification-message" == ___local && "" == ___uri) {
                    impl.child = (ResultnotificationMessageImpl)spawnChildFromEnterElement(ResultnotificationMessageImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("resultnotification-response" == ___local && "" == ___uri) {
                    impl.child = (ResultnotificationResponseImpl)spawnChildFromEnterElement(ResultnotificationResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("statusquery-message" == ___local && "" == ___uri) {
                    impl.child = (StatusqueryMessageImpl)spawnChildFromEnterElement(StatusqueryMessageImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("statusquery-response" == ___local && "" == ___uri) {
                    impl.child = (StatusqueryResponseImpl)spawnChildFromEnterElement(StatusqueryResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("ccq-message" == ___local && "" == ___uri) {
                    impl.child = (CcqMessageImpl)spawnChildFromEnterElement(CcqMessageImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("ccq-response" == ___local && "" == ___uri) {
                    impl.child = (CcqResponseImpl)spawnChildFromEnterElement(CcqResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ("badmessage-response" == ___local && "" == ___uri) {
                    impl.child = (BadmessageResponseImpl)spawnChildFromEnterElement(BadmessageResponseImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            case 6:
                // Once the pap element is closed, element starts are passed on to the
                // child-delegation method.
                enterAttributeChildElement(___uri, ___local, ___qname, __atts);
                return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, carriage return and newline into a space, so
     * "a\tb" is stored as "a b". Any exception goes to handleStoreError instead of escaping
     * directly.
     */
    private void storeProductName(String s)
        throws SAXException
    {
        try {
            impl.productName = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception e) {
            handleStoreError(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
            // An empty pap element reaches here still in state 1. After product-name is read, the
            // replay in state 4 finds no case and goes to the superclass.
            case 1:
                attIdx = context.getAttribute("", "product-name");
                if (attIdx >= 0) {
                    storeProductName(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            case 5:
                // Only the closing pap tag after the child returns is accepted here. Popping
                // balances the push made in state 0.
                if ("pap" == ___local && "" == ___uri) {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            case 6:
                leaveChildElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
            // Attribute events are expected only for product-name, and state 2 then waits for its
            // text. Any other attribute forces state 4 and is passed to the superclass.
            case 1:
                if ("product-name" == ___local && "" == ___uri) {
                    state = 2;
                    return;
                }
                state = 4;
                continue;

            case 6:
                enterAttributeInChild(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
            case 1:
                attIdx = context.getAttribute("", "product-name");
                if (attIdx >= 0) {
                    storeProductName(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            // Closes the product-name attribute after state 2 has stored its text.
            case 3:
                if ("product-name" == ___local && "" == ___uri) {
                    state = 4;
                    return;
                }
                break;

            case 6:
                leaveAttributeInChild(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            while (true) {
                switch (state) {
                // Text arriving before any child element first settles the product-name attribute,
                // then replays in state 4, where it is dropped.
                case 1:
                    attIdx = context.getAttribute("", "product-name");
                    if (attIdx >= 0) {
                        storeProductName(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;

                case 2:
                    // This text is the product-name value delivered as an event. It is stored the
                    // same way as a value taken from the pushed attributes.
                    storeProductName(value);
                    state = 3;
                    return;

                case 6:
                    handleTextInChild(value);
                    return;
                }
                // Text in any other state is ignored without error.
                return;
            }
        }
        catch (RuntimeException e) {
            // RuntimeExceptions are passed to handleTextError together with the text. A
            // SAXException from storeProductName propagates to the caller.
            handleTextError(value, e);
        }
    }

    /**
     * The object being filled. It is shared by every event method and fixed at construction.
     */
    private final PapImpl impl;
}
