package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranscoderClassImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    // States: 0 = before the start tag, 1 = expecting text, 2 = expecting the end tag, 3 = done
    private final TranscoderClassImpl transcoderClass;
    
    public TranscoderClassImpl$Unmarshaller(TranscoderClassImpl impl, UnmarshallingContext context) {
        super(context, "----");
        transcoderClass = impl;
    }
    
    /**
     * Lets a caller start the handler in a given state instead of 0; the assignment comes after
     * the chained constructor, so this value is the one in effect.
     */
    protected TranscoderClassImpl$Unmarshaller(TranscoderClassImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }
    
    /**
     * Returns the TranscoderClassImpl that this handler writes into.
     */
    public Object owner() {
        try {
            try {
                return transcoderClass;
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
    
    public void enterElement(String namespaceUri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        try {
            try {
                switch (state) {
                    default:
                        break;
                    case 0:
                        // The names are compared with ==, which tests references, so only the same
                        // interned String instances as these literals match; an equal but distinct
                        // string falls through to the base class.
                        if ("transcoder-class" == localName && "http://www.blackberry.net" == namespaceUri) {
                            // Pushed here and popped on the closing tag in leaveElement, so the
                            // two calls stay paired for each element.
                            context.pushAttributes(attributes, true);
                            state = 1;
                            return;
                        }
                        break;
                    case 3:
                        // Once the element is complete, a following start tag belongs to the
                        // enclosing content and goes to revertToParentFromEnterElement.
                        revertToParentFromEnterElement(namespaceUri, localName, qName, attributes);
                        return;
                }
                super.enterElement(namespaceUri, localName, qName, attributes);
            } catch (IndexOutOfBoundsException ex) {
                throw ex;
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
    
    public void leaveElement(String namespaceUri, String localName, String qName) throws SAXException {
        try {
            try {
                switch (state) {
                    default:
                        break;
                    case 2:
                        // An empty element such as <transcoder-class/> delivers no text, so state
                        // is still 1 at the closing tag; that case is not matched here and goes to
                        // the base class.
                        if ("transcoder-class" == localName && "http://www.blackberry.net" == namespaceUri) {
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        break;
                    case 3:
                        revertToParentFromLeaveElement(namespaceUri, localName, qName);
                        return;
                }
                super.leaveElement(namespaceUri, localName, qName);
            } catch (IndexOutOfBoundsException ex) {
                throw ex;
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
    
    public void enterAttribute(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        try {
            try {
                switch (state) {
                    // Before the element is done, attribute events are left to the base class;
                    // only state 3 hands them on through revertToParent.
                    case 3:
                        revertToParentFromEnterAttribute(namespaceUri, localName, qName);
                        return;
                    default:
                        break;
                }
                super.enterAttribute(namespaceUri, localName, qName);
            } catch (IndexOutOfBoundsException ex) {
                throw ex;
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
    
    public void leaveAttribute(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        try {
            try {
                switch (state) {
                    case 3:
                        revertToParentFromLeaveAttribute(namespaceUri, localName, qName);
                        return;
                    default:
                        break;
                }
                super.leaveAttribute(namespaceUri, localName, qName);
            } catch (IndexOutOfBoundsException ex) {
                throw ex;
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
    
    public void handleText(String text)
        throws SAXException
    {
        try {
            switch (state) {
                default:
                    return;
                case 1:
                    // Only the first text delivered in state 1 is stored. Any further text before
                    // the end tag arrives in state 2 and is dropped by the default case, as is
                    // text in state 0.
                    setClassName(text);
                    state = 2;
                    return;
                case 3:
                    revertToParentFromText(text);
                    return;
            }
        }
        catch (RuntimeException t2) {
            // A runtime exception from storing or forwarding the text is passed, with the text, to
            // handleUnexpectedTextException instead of propagating.
            handleUnexpectedTextException(text, t2);
        }
    }
    
    private void setClassName(String className)
        throws SAXException
    {
        try {
            // Any exception raised by this assignment goes to handleGenericException rather than
            // escaping directly.
            transcoderClass.className = className;
        }
        catch (Exception ex) {
            handleGenericException(ex);
        }
    }
}
