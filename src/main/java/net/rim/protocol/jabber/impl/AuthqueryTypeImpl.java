/*
 * Holds the four text fields of a jabber:iq:auth query (username, password, digest and resource)
 * and converts them between objects and XML through a JAXB-style runtime. serializeBody writes the
 * set fields as child elements in a fixed order, followed by any wildcard objects from the list
 * that getAny creates; serializeAttributes and serializeURIs write nothing. The inner Unmarshaller
 * is a numbered state machine driven by SAX-style enter, leave and text events. Each of its
 * optional elements can be skipped, and text inside an element is stored directly into the
 * matching field of the enclosing instance. Once the machine reaches its final state, it hands
 * each event back to the parent handler, and createRawValidator builds a validator from a lazily
 * loaded grammar shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.AuthqueryType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the public interface together with the runtime's marshalling, unmarshalling and
 * validation hooks; the fields are plain strings with no type conversion, so null simply means the
 * element is absent.
 */
public class AuthqueryTypeImpl implements AuthqueryType,JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject 
{
    
    /**
     * Each field holds the element text exactly as received, and a null value makes serializeBody
     * omit that element entirely.
     */
    protected String _Resource;
    protected String _Password;
    protected String _Digest;
    protected String _Username;
    
    public final static Class version = JAXBVersion.class;
    
