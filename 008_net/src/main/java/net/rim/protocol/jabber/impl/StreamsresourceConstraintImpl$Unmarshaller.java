/*
 * Reads one resource-constraint element with no namespace from SAX-style events into the
 * resourceConstraint field of a StreamsresourceConstraintImpl, driven by the integer state it
 * inherits. Opening the element moves state 0 to 1, its text moves it to 2, and closing it moves
 * it to 3. In state 3 every element, attribute or text event goes back to the parent handler
 * through the revertToParent methods. Events that match no case go to the superclass.
 */
package net.rim.protocol.jabber.impl;

public class StreamsresourceConstraintImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled: owner() returns it, and eatText1 writes the parsed text into its
     * resourceConstraint field.
     */
    public final StreamsresourceConstraintImpl constraint;

    public StreamsresourceConstraintImpl$Unmarshaller(StreamsresourceConstraintImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        constraint = impl;
    }

    /**
     * Starts at a given state instead of the one the base constructor leaves, so the handler can
     * begin partway through; at 3, for example, the next event is passed straight back to the
     * parent.
     */
    public StreamsresourceConstraintImpl$Unmarshaller(StreamsresourceConstraintImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public Object owner() {
        return constraint;
    }

    @Override
    public void enterElement(String ____uri, String ____local, String ____qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  0:
                if (("resource-constraint" == ____local)&&
                    ("" == ____uri)) {
                    // The element's attributes stay pushed on the context until the matching close
                    // in state 2 pops them in leaveElement.
                    context.pushAttributes(__atts,true);
                    state = 1;
                    return ;
                }
                break;
            case  3:
                revertToParentFromEnterElement(____uri, ____local, ____qname, __atts);
                return ;
        }
        super.enterElement(____uri, ____local, ____qname, __atts);
    }

    @Override
    public void leaveElement(String ____uri, String ____local, String ____qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  2:
                if (("resource-constraint" == ____local)&&
                    ("" == ____uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3:
                revertToParentFromLeaveElement(____uri, ____local, ____qname);
                return ;
        }
        super.leaveElement(____uri, ____local, ____qname);
    }

    @Override
    public void enterAttribute(String ____uri, String ____local, String ____qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  3:
                revertToParentFromEnterAttribute(____uri, ____local, ____qname);
                return ;
        }
        super.enterAttribute(____uri, ____local, ____qname);
    }

    @Override
    public void leaveAttribute(String ____uri, String ____local, String ____qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  3:
                revertToParentFromLeaveAttribute(____uri, ____local, ____qname);
                return ;
        }
        super.leaveAttribute(____uri, ____local, ____qname);
    }

    @Override
    public void handleText(String value)
        throws org.xml.sax.SAXException {
        try {
            switch (state) {
                case  1:
                    // Text in state 1 is the element's value; storing it and moving to 2 lets the
                    // closing tag be accepted next.
                    eatText1(value);
                    state = 2;
                    return ;
                case  3:
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // A runtime failure while handling text goes to the base handler instead of escaping,
            // while text arriving in states 0 or 2 is dropped here without reaching the
            // superclass.
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(String value)
        throws org.xml.sax.SAXException {
        try {
            constraint.resourceConstraint = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
