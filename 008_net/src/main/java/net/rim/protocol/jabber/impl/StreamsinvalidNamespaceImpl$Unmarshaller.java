/*
 * Reads one empty-namespace "invalid-namespace" element from SAX-style events into a
 * StreamsinvalidNamespaceImpl and stores the element's text as its value. Each callback switches
 * on the inherited state counter. The opening tag pushes its attributes onto the context, the
 * first text becomes the value, and the matching closing tag pops those attributes. After the
 * element closes, every later event goes back to the parent handler through the revertToParent
 * methods. Events that match no case go to the superclass handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller state machine: 0 = before the element, 1 = inside the element,
 * 2 = text read, 3 = element closed.
 */
public class StreamsinvalidNamespaceImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    
    /**
     * The object being filled. owner() returns it and parseValue writes its value field.
     */
    public final StreamsinvalidNamespaceImpl impl;
    
    public StreamsinvalidNamespaceImpl$Unmarshaller(StreamsinvalidNamespaceImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }
    
    /**
     * Lets a caller resume at a given state instead of 0. For example, state 3 sends every
     * following event straight to the parent.
     */
    public StreamsinvalidNamespaceImpl$Unmarshaller(StreamsinvalidNamespaceImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        super.state = state;
    }
    
    @Override
    public Object owner() {
        return impl;
    }
    
    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // In state 0 only the expected element moves to state 1. Any other tag, or this tag in
        // state 1 or 2, falls through to the superclass.
        switch (state) {
            case 3:
                // The element is finished, so a following tag belongs to the parent.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case 0:
                if (("invalid-namespace" == ___local)&&("" == ___uri)) {
                    // This push is paired with the pop in leaveElement at state 2.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 2:
                // A close only counts after text has been read. An element with no text stays in
                // state 1, and its end tag falls through to the superclass.
                if (("invalid-namespace" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            // Only state 1 takes text. In states 0 and 2 the text is dropped, because no case
            // matches and nothing follows the switch.
            switch (state) {
                case 1:
                    parseValue(value);
                    state = 2;
                    return ;
                case 3:
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // Runtime failures while storing or reverting are reported here and are not rethrown.
            handleUnexpectedTextException(value, e);
        }
    }
    
    private void parseValue(String value)
        throws SAXException
    {
        try {
            // Stores the raw text unconverted. A second text chunk is ignored because the state
            // has already moved to 2.
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
}