    /**
     * Grammar shared by every instance: it is loaded on the first call to createRawValidator and
     * reused by every later call.
     */
    private static Grammar schemaFragment;
    
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return AuthqueryType.class;
    }
    
    public String getResource() {
        return this._Resource;
    }
    
    public void setResource(String value) {
        this._Resource = value;
    }
    
    public String getPassword() {
        return this._Password;
    }
    
    public void setPassword(String value) {
        this._Password = value;
    }
    
    public String getDigest() {
        return this._Digest;
    }
    
    public void setDigest(String value) {
        this._Digest = value;
    }
    
    public String getUsername() {
        return this._Username;
    }
    
    public void setUsername(String value) {
        this._Username = value;
    }
    
    /**
     * Each call returns a fresh handler bound to this instance, so parsing fills this object's
     * fields rather than creating a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AuthqueryTypeImpl.Unmarshaller(context);
    }
    
    /**
     * Writes the children in the order username, then password or digest, then resource, then
     * wildcard content. Each element uses the same call sequence: startElement, endNamespaceDecls,
     * endAttributes, text, endElement. A failure while writing text goes to
     * Util.handlePrintConversionException instead of escaping the catch.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if (this._Username!= null) {
            context.startElement("jabber:iq:auth", "username");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Username, "Username");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        {
            // Only one of password and digest is written: password when it alone is set, and
            // digest when it alone is set. If both are set, or neither is, neither element appears
            // in the output.
            if ((this._Password!= null)&&(this._Digest == null)) {
                context.startElement("jabber:iq:auth", "password");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(this._Password, "Password");
                } catch (java.lang.Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            } else {
                if ((this._Password == null)&&(this._Digest!= null)) {
                    context.startElement("jabber:iq:auth", "digest");
                    context.endNamespaceDecls();
                    context.endAttributes();
                    try {
                        context.text(this._Digest, "Digest");
                    } catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    context.endElement();
                }
            }
        }
        if (this._Resource!= null) {
            context.startElement("jabber:iq:auth", "resource");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Resource, "Resource");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // the elements added to the wildcard content, such as username and password
        int len = (this._Any == null) ? 0 : this._Any.size();
        for (int idx = 0; idx < len; idx++) {
            context.childAsBody(((JAXBObject) this._Any.get(idx)), "Any");
        }
    }
    
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }
    
    public Class getPrimaryInterface() {
        return AuthqueryType.class;
    }
    
    /**
     * The grammar is deserialized only while the static field is still null; every call then wraps
     * the shared grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States: 0 expects username, 1 and 2 are inside username before and after its text, and 3
     * expects password or digest. States 4 and 5 are inside password, 10 and 11 are inside digest,
     * 6 expects resource, and 7 and 8 are inside resource. State 9 means the content is complete
     * and events go back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------------");
        }
        
        /**
         * Lets a caller resume in a given state instead of 0; the delegated constructor runs
         * first, and the state it sets is then overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public Object owner() {
            return AuthqueryTypeImpl.this;
        }
        
        /**
         * The loop lets the optional states 0, 3 and 6 fall through: on an element they don't
         * expect, they advance and retry the same event. For example, content holding only
         * resource goes from 0 to 3 to 6, then matches resource and moves to 7. Names are compared
         * with ==, so a match needs the very String instances of these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            outer:
                while (true) {
                    switch (state) {
                        case  6:
                            if (("resource" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 7;
                                return ;
                            }
                            // No resource element either, so the content is complete and the next
                            // pass of the loop hands this element to the parent.
                            state = 9;
                            break;
                        default:
                            // States inside an element (1, 2, 4, 5, 7, 8, 10 and 11) allow no
                            // child elements, so a start tag there goes to the base class.
                            super.enterElement(___uri, ___local, ___qname, __atts);
                            break outer;
                        case  9:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            break outer;
                        case  0:
                            if (("username" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return ;
                            }
                            state = 3;
                            break;
                        case  3:
                            if (("password" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 4;
                                return ;
                            }
                            if (("digest" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 10;
                                return ;
                            }
                            state = 6;
                            break;
                    }
                }
        }
        
        /**
         * An end tag that matches the open element pops the attributes pushed in enterElement and
         * moves past that element. In states 0, 3 and 6 the end tag belongs to the parent, so the
         * machine skips the remaining optional elements and reaches 9 before reverting.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
                while (true) {
                    switch (state) {
                        case  11:
                            if (("digest" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.popAttributes();
                                state = 6;
                                return ;
                            }
                            super.leaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  6:
                            state = 9;
                            break;
                        // This branch covers states 1, 4, 7 and 10, which are still current when
                        // an element closes with no text event between its tags.
                        default:
                            super.leaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  9:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  8:
                            if (("resource" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.popAttributes();
                                state = 9;
                                return ;
                            }
                            super.leaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  5:
                            if (("password" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.popAttributes();
                                state = 6;
                                return ;
                            }
                            super.leaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  3:
                            state = 6;
                            break;
                        case  2:
                            if (("username" == ___local)&&("jabber:iq:auth" == ___uri)) {
                                context.popAttributes();
                                state = 3;
                                return ;
                            }
                            super.leaveElement(___uri, ___local, ___qname);
                            break outer;
                        case  0:
                            state = 3;
                            break;
                    }
                }
        }
        
        /**
         * This type has no attributes of its own, so an attribute in a skippable state pushes the
         * machine on toward 9, where the attribute goes to the parent; in any other state the base
         * class handles it.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
                while (true) {
                    switch (state) {
                        case  6:
                            state = 9;
                            break;
                        default:
                            super.enterAttribute(___uri, ___local, ___qname);
                            break outer;
                        case  9:
                            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            break outer;
                        case  0:
                            state = 3;
                            break;
                        case  3:
                            state = 6;
                            break;
                    }
                }
        }
        
        /**
         * Follows the same forward-skipping rule as enterAttribute, applied to the end of an
         * attribute.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
                while (true) {
                    switch (state) {
                        case  6:
                            state = 9;
                            break;
                        default:
                            super.leaveAttribute(___uri, ___local, ___qname);
                            break outer;
                        case  9:
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            break outer;
                        case  0:
                            state = 3;
                            break;
                        case  3:
                            state = 6;
                            break;
                    }
                }
        }
        
        /**
         * Text in states 1, 4, 7 and 10 is stored, and the machine moves to the matching
         * after-text state. Text in 0, 3 or 6 skips ahead just as elements do. Text in any other
         * state, such as a second text event inside username, is dropped by the default branch. A
         * RuntimeException raised anywhere here goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                outer:
                    while (true) {
                        switch (state) {
                            case  3:
                                state = 6;
                                break;
                            case  1:
                                eatText3(value);
                                state = 2;
                                return ;
                            case  9:
                                revertToParentFromText(value);
                                break outer;
                            case  10:
                                eatText4(value);
                                state = 11;
                                return ;
                            case  4:
                                eatText2(value);
                                state = 5;
                                return ;
                            case  7:
                                eatText1(value);
                                state = 8;
                                return ;
                            case  0:
                                state = 3;
                                break;
                            case  6:
                                state = 9;
                                break;
                            default:
                                break outer;
                        }
                    }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * The text is taken as-is with no parsing, so the catch only routes a failure to
         * handleParseConversionException. eatText1, eatText2, eatText3 and eatText4 fill resource,
         * password, username and digest, in that order.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                AuthqueryTypeImpl.this._Resource = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText2(String value)
            throws SAXException
        {
            try {
                AuthqueryTypeImpl.this._Password = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText3(String value)
            throws SAXException
        {
            try {
                AuthqueryTypeImpl.this._Username = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText4(String value)
            throws SAXException
        {
            try {
                AuthqueryTypeImpl.this._Digest = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }

    /** Wildcard content of the element; kept as the list the interface hands out. */
    protected com.sun.xml.bind.util.ListImpl _Any;

    /**
     * Creates an empty ArrayList-backed list on the first call and returns that same list on every
     * later call, so whatever is added through it is what serializeBody writes.
     */
    public java.util.List getAny() {
        if (_Any == null) {
            _Any = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Any;
    }
}
