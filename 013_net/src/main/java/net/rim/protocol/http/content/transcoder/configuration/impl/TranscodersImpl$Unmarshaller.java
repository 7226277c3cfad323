package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranscodersImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    
    /**
     * The given TranscodersImpl is kept as the target that every spawned
     * TranscodersTypeImpl$Unmarshaller fills.
     */
    public TranscodersImpl$Unmarshaller(TranscodersImpl transcodersImpl, UnmarshallingContext context) {
        super(context, "----");
        this.transcodersImpl = transcodersImpl;
    }
    
    /**
     * Lets a caller start the machine part-way through, for example in state 1 to begin directly
     * inside the transcoders content.
     */
    protected TranscodersImpl$Unmarshaller(TranscodersImpl transcodersImpl, UnmarshallingContext context, int state) {
        this(transcodersImpl, context);
        super.state = state;
    }
    
    public Object owner() {
        return transcodersImpl;
    }
    
    public void enterElement(String ___uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // The names are compared with ==, so a match needs the delivered uri and local
                // strings to be the same instances as these literals, as interned strings are.
                if (("transcoders" == local)&&("http://www.blackberry.net" == ___uri)) {
                    // The start tag's attributes are pushed so the context holds them while the
                    // content is read; the matching pop happens in leaveElement once state 2 sees
                    // the end tag.
                    context.pushAttributes(atts, false);
                    state = 1;
                    return ;
                } else {
                    super.enterElement(___uri, local, qname, atts);
                    return ;
                }
            case  3 :
                revertToParentFromEnterElement(___uri, local, qname, atts);
                return ;
            case  1 :
                // Inside <transcoders>: the content is handled by the type's unmarshaller.
                if (("transcoder" == local)&&("http://www.blackberry.net" == ___uri)) {
                    // transcodersImpl is passed where a TranscodersTypeImpl is expected, so
                    // TranscodersImpl is assignable to that type and the child writes its
                    // transcoder list straight into this object.
                    spawnHandlerFromEnterElement(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname, atts);
                    return ;
                } else {
                    if (("transcoder" == local)&&("http://www.blackberry.net" == ___uri)) {
                        spawnHandlerFromEnterElement(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname, atts);
                        return ;
                    } else {
                        spawnHandlerFromEnterElement(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname, atts);
                        return ;
                    }
                }
            default:
                break;
        }
        super.enterElement(___uri, local, qname, atts);
    }
    
    public void leaveElement(String ___uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveElement(___uri, local, qname);
                return ;
            case  2 :
                // Reached after the child hands control back; only the closing transcoders tag is
                // accepted here, and anything else goes to the base class.
                if (("transcoders" == local)&&("http://www.blackberry.net" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  1 :
                spawnHandlerFromLeaveElement(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname);
                return ;
            default:
                break;
        }
        super.leaveElement(___uri, local, qname);
    }
    
    public void enterAttribute(String ___uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                break;
            case  3 :
                revertToParentFromEnterAttribute(___uri, local, qname);
                return ;
            default:
                break;
        }
        switch (state) {
            case  1 :
                spawnHandlerFromEnterAttribute(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname);
                return ;
            default:
                break;
        }
        super.enterAttribute(___uri, local, qname);
    }
    
    public void leaveAttribute(String ___uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                break;
            case  3 :
                revertToParentFromLeaveAttribute(___uri, local, qname);
                return ;
            default:
                break;
        }
        switch (state) {
            case 1:
                spawnHandlerFromLeaveAttribute(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, ___uri, local, qname);
                return ;
            default:
                break;
        }
        super.leaveAttribute(___uri, local, qname);
    }
    
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case 1:
                    spawnHandlerFromText(new TranscodersTypeImpl$Unmarshaller(transcodersImpl, context), 2, value);
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised while handling text is passed to
            // handleUnexpectedTextException with the text value instead of propagating; text in
            // states 0 and 2 matches no case and is dropped.
            handleUnexpectedTextException(value, e);
        }
    }
    
    private final TranscodersImpl transcodersImpl;
    
}
