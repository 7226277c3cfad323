package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States: 0 = start, 1/2 = inside dataFormatVersion, 3 = after dataFormatVersion,
 * 4/5 = inside schemaVersion, 6 = after schemaVersion, 7 = after a ServiceRecord.
 */
public class ServiceBookTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public ServiceBookTypeImpl$Unmarshaller(ServiceBookTypeImpl serviceBookType, UnmarshallingContext context) {
        super(context, "--------");
        this.serviceBookType = serviceBookType;
    }

    protected ServiceBookTypeImpl$Unmarshaller(ServiceBookTypeImpl serviceBookType, UnmarshallingContext context, int startState) {
        this(serviceBookType, context);
        state = startState;
    }

    public Object owner() {
        return serviceBookType;
    }

    /**
     * Attributes are read from the context in a fixed order: dataFormatVersion first, then
     * schemaVersion. After each state change the loop runs the switch again, so both can be
     * consumed on one event before the element itself is matched.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  0 :
                    // If dataFormatVersion is absent the state stays 0, so schemaVersion is never
                    // read either.
                    int idx_3 = context.getAttribute("", "dataFormatVersion");
                    if (idx_3 >= 0) {
                        storeDataFormatVersion(context.eatAttribute(idx_3));
                        state = 3;
                        continue;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  3 :
                    int idx_4 = context.getAttribute("", "schemaVersion");
                    if (idx_4 >= 0) {
                        parseSchemaVersion(context.eatAttribute(idx_4));
                        state = 6;
                        continue;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  6 :
                    // The == tests compare references, so they match only the very String
                    // instances of these literals, as interned names give. ServiceRecord is
                    // accepted only once both attributes were read.
                    if (("ServiceRecord" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // The implementation class is loaded by name on first use and then kept in
                        // the static field. The child returns control in state 7 when its record
                        // ends.
                        serviceBookType.getPages().add(((ServiceRecordImpl) spawnChildFromEnterElement((((ServiceBookTypeImpl.serviceRecordImplClass == null)?(ServiceBookTypeImpl.serviceRecordImplClass = ServiceBookTypeImpl.loadClass("net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordImpl")) :ServiceBookTypeImpl.serviceRecordImplClass)), 7, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  7 :
                    // Further ServiceRecord elements are appended in document order. Any other
                    // element ends this one and goes back to the parent.
                    if (("ServiceRecord" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        serviceBookType.getPages().add(((ServiceRecordImpl) spawnChildFromEnterElement((((ServiceBookTypeImpl.serviceRecordImplClass == null)?(ServiceBookTypeImpl.serviceRecordImplClass = ServiceBookTypeImpl.loadClass("net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordImpl")) :ServiceBookTypeImpl.serviceRecordImplClass)), 7, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
        }
    }

    /**
     * Kept as the raw string, with no whitespace processing.
     */
    private void storeDataFormatVersion(String value) throws SAXException {
        try {
            serviceBookType.dataFormatVersion = value;
        } catch (Exception e) {
            handleParseException(e);
        }
    }

    /**
     * Whitespace is collapsed before parsing, so " 1.0 " yields the decimal 1.0. A parse failure
     * goes to handleParseException instead of escaping.
     */
    private void parseSchemaVersion(String value) throws SAXException {
        try {
            serviceBookType.schemaVersion = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleParseException(e);
        }
    }

    /**
     * Pending attributes are also taken at the end tag, so an element with no children still gets
     * its versions.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  3 :
                    int idx_3 = context.getAttribute("", "schemaVersion");
                    if (idx_3 >= 0) {
                        parseSchemaVersion(context.eatAttribute(idx_3));
                        state = 6;
                        continue;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                case  0 :
                    int idx_2 = context.getAttribute("", "dataFormatVersion");
                    if (idx_2 >= 0) {
                        storeDataFormatVersion(context.eatAttribute(idx_2));
                        state = 3;
                        continue;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                // Only state 7 hands the end back to the parent, so this element finishes normally
                // only after at least one ServiceRecord.
                case  7 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
            }
        }
    }

    /**
     * Attributes delivered as separate events step through states 1/2 and 4/5 instead of being
     * eaten from the context.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  0 :
                if (("dataFormatVersion" == ___local)&&("" == ___uri)) {
                    state = 1;
                    break ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            case  3 :
                if (("schemaVersion" == ___local)&&("" == ___uri)) {
                    state = 4;
                    break ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            case  7 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  5 :
                    if (("schemaVersion" == ___local)&&("" == ___uri)) {
                        state = 6;
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                case  3 :
                    int idx_3 = context.getAttribute("", "schemaVersion");
                    if (idx_3 >= 0) {
                        parseSchemaVersion(context.eatAttribute(idx_3));
                        state = 6;
                        continue;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                case  0 :
                    int idx_2 = context.getAttribute("", "dataFormatVersion");
                    if (idx_2 >= 0) {
                        storeDataFormatVersion(context.eatAttribute(idx_2));
                        state = 3;
                        continue;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                case  2 :
                    if (("dataFormatVersion" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                case  7 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
            }
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            L:
            while (true) {
                switch (state) {
                    // Text in states 1 and 4 is the value of an attribute entered through
                    // enterAttribute.
                    case  1 :
                        storeDataFormatVersion(value);
                        state = 2;
                        break L;
                    case  0 :
                        int idx_2 = context.getAttribute("", "dataFormatVersion");
                        if (idx_2 >= 0) {
                            storeDataFormatVersion(context.eatAttribute(idx_2));
                            state = 3;
                            continue L;
                        }
                        break L;
                    case  4 :
                        parseSchemaVersion(value);
                        state = 5;
                        break L;
                    case  3 :
                        int idx_3 = context.getAttribute("", "schemaVersion");
                        if (idx_3 >= 0) {
                            parseSchemaVersion(context.eatAttribute(idx_3));
                            state = 6;
                            continue L;
                        }
                        break L;
                    case  7 :
                        handleRecordText(value);
                        break L;
                    default:
                        break L;
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures while handling text are reported through handleTextError together
            // with the text that caused them.
            handleTextError(value, e);
        }
    }

    private final ServiceBookTypeImpl serviceBookType;

}
