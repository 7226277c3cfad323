package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that fills one ServiceRecordTypeImpl from SAX events. State 0 waits for the name
 * attribute. State 3 expects ByteBlock, DataSegment or Command. State 6 loops over further
 * DataSegment and Command children. States 4/5 and 7/8 bracket a DataSegment or Command element,
 * and 9/10 bracket ByteBlock text.
 */
public class ServiceRecordTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public ServiceRecordTypeImpl$Unmarshaller(ServiceRecordTypeImpl impl, UnmarshallingContext context) {
        super(context, "-----------");
        this.impl = impl;
    }

    /**
     * Lets a caller resume parsing at a given state instead of state 0.
     */
    protected ServiceRecordTypeImpl$Unmarshaller(ServiceRecordTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        UnmarshallingContext context = this.context;
        // The loop repeats only through continue, after state 0 takes the name attribute. Every
        // other path returns, so it never spins.
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        setName(context.eatAttribute(attIdx));
                        state = 3;
                        // the name attribute is taken, so re-dispatch in the new state
                        continue;
                    }
                    break;
                case  3 :
                    // Strings are compared by reference, so ___local and ___uri match only if they
                    // are the same instance as the literals, such as interned strings. Equal but
                    // distinct strings fall through to the base handler.
                    if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // ByteBlock pushes its attributes with true, unlike DataSegment and
                        // Command. The matching pop is in leaveElement state 10.
                        context.pushAttributes(__atts, true);
                        state = 9;
                        return ;
                    }
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // The class is looked up by name on first use and then reused from the
                        // static field. The new child object is added to the list straight away,
                        // and state stays at 3.
                        impl.getDataSegments().add(((DataSegmentImpl) createChild(((ServiceRecordTypeImpl.dataSegmentClass == ((Class) null))?(ServiceRecordTypeImpl.dataSegmentClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl")):ServiceRecordTypeImpl.dataSegmentClass), 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        impl.getCommandList().add(((CommandImpl) createChild(((ServiceRecordTypeImpl.commandClass == ((Class) null))?(ServiceRecordTypeImpl.commandClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl")):ServiceRecordTypeImpl.commandClass), 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return ;
                    }
                    break;
                case  4 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        // Consuming the name attribute can change the current handler
                        // (enterAttribute state 4 creates a DataSegmentTypeImpl from it). That is
                        // why the handler is fetched only after this call, and the element is
                        // forwarded to it.
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        impl.getDataSegments().add(((DataSegmentTypeImpl) createChild(((ServiceRecordTypeImpl.dataSegmentTypeClass == ((Class) null))?(ServiceRecordTypeImpl.dataSegmentTypeClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl")):ServiceRecordTypeImpl.dataSegmentTypeClass), 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case  6 :
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        impl.getDataSegments().add(((DataSegmentImpl) createChild(((ServiceRecordTypeImpl.dataSegmentClass == ((Class) null))?(ServiceRecordTypeImpl.dataSegmentClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl")):ServiceRecordTypeImpl.dataSegmentClass), 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        impl.getCommandList().add(((CommandImpl) createChild(((ServiceRecordTypeImpl.commandClass == ((Class) null))?(ServiceRecordTypeImpl.commandClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl")):ServiceRecordTypeImpl.commandClass), 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return ;
                    }
                    // In state 6, elements other than DataSegment and Command are not rejected
                    // here. They go to enterOtherElement, so the record tolerates extra content.
                    enterOtherElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  7 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("ServiceCommand" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        impl.getCommandList().add(((CommandTypeImpl) createChild(((ServiceRecordTypeImpl.commandTypeClass == ((Class) null))?(ServiceRecordTypeImpl.commandTypeClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl")):ServiceRecordTypeImpl.commandTypeClass), 8, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                default:
                    break;
            }
            // Any state and element pair not matched above is left to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * The name may come from the attribute pulled out of the context (state 0) or from attribute
     * text (state 1). Both paths land here, and failures go to handleError.
     */
    private void setName(String value)
        throws SAXException
    {
        try {
            impl.name = value;
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Each pending-name check mirrors enterElement, so the name attribute is taken whichever event
     * arrives first in state 0.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        UnmarshallingContext context = this.context;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        setName(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    }
                    break;
                case  4 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // A DataSegment is closed only once its DataSegmentTypeImpl child is done (state
                // 5). The pop undoes the push from enterElement state 3 or 6, and parsing returns
                // to the content loop.
                case  5 :
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  6 :
                    leaveOtherElement(___uri, ___local, ___qname);
                    return ;
                case  7 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  8 :
                    // Closing Command pops what state 3 or 6 pushed and returns to state 6.
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  10 :
                    // Closing ByteBlock after its text (state 10) pops the attributes pushed on
                    // entry.
                    if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // The name attribute runs through states 1 and 2: text sets the name, and
                // leaveAttribute then moves to state 3.
                if (("name" == ___local)&&("" == ___uri)) {
                    state = 1;
                    return ;
                }
                break;
            case  4 :
                if (("name" == ___local)&&("" == ___uri)) {
                    // A name attribute met while inside DataSegment becomes a DataSegmentTypeImpl
                    // child. Parsing then waits in state 5 for the DataSegment end tag.
                    impl.getDataSegments().add(((DataSegmentTypeImpl) createChildAttribute(((ServiceRecordTypeImpl.dataSegmentTypeClass == ((Class) null))?(ServiceRecordTypeImpl.dataSegmentTypeClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl")):ServiceRecordTypeImpl.dataSegmentTypeClass), 5, ___uri, ___local, ___qname)));
                    return ;
                }
                break;
            case  6 :
                enterOtherAttribute(___uri, ___local, ___qname);
                return ;
            case  7 :
                if (("name" == ___local)&&("" == ___uri)) {
                    // The same applies inside Command, with a CommandTypeImpl and state 8.
                    impl.getCommandList().add(((CommandTypeImpl) createChildAttribute(((ServiceRecordTypeImpl.commandTypeClass == ((Class) null))?(ServiceRecordTypeImpl.commandTypeClass = ServiceRecordTypeImpl.classForName("net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl")):ServiceRecordTypeImpl.commandTypeClass), 8, ___uri, ___local, ___qname)));
                    return ;
                }
                break;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        UnmarshallingContext context = this.context;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        setName(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    }
                    break;
                case  2 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  4 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  6 :
                    leaveOtherAttribute(___uri, ___local, ___qname);
                    return ;
                case  7 :
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        UnmarshallingContext context = this.context;
        try {
            while (true) {
                switch (state) {
                    case  0 :
                        // In state 0, text with no pending name attribute is dropped rather than
                        // stored.
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            setName(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        return ;
                    case  1 :
                        // This is the value of the name attribute, delivered as text while in
                        // state 1.
                        setName(value);
                        state = 2;
                        return ;
                    case  4 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case  6 :
                        // In the content loop, stray text is handed to setTextNode.
                        setTextNode(value);
                        return ;
                    case  7 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case  9 :
                        // ByteBlock content is one text event. State 10 then accepts only the
                        // ByteBlock end tag.
                        setByteBlock(value);
                        state = 10;
                        return ;
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any text step goes to handleTextError along with the text
            // that caused it.
            handleTextError(value, e);
        }
    }

    private void setByteBlock(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed before hex decoding, so indented or wrapped hex is accepted.
            // For example, "  0A1B\n" becomes "0A1B", which decodes to two bytes. Any exception
            // goes to handleError.
            impl.byteBlock = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleError(e);
        }
    }

    private final ServiceRecordTypeImpl impl;

}
