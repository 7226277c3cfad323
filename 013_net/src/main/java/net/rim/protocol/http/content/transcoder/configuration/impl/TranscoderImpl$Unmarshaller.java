package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranscoderImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    // States: 0 = before the start tag, 1 = expecting the transcoder-name child, 2 = expecting the end tag, 3 = done
    private final TranscoderImpl transcoderImpl;
    
    public TranscoderImpl$Unmarshaller(TranscoderImpl impl, UnmarshallingContext context) {
        super(context, "----");
        transcoderImpl = impl;
    }
    
    /**
     * Allows starting in a chosen state instead of 0; it is assigned after the chained
     * constructor, so this value is the one in effect.
     */
    protected TranscoderImpl$Unmarshaller(TranscoderImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }
    
    /**
     * Returns the TranscoderImpl this handler works on.
     */
    public Object owner() {
        try {
            try {
                return transcoderImpl;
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
                        // Matching is by reference with ==, so the names must be the same interned
                        // String instances as these literals. Unlike the handlers that store text,
                        // this one passes false to pushAttributes.
                        if ("transcoder" == localName && "http://www.blackberry.net" == namespaceUri) {
                            // Pushed here and popped on the closing transcoder tag in
                            // leaveElement, which keeps the two calls paired.
                            context.pushAttributes(attributes, false);
                            state = 1;
                            return;
                        }
                        break;
                    case 1:
                        if ("transcoder-name" == localName && "http://www.blackberry.net" == namespaceUri) {
                            // The child handler is built on this same TranscoderImpl and context
                            // rather than on a separate object.
                            final TranscoderImpl transcoderImpl = this.transcoderImpl;
                            // Returns without changing state itself; 2 is passed as the state in
                            // which leaveElement accepts the closing transcoder tag.
                            spawnHandlerFromEnterElement(new TranscoderTypeImpl$Unmarshaller(transcoderImpl, context), 2, namespaceUri, localName, qName, attributes);
                            return;
                        }
                        break;
                    case 3:
                        // After the closing tag, a new start tag belongs to the enclosing content
                        // and goes to revertToParentFromEnterElement.
                        revertToParentFromEnterElement(namespaceUri, localName, qName, attributes);
                        return;
                }
                super.enterElement(namespaceUri, localName, qName, attributes);
            } catch (IndexOutOfBoundsException ex) {
                throw ex;
            }
        } catch (NullPointerException ex2) {
            throw ex2;
        }
    }
    
    public void leaveElement(String namespaceUri, String localName, String qName) throws SAXException {
        try {
            try {
                switch (state) {
                    default:
                        break;
                    case 2:
                        // In states 0 and 1 the closing tag is not accepted here and falls to the
                        // base class; for example, a transcoder element with no transcoder-name
                        // child ends in state 1.
                        if ("transcoder" == localName && "http://www.blackberry.net" == namespaceUri) {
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
        } catch (NullPointerException ex2) {
            throw ex2;
        }
    }
    
    public void enterAttribute(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        try {
            try {
                switch (state) {
                    // Before state 3, attribute events are left to the base class.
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
        } catch (NullPointerException ex2) {
            throw ex2;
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
        } catch (NullPointerException ex2) {
            throw ex2;
        }
    }
    
    public void handleText(String text)
        throws SAXException
    {
        try {
            // Text in states 0 to 2, such as whitespace between tags, is ignored by the default
            // case; only state 3 forwards text on through revertToParentFromText.
            switch (state) {
                default:
                    return;
                case 3:
                    revertToParentFromText(text);
                    return;
            }
        }
        catch (RuntimeException t2) {
            // A runtime exception from forwarding the text goes, with the text, to
            // handleUnexpectedTextException.
            handleUnexpectedTextException(text, t2);
        }
    }
}
