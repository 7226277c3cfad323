/*
 * Reads a ccq-response XML element from parse events into a CcqResponseImpl, using one integer
 * state that all the event methods share. Opening the element in state 0 pushes its attributes.
 * States 1, 4 and 7 then take the code, optional query-id and optional desc attributes from the
 * context, either directly or through the enterAttribute, handleText and leaveAttribute path of
 * states 2-3, 5-6 and 8-9. State 10 hands an address child element to a spawned AddressImpl
 * handler, with 11 given as the state to resume in. In state 11, closing ccq-response pops the
 * attributes and moves to state 12, where each event goes to the base class's child or
 * trailing-text hooks.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that reads a ccq-response element (attributes code, query-id, desc and an address child)
 * into a CcqResponseImpl.
 */
public class CcqResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Object being filled. The setters and the address branch write its fields directly, and
     * owner() returns it.
     */
    private final net.rim.protocol.pap.pap10.impl.CcqResponseImpl response;

    public CcqResponseImpl$Unmarshaller(final net.rim.protocol.pap.pap10.impl.CcqResponseImpl ccqResponseImpl, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "-------------");
        response = ccqResponseImpl;
    }

    /**
     * Starts the machine at the given state by overwriting whatever state the delegated
     * constructor set.
     */
    protected CcqResponseImpl$Unmarshaller(final net.rim.protocol.pap.pap10.impl.CcqResponseImpl ccqResponseImpl, final UnmarshallingContext unmarshallingContext, final int state) {
        this(ccqResponseImpl, unmarshallingContext);
        super.state = state;
    }

    @Override
    public Object owner() {
        return response;
    }

    @Override
    public void enterElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes)
            throws SAXException
    {
        // The labelled loop lets a case change state and handle the same event again with
        // continue. For example, opening address when only a code attribute is present runs state
        // 1 (code consumed, to 4), then 4 (no query-id, to 7), then 7 (no desc, to 10), and
        // finally 10 spawns the address handler, all in one call.
        outer:
        while (true) {
            switch (state) {
            case 1:
                // code is required. When it is absent the case breaks and the event goes to the
                // base class's enterElement instead of advancing.
                int idx_1 = context.getAttribute("", "code");
                if (idx_1 >= 0) {
                    setCode(context.eatAttribute(idx_1));
                    state = 4;
                    continue outer;
                }
                break;

            case 4:
                // query-id is optional, so the state moves to 7 whether or not the attribute
                // exists.
                int idx_2 = context.getAttribute("", "query-id");
                if (idx_2 >= 0) {
                    setQueryId(context.eatAttribute(idx_2));
                    state = 7;
                    continue outer;
                } else {
                    state = 7;
                    continue outer;
                }

            case 7:
                int idx_3 = context.getAttribute("", "desc");
                if (idx_3 >= 0) {
                    setDesc(context.eatAttribute(idx_3));
                    state = 10;
                    continue outer;
                } else {
                    state = 10;
                    continue outer;
                }

            case 10:

                // The == tests compare references, so they match only when the caller passes
                // string instances identical to these literals, such as interned names.
                if (("address" == localName)&&("" == namespaceUri)) {
                    // The child handler is created with 11 as the state this machine resumes in,
                    // and the returned object is stored as the response's address.
                    response.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap10.impl.AddressImpl.class, 11, namespaceUri, localName, qName, attributes));
                    return ;
                }
                break;

            case 12:
                enterChildElement(namespaceUri, localName, qName, attributes);
                return ;

            case 0:

                if (("ccq-response" == localName)&&("" == namespaceUri)) {
                    // Saves the element's attributes in the context so that states 1, 4 and 7 can
                    // look them up and consume them one at a time.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return ;
                }
                break;
            }
            super.enterElement(namespaceUri, localName, qName, attributes);
            return ;
        }
    }

    private void setDesc(final String value)
        throws SAXException
    {

        try {
            // WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a
            // space without collapsing runs, so "a\tb" becomes "a b". Any exception goes to
            // handleParseException instead of propagating directly.
            response.desc = WhiteSpaceProcessor.replace((value));
        } catch (Exception error) {
            handleParseException(error);
        }
        return ;
    }

    private void setCode(final String value)
        throws SAXException
    {

        try {
            // Same normalization as setDesc, stored in the code field.
            response.code = WhiteSpaceProcessor.replace((value));
        } catch (Exception error) {
            handleParseException(error);
        }
        return ;
    }

    private void setQueryId(final String value)
        throws SAXException
    {

        try {
            // Same normalization, stored in the queryId field.
            response.queryId = WhiteSpaceProcessor.replace((value));
        } catch (Exception error) {
            handleParseException(error);
        }
        return ;
    }

    @Override
    public void leaveElement(final String namespaceUri, final String localName, final String qName)
            throws SAXException
    {
        outer:
        while (true) {
            // Pending attributes are drained here too, so code, query-id and desc are still
            // recorded if the element closes right after it opens. State 10 has no case, so
            // closing ccq-response before any address child is passed to the base class.
            switch (state) {
            case 1:
                int idx_1 = context.getAttribute("", "code");
                if (idx_1 >= 0) {
                    setCode(context.eatAttribute(idx_1));
                    state = 4;
                    continue outer;
                }
                break;

            case 4:
                int idx_2 = context.getAttribute("", "query-id");
                if (idx_2 >= 0) {
                    setQueryId(context.eatAttribute(idx_2));
                    state = 7;
                    continue outer;
                } else {
                    state = 7;
                    continue outer;
                }

            case 7:
                int idx_3 = context.getAttribute("", "desc");
                if (idx_3 >= 0) {
                    setDesc(context.eatAttribute(idx_3));
                    state = 10;
                    continue outer;
                } else {
                    state = 10;
                    continue outer;
                }

            case 11:

                // Only state 11, which the address child returns to, accepts the closing
                // ccq-response tag. Popping undoes the push made in state 0.
                if (("ccq-response" == localName)&&("" == namespaceUri)) {
                    context.popAttributes();
                    state = 12;
                    return ;
                }
                break;

            case 12:
                leaveChildElement(namespaceUri, localName, qName);
                return ;
            }
            super.leaveElement(namespaceUri, localName, qName);
            return ;
        }
    }

    @Override
    public void enterAttribute(final String namespaceUri, final String localName, final String qName)
            throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
            case 1:

                // Attribute events for code move the state from 1 to 2. handleText then stores the
                // value, and leaveAttribute moves the state from 3 to 4.
                if (("code" == localName)&&("" == namespaceUri)) {
                    state = 2;
                    return ;
                }
                break;

            case 4:

                // Any other attribute name skips the optional query-id and is handled again in
                // state 7. Likewise, state 7 skips desc to state 10, which has no case here and
                // goes to the base class.
                if (("query-id" == localName)&&("" == namespaceUri)) {
                    state = 5;
                    return ;
                } else {
                    state = 7;
                    continue outer;
                }

            case 7:

                if (("desc" == localName)&&("" == namespaceUri)) {
                    state = 8;
                    return ;
                } else {
                    state = 10;
                    continue outer;
                }

            case 12:
                enterChildAttribute(namespaceUri, localName, qName);
                return ;
            }
            super.enterAttribute(namespaceUri, localName, qName);
            return ;
        }
    }

    @Override
    public void leaveAttribute(final String namespaceUri, final String localName, final String qName)
            throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
            case 1:
                int idx_1 = context.getAttribute("", "code");
                if (idx_1 >= 0) {
                    setCode(context.eatAttribute(idx_1));
                    state = 4;
                    continue outer;
                }
                break;

            case 3:

                // Closing the code attribute completes the 2-3 detour. States 6 and 9 do the same
                // for query-id and desc.
                if (("code" == localName)&&("" == namespaceUri)) {
                    state = 4;
                    return ;
                }
                break;

            case 4:
                int idx_2 = context.getAttribute("", "query-id");
                if (idx_2 >= 0) {
                    setQueryId(context.eatAttribute(idx_2));
                    state = 7;
                    continue outer;
                } else {
                    state = 7;
                    continue outer;
                }

            case 6:

                if (("query-id" == localName)&&("" == namespaceUri)) {
                    state = 7;
                    return ;
                }
                break;

            case 7:
                int idx_3 = context.getAttribute("", "desc");
                if (idx_3 >= 0) {
                    setDesc(context.eatAttribute(idx_3));
                    state = 10;
                    continue outer;
                } else {
                    state = 10;
                    continue outer;
                }

            case 9:

                if (("desc" == localName)&&("" == namespaceUri)) {
                    state = 10;
                    return ;
                }
                break;

            case 12:
                leaveChildAttribute(namespaceUri, localName, qName);
                return ;
            }
            super.leaveAttribute(namespaceUri, localName, qName);
            return ;
        }
    }

    @Override
    public void handleText(final String value)
        throws SAXException
    {
        outer:
        while (true) {
            // Runtime exceptions raised inside the switch go to handleTextError together with the
            // text that caused them.
            try {
                switch (state) {
                case 1:
                    int idx_1 = context.getAttribute("", "code");
                    if (idx_1 >= 0) {
                        setCode(context.eatAttribute(idx_1));
                        state = 4;
                        continue outer;
                    }
                    break;

                case 2:
                    // Text arriving between enterAttribute and leaveAttribute is the attribute's
                    // value.
                    setCode(value);
                    state = 3;
                    return ;

                case 4:
                    int idx_2 = context.getAttribute("", "query-id");
                    if (idx_2 >= 0) {
                        setQueryId(context.eatAttribute(idx_2));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }

                case 5:
                    setQueryId(value);
                    state = 6;
                    return ;

                case 7:
                    int idx_3 = context.getAttribute("", "desc");
                    if (idx_3 >= 0) {
                        setDesc(context.eatAttribute(idx_3));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }

                case 8:
                    setDesc(value);
                    state = 9;
                    return ;

                case 12:
                    handleTrailingText(value);
                    return ;
                }
            } catch (final RuntimeException error) {
                handleTextError(value, error);
            }
            // Text in states without a matching case here, such as 0, 10 and 11, or in state 1
            // when code is missing, is dropped. Unlike in the other event methods, nothing is
            // passed to the base class.
            return ;
        }
    }

}
