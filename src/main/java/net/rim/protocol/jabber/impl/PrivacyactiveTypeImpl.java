/*
 * Binds an element that carries one text value and an optional name attribute to a plain object,
 * in both directions. Reading goes through the nested Unmarshaller: createUnmarshaller returns a
 * new one bound to this object, and it writes the name and the whitespace-collapsed text straight
 * into the fields as events arrive. The name can come either as attribute events or as an
 * attribute still pending on the context, which the first other event in state 0 picks up. Writing
 * is split: serializeAttributes writes name only when it is set, and serializeBody writes the
 * value as text with no element tags of its own.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
/**
 * Text content with an optional name attribute.
 */
public class PrivacyactiveTypeImpl implements net.rim.protocol.jabber.PrivacyactiveType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text. The unmarshaller stores it only after collapsing whitespace, while setValue
     * stores whatever string it is given.
     */
    protected String value;

    /**
     * Value of the name attribute, or null when none was read. A null here also stops
     * serializeAttributes from writing it.
     */
    protected String name;

    public final static Class version = JAXBVersion.class;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    /**
     * Each call returns a new handler in state 0 that writes this object's fields directly, so two
     * handlers on one object would overwrite each other.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        try {
            // Only the text is written. Any exception from the conversion goes to
            // Util.handlePrintConversionException instead of leaving this method.
            context.text(value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        // A null name writes no attribute at all, so an unset name and an absent attribute give
        // the same output.
        if (name != null) {
            // startAttribute, the text and endAttribute run in this order. endAttribute still runs
            // when the text conversion failed and was reported.
            context.startAttribute("", "name");
            try {
                context.text(name, "Name");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.PrivacyactiveType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for PrivacyactiveType");
    }

    /**
     * Fills name and value of the object. State 0 is the start, 1 is inside the name attribute, 2 is
     * after its value is stored, 3 waits for text, and 4 is done, where events go back to the parent.
     */
    public static class Unmarshaller
    	    extends AbstractUnmarshallingEventHandlerImpl
    	{

    	    public Unmarshaller( PrivacyactiveTypeImpl p, UnmarshallingContext context ) {
    	        super(context,"-----");
    	        privacyactiveTypeImpl = p;
    	    }
    	    private final PrivacyactiveTypeImpl privacyactiveTypeImpl;

    	    /**
    	     * Lets a caller start at any state instead of 0. The public constructor runs first, so
    	     * the state it sets is overwritten here.
    	     */
    	    protected Unmarshaller( PrivacyactiveTypeImpl p, UnmarshallingContext context, int startState ) {
    	        this(p,context);
    	        state = startState;
    	    }

    	    public Object owner() {
    	        return privacyactiveTypeImpl;
    	    }

    	    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts )
    	        throws SAXException
    	    {
    	        // In state 4 the element event is not this handler's: it goes to the parent, and
    	        // the base class never sees it.
    	        switch( state ) {
    	        case 4:
    	            revertToParentFromEnterElement(___uri,___local,___qname,__atts);
    	            return;
    	        case 0:
    	            // Any first event other than the name attribute takes a still-pending name
    	            // attribute from the context and stores it, then expects text. Without one, name
    	            // stays unset.
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                storeAttributeValue(context.eatAttribute($attIdx));
    	                state = 3;
    	                break;
    	            }
    	            state = 3;
    	            break;
    	        }
    	        // States 1, 2 and 3, and state 0 after it has moved to 3, pass the same event on
    	        // to the base class.
    	        super.enterElement(___uri,___local,___qname,__atts);
    	    }

    	    private void storeAttributeValue(String value) throws SAXException {
    	        try {
    	            // Failures are reported through the shared handler instead of being thrown.
    	            privacyactiveTypeImpl.name = value;
    	        } catch (Exception e) {
    	            handleGenericException(e);
    	        }
    	    }

    	    public void leaveElement(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        // Works like enterElement. An end tag in state 0, for example on an element with
    	        // no attribute or text events, still picks up a pending name before moving to 3.
    	        switch( state ) {
    	        case 4:
    	            revertToParentFromLeaveElement(___uri,___local,___qname);
    	            return;
    	        case 0:
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                storeAttributeValue(context.eatAttribute($attIdx));
    	                state = 3;
    	                break;
    	            }
    	            state = 3;
    	            break;
    	        }
    	        super.leaveElement(___uri,___local,___qname);
    	    }

    	    public void enterAttribute(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 4:
    	            revertToParentFromEnterAttribute(___uri,___local,___qname);
    	            return;
    	        case 0:
    	            // Names are compared with ==, so this matches only when the event carries
    	            // String instances identical to the literals. A name attribute in any other
    	            // namespace does not match.
    	            if (("name" == ___local)&&("" == ___uri)) {
    	                // The attribute's value arrives next through handleText, which stores it
    	                // while in state 1.
    	                state = 1;
    	                return;
    	            }
    	            // An attribute other than name ends attribute handling; the event still reaches
    	            // the base class.
    	            state = 3;
    	            break;
    	        }
    	        super.enterAttribute(___uri,___local,___qname);
    	    }

    	    public void leaveAttribute(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 4:
    	            revertToParentFromLeaveAttribute(___uri,___local,___qname);
    	            return;
    	        // State 2 ends only on the matching name attribute. Any other attribute end falls
    	        // through to the base class and leaves the state at 2.
    	        case 2:
    	            if (("name" == ___local)&&("" == ___uri)) {
    	                state = 3;
    	                return;
    	            }
    	            break;
    	        case 0:
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                storeAttributeValue(context.eatAttribute($attIdx));
    	                state = 3;
    	                break;
    	            }
    	            state = 3;
    	            break;
    	        }
    	        super.leaveAttribute(___uri,___local,___qname);
    	    }

    	    public void handleText(String value)
    	        throws SAXException
    	    {
    	        try {
    	            // Trace with attribute events: enterAttribute(name) moves 0 to 1,
    	            // handleText("x") stores name "x" and moves to 2, leaveAttribute moves to 3,
    	            // and handleText(" a  b ") stores "a b" and moves to 4.
    	            switch( state ) {
    	            case 4:
    	                revertToParentFromText(value);
    	                return;
    	            case 1:
    	                storeAttributeValue(value);
    	                state = 2;
    	                return;
    	            case 0:
    	                // Here the pending name is stored only if the context has one. Either way
    	                // the same text then falls through and is stored as content.
    	                int $attIdx = context.getAttribute("", "name");
    	                if ($attIdx>=0) {
    	                    storeAttributeValue(context.eatAttribute($attIdx));
    	                }
    	                state = 3;
    	                // the text itself is then handled as in state 3
    	            case 3:
    	                storeCollapsedText(value);
    	                // Only the first text chunk is stored as the value; later text goes to the
    	                // parent.
    	                state = 4;
    	                return;
    	            // Text arriving after the name value and before the attribute closes is ignored.
    	            case 2:
    	            }
    	        } catch (RuntimeException e) {
    	            // A RuntimeException from any branch, including the hand-off to the parent,
    	            // goes to handleUnexpectedTextException together with the text that caused it.
    	            handleUnexpectedTextException(value, e);
    	        }
    	    }

    	    private void storeCollapsedText(String value) throws SAXException {
    	        try {
    	            // Collapses whitespace: leading and trailing runs are trimmed and inner runs
    	            // become one space, so "  a \n  b " is stored as "a b".
    	            privacyactiveTypeImpl.value = WhiteSpaceProcessor.collapse(value);
    	        } catch (Exception e) {
    	            handleGenericException(e);
    	        }
    	    }
    	}

}
