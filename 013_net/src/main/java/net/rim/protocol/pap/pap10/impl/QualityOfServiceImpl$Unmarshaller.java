/*
 * Reads one quality-of-service element from a stream of SAX-style events and stores its six
 * attribute values as strings on a QualityOfServiceImpl object. A single integer state, inherited
 * from the base handler, is shared by the enterElement, leaveElement, enterAttribute,
 * leaveAttribute and handleText callbacks. That state walks the attributes in a fixed order:
 * network-required, bearer-required, bearer, priority, network, delivery-method. Each attribute
 * has three states (look for it, wait for its text, wait for its end); state 19 then waits for the
 * closing tag, and state 20 passes every later event back to the parent handler. Text is checked
 * against datatypes supplied by QualityOfServiceImpl and normalized with WhiteSpaceProcessor
 * before the private parse methods write it to the impl fields.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The state numbers work as follows. 0 means the opening tag has not been seen. 1, 4, 7, 10, 13
 * and 16 look for an attribute. 2, 5, 8, 11, 14 and 17 are inside that attribute, waiting for its
 * text. 3, 6, 9, 12, 15 and 18 mean the text was read and the attribute's end is expected. 19
 * means all attributes are done and the end tag is expected, and 20 means the element is finished.
 */
public class QualityOfServiceImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled; every parse method writes one of its fields, and owner() exposes
     * it.
     */
    private final QualityOfServiceImpl impl;

    /**
     * Used when parsing starts before the quality-of-service tag; the starting state value is left
     * to the base constructor.
     */
    public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context) {
        super(context, "---------------------");
        this.impl = impl;
    }

    /**
     * Lets a caller resume the machine at a given state number, for example 19 to wait only for
     * the closing tag; numbers with no case fall through to the base class on every event.
     */
    protected QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl _private_impl, UnmarshallingContext context, int startState) {
        this(_private_impl, context);
        // Set after the delegating constructor has run, so this value is the one the first event
        // is dispatched from.
        state = startState;
    }

    /**
     * Returns the object this handler fills, not a copy of its fields.
     */
    public Object owner() {
        return impl;
    }

    /**
     * A start tag is accepted only as the quality-of-service tag itself, in state 0. In the
     * probing states, pending attributes are drained first. State 19 has no case here, so any
     * nested element falls through to the base class.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // states for absent attributes move on to the next attribute state
        while (true) {
            switch (state) {
                case  0 :
                    // Names are compared by reference with ==, so the match holds only when the
                    // caller passes the same String instances as these literals; the namespace
                    // must be the empty one.
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        // Keeps the element's attributes in the context so the probing states
                        // below can look them up by name and consume them one at a time;
                        // leaveElement pops them again in state 19.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    {
                        // getAttribute gives a negative index when network-required is absent, so
                        // a missing optional attribute just advances to the next probe without
                        // leaving the loop.
                        int idx = context.getAttribute("", "network-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            // After the attribute is consumed, the same start event is replayed
                            // through the context's current handler instead of being handled here.
                            // It is therefore seen again only after the consumed attribute has
                            // moved the state on.
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 4;
                        continue;
                    }
                case  4 :
                    {
                        int idx = context.getAttribute("", "bearer-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 7;
                        continue;
                    }
                case  7 :
                    {
                        // bearer skips the three-state route: eatAttribute hands the raw value
                        // straight to parseBearer, and the state jumps from 7 to 10 without
                        // passing 8 and 9.
                        int idx = context.getAttribute("", "bearer");
                        if (idx >= 0) {
                            parseBearer(context.eatAttribute(idx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                case  10 :
                    {
                        int idx = context.getAttribute("", "priority");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 13;
                        continue;
                    }
                case  13 :
                    {
                        int idx = context.getAttribute("", "network");
                        if (idx >= 0) {
                            parseNetwork(context.eatAttribute(idx));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    }
                case  16 :
                    {
                        int idx = context.getAttribute("", "delivery-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 19;
                        continue;
                    }
                // State 20 means the closing tag has been read, so this event belongs to the
                // enclosing element and is handed back to the parent.
                case  20 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            break;
        }
        // Reached in state 19, in state 0 with any other tag, and in the waiting states; the base
        // class decides what happens next.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Uses replace rather than collapse: each tab, carriage return or line feed becomes a space,
     * but leading, trailing and repeated spaces stay. For example, "a\tb  c " is stored as "a b  c
     * ".
     */
    private void parseBearer(String value)
        throws SAXException
    {
        try {
            impl.bearer = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            try {
                // Any exception from the conversion goes to the base class handler; a
                // RuntimeException thrown by that handler propagates unchanged to the caller,
                // which in handleText is its catch block.
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Applies the same whitespace replacement as parseBearer but writes impl.network; it is called
     * both for an eaten attribute value in state 13 and for text arriving in state 14.
     */
    private void parseNetwork(String value)
        throws SAXException
    {
        try {
            impl.network = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * On the end tag in state 1, walks the remaining probes: absent attributes advance toward 19,
     * and a present one is consumed and the end event replayed. Example with <quality-of-service
     * priority="high"/>: the walk goes 1, 4, 7, 10. If the consumed priority comes back as
     * attribute events, enterAttribute moves 10 to 11, handleText moves 11 to 12 once a priority
     * datatype accepts "high", and leaveAttribute moves 12 to 13. The replayed end event then runs
     * 13, 16, 19 and closes the element.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  1 :
                    {
                        int idx = context.getAttribute("", "network-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 4;
                        continue;
                    }
                case  4 :
                    {
                        int idx = context.getAttribute("", "bearer-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 7;
                        continue;
                    }
                case  7 :
                    {
                        // As in enterElement, an eaten bearer value leads to state 10 and the loop
                        // continues, so the same end event goes on to the next probe.
                        int idx = context.getAttribute("", "bearer");
                        if (idx >= 0) {
                            parseBearer(context.eatAttribute(idx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                case  10 :
                    {
                        int idx = context.getAttribute("", "priority");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 13;
                        continue;
                    }
                case  13 :
                    {
                        int idx = context.getAttribute("", "network");
                        if (idx >= 0) {
                            parseNetwork(context.eatAttribute(idx));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    }
                case  16 :
                    {
                        int idx = context.getAttribute("", "delivery-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 19;
                        continue;
                    }
                // Only the matching end tag finishes the element; popping here balances the push
                // made in state 0 of enterElement.
                case  19 :
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 20;
                        return ;
                    }
                    break;
                // Any end event after the element is closed belongs to the parent.
                case  20 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            break;
        }
        // Also reached in the waiting states and the text-read states, which have no case here: an
        // end tag inside an unfinished attribute is left to the base class.
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * Attributes must arrive in the fixed order, because a name that does not match the current
     * probe skips that probe for good. Example: in state 10, an attribute named bearer fails the
     * priority test (13), the network test (16) and the delivery-method test (19). State 19 has no
     * case here, so the base class receives the event with the state left at 19.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                // A match moves to that attribute's waiting-for-text state and returns; handleText
                // then reads the value.
                case  1 :
                    if (("network-required" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue;
                case  4 :
                    if (("bearer-required" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    }
                    state = 7;
                    continue;
                case  7 :
                    if (("bearer" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    }
                    state = 10;
                    continue;
                case  10 :
                    if (("priority" == ___local)&&("" == ___uri)) {
                        state = 11;
                        return ;
                    }
                    state = 13;
                    continue;
                case  13 :
                    if (("network" == ___local)&&("" == ___uri)) {
                        state = 14;
                        return ;
                    }
                    state = 16;
                    continue;
                case  16 :
                    if (("delivery-method" == ___local)&&("" == ___uri)) {
                        state = 17;
                        return ;
                    }
                    state = 19;
                    continue;
                // After the element has ended, an attribute start is handed to the parent.
                case  20 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            break;
        }
        // Reached in state 0 and in the waiting and text-read states, where an attribute start has
        // no case of its own.
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Two kinds of case alternate here. The probing states behave as they do in the other
     * callbacks. States 3, 6, 9, 12, 15 and 18 close an attribute whose text was read and step to
     * the next probe.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  1 :
                    {
                        int idx = context.getAttribute("", "network-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 4;
                        continue;
                    }
                // State 3 is reached only from handleText after a network-required value was
                // accepted; the name check ensures the end belongs to that attribute.
                case  3 :
                    if (("network-required" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  4 :
                    {
                        int idx = context.getAttribute("", "bearer-required");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 7;
                        continue;
                    }
                case  6 :
                    if (("bearer-required" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  7 :
                    {
                        int idx = context.getAttribute("", "bearer");
                        if (idx >= 0) {
                            parseBearer(context.eatAttribute(idx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                // States 9 and 15 are reached only through enterAttribute and handleText; when
                // bearer or network is taken with eatAttribute, the machine jumps past them.
                case  9 :
                    if (("bearer" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case  10 :
                    {
                        int idx = context.getAttribute("", "priority");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 13;
                        continue;
                    }
                case  12 :
                    if (("priority" == ___local)&&("" == ___uri)) {
                        state = 13;
                        return ;
                    }
                    break;
                case  13 :
                    {
                        int idx = context.getAttribute("", "network");
                        if (idx >= 0) {
                            parseNetwork(context.eatAttribute(idx));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    }
                case  15 :
                    if (("network" == ___local)&&("" == ___uri)) {
                        state = 16;
                        return ;
                    }
                    break;
                case  16 :
                    {
                        int idx = context.getAttribute("", "delivery-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 19;
                        continue;
                    }
                case  18 :
                    if (("delivery-method" == ___local)&&("" == ___uri)) {
                        state = 19;
                        return ;
                    }
                    break;
                // Once the element is finished, attribute ends go to the parent.
                case  20 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            break;
        }
        // Reached for an attribute end in a waiting state (2, 5, 8, 11, 14, 17), meaning an
        // attribute that ended before any accepted text, and for a text-read state whose name does
        // not match.
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * In a probing state, text drains attributes as the other callbacks do. In a waiting state,
     * the text is the attribute value: it is validated, stored, and the state moves to the
     * matching text-read state.
     */
    public void handleText(String value) throws SAXException {
        while (true) {
            // $value always equals value; this copy is what the catch block reports.
            final String $value = value;
            try {
                switch (state) {
                    case  1 :
                        {
                            int idx = context.getAttribute("", "network-required");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            state = 4;
                            continue;
                        }
                    case  2 :
                        // The two network-required datatypes are tried in order and the first that
                        // accepts wins; both branches store the same collapsed string.
                        if (QualityOfServiceImpl.firstNetworkRequiredDatatype().isValid($value, null)) {
                            parseNetworkRequired($value);
                            state = 3;
                            return ;
                        }
                        if (QualityOfServiceImpl.secondNetworkRequiredDatatype().isValid($value, null)) {
                            parseNetworkRequiredText($value);
                            state = 3;
                            return ;
                        }
                        // A value neither datatype accepts leaves the state at 2, so the following
                        // leaveAttribute finds no case for 2 and goes to the base class.
                        break;
                    case  4 :
                        {
                            int idx = context.getAttribute("", "bearer-required");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            state = 7;
                            continue;
                        }
                    case  5 :
                        if (QualityOfServiceImpl.firstBearerRequiredDatatype().isValid($value, null)) {
                            parseBearerRequired($value);
                            state = 6;
                            return ;
                        }
                        if (QualityOfServiceImpl.secondBearerRequiredDatatype().isValid($value, null)) {
                            parseBearerRequiredText($value);
                            state = 6;
                            return ;
                        }
                        break;
                    case  7 :
                        {
                            int idx = context.getAttribute("", "bearer");
                            if (idx >= 0) {
                                parseBearer(context.eatAttribute(idx));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        }
                    // Bearer text is checked against no datatype: whatever arrives is stored using
                    // the replace-style whitespace handling.
                    case  8 :
                        parseBearer($value);
                        state = 9;
                        return ;
                    case  10 :
                        {
                            int idx = context.getAttribute("", "priority");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            state = 13;
                            continue;
                        }
                    // Three priority datatypes are tried in turn. For example, a value accepted
                    // only by the third still ends up collapsed in impl.priority, with the state
                    // at 12.
                    case  11 :
                        if (QualityOfServiceImpl.firstPriorityDatatype().isValid($value, null)) {
                            parsePriority($value);
                            state = 12;
                            return ;
                        }
                        if (QualityOfServiceImpl.secondPriorityDatatype().isValid($value, null)) {
                            parsePriorityText($value);
                            state = 12;
                            return ;
                        }
                        if (QualityOfServiceImpl.thirdPriorityDatatype().isValid($value, null)) {
                            parsePriorityValue($value);
                            state = 12;
                            return ;
                        }
                        break;
                    case  13 :
                        {
                            int idx = context.getAttribute("", "network");
                            if (idx >= 0) {
                                parseNetwork(context.eatAttribute(idx));
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;
                        }
                    case  14 :
                        parseNetwork($value);
                        state = 15;
                        return ;
                    case  16 :
                        {
                            int idx = context.getAttribute("", "delivery-method");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            state = 19;
                            continue;
                        }
                    // Up to four delivery-method datatypes are tried in order; all four parse
                    // methods store the same collapsed string in impl.deliveryMethod.
                    case  17 :
                        if (QualityOfServiceImpl.firstDeliveryMethodDatatype().isValid($value, null)) {
                            parseDeliveryMethod($value);
                            state = 18;
                            return ;
                        }
                        if (QualityOfServiceImpl.secondDeliveryMethodDatatype().isValid($value, null)) {
                            parseDeliveryMethodText($value);
                            state = 18;
                            return ;
                        }
                        if (QualityOfServiceImpl.thirdDeliveryMethodDatatype().isValid($value, null)) {
                            parseDeliveryMethodValue($value);
                            state = 18;
                            return ;
                        }
                        if (QualityOfServiceImpl.fourthDeliveryMethodDatatype().isValid($value, null)) {
                            parseDeliveryMethodName($value);
                            state = 18;
                            return ;
                        }
                        break;
                    // After the element ends, text belongs to the parent.
                    case  20 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        break;
                }
                // text in any other state, or text no datatype accepts, is ignored
                return ;
            } catch (RuntimeException ___e) {
                // A RuntimeException from a datatype check or a parse method is reported together
                // with the text that caused it. Because each state assignment follows its parse
                // call, the state stays at the waiting state.
                handleUnexpectedTextException($value, ___e);
                return ;
            }
        }
    }

    /**
     * collapse turns each tab, carriage return and line feed into a space, trims both ends and
     * merges runs of spaces into one, so "  true \n" is stored as "true".
     */
    private void parseBearerRequired(String value)
        throws SAXException
    {
        try {
            // Overwrites any earlier value, so a repeated bearer-required value keeps the last
            // one.
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Does the same as parseBearerRequired; it is the target of the second bearer-required
     * datatype in handleText state 5.
     */
    private void parseBearerRequiredText(String value)
        throws SAXException
    {
        try {
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the first priority datatype; stores the collapsed text in impl.priority.
     */
    private void parsePriority(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the second priority datatype; its result is identical to parsePriority.
     */
    private void parsePriorityText(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the third priority datatype; its result is identical to parsePriority.
     */
    private void parsePriorityValue(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the first delivery-method datatype; stores the collapsed text in
     * impl.deliveryMethod.
     */
    private void parseDeliveryMethod(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the second delivery-method datatype, with the same result as parseDeliveryMethod.
     */
    private void parseDeliveryMethodText(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the third delivery-method datatype, with the same result as parseDeliveryMethod.
     */
    private void parseDeliveryMethodValue(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the fourth delivery-method datatype, with the same result as parseDeliveryMethod.
     */
    private void parseDeliveryMethodName(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the first network-required datatype in handleText state 2; stores the collapsed
     * text in impl.networkRequired.
     */
    private void parseNetworkRequired(String value)
        throws SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

    /**
     * Target of the second network-required datatype, with the same collapsed result as
     * parseNetworkRequired.
     */
    private void parseNetworkRequiredText(String value)
        throws SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException ___e) {
                throw ___e;
            }
        }
    }

}
