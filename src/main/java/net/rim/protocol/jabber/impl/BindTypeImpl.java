/*
 * Holds the two text values of an XMPP bind payload, a resource or a jid, and converts them to and
 * from XML. On output, serializeBody writes at most one child element in the bind namespace. On
 * input, the inner Unmarshaller is driven by SAX-style callbacks, walks a small integer state
 * machine and stores the element text straight into the enclosing object's fields. Whenever the
 * content ends or does not match, it hands control back to the parent handler. createRawValidator
 * builds a validator from a grammar that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.BindType;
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

public class BindTypeImpl implements BindType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Filled either by setResource or by the Unmarshaller when it reads resource text. It is only
     * written out when _Jid is null.
     */
    protected String _Resource;
    /**
     * Filled either by setJid or by the Unmarshaller when it reads jid text. It is only written
     * out when _Resource is null.
     */
    protected String _Jid;
    /**
     * Holds a reference to JAXBVersion.class, so this class carries a link to that class.
     */
    public final static Class version = JAXBVersion.class;

    /**
     * Returns the same interface as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return BindType.class;
    }

    public String getResource()
    {
        return _Resource;
    }

    public void setResource(String value)
    {
        _Resource = value;
    }

    public String getJid()
    {
        return _Jid;
    }

    public void setJid(String value)
    {
        _Jid = value;
    }

    /**
     * Each call returns a new handler bound to this instance, starting in state 0, so parsed text
     * lands in this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new BindTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes exactly one child only when exactly one field is set. Jid null with resource "home"
     * gives one resource element containing "home". Both set, or both null, writes nothing at all.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if ((_Jid == null)&&(_Resource!= null)) {
            context.startElement("urn:ietf:params:xml:ns:xmpp-bind", "resource");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // Conversion failures are passed to Util.handlePrintConversionException instead of
                // ending serialization here, and the element is still closed afterwards.
                context.text(_Resource, "Resource");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else {
            if ((_Jid != null)&&(_Resource== null)) {
                context.startElement("urn:ietf:params:xml:ns:xmpp-bind", "jid");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_Jid, "Jid");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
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
        return BindType.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field. Later calls wrap
     * that same grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (BindTypeImpl.schemaFragment == null) {
            BindTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(BindTypeImpl.schemaFragment);
    }

    private static Grammar schemaFragment;

    // States: 0 = start, 1/2 = inside the jid element, 4/5 = inside the resource element, 3 = done
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------");
        }

        /**
         * Lets a caller start the handler in any state rather than 0, for example 3 to treat the
         * content as already finished.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Names the BindTypeImpl whose fields this handler fills.
         */
        public Object owner() {
            return BindTypeImpl.this;
        }

        /**
         * In state 0, a jid or resource element in the bind namespace saves its attributes and
         * moves to state 1 or 4. Any other element, such as a jid in another namespace, sets state
         * 3 and goes back to the parent. States 1, 2, 4 and 5 fall through to super.enterElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int action0 = 6;
            int action3 = 0;
            OUTER:
            switch (state) {
                case  0 : 
                    // Element names and URIs are compared with ==. The match therefore only
                    // succeeds when the caller passes the same String instances as these literals.
                    if ("jid" == ___local) {
                        if ("urn:ietf:params:xml:ns:xmpp-bind" == ___uri) {
                            action3 = 1;
                            break OUTER;
                        } else {
                            action3 = 3;
                            break OUTER;
                        }
                    } else {
                        if ("resource" == ___local) {
                            if ("urn:ietf:params:xml:ns:xmpp-bind" == ___uri) {
                                action3 = 2;
                                break OUTER;
                            } else {
                                action3 = 3;
                                break OUTER;
                            }
                        } else {
                            action3 = 3;
                            break OUTER;
                        }
                    }
                case  3 : 
                    action0 = 3;
                    break;
            }
            switch (action3) {
                case  2 : 
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return ;
                case  1 : 
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                case  3 : 
                    state = 3;
                    // Sets state 3 first, so this handler counts as finished when the parent
                    // receives the element.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            switch (action0) {
                case  3 : 
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Closing the matching element after its text (state 2 for jid, state 5 for resource) pops
         * the attributes pushed in enterElement and ends in state 3. In state 0 no child was seen,
         * so the handler finishes and hands the end tag to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action6 = 6;
            int action7 = 0;
            OUTER:
            switch (state) {
                case  0 : 
                    action7 = 5;
                    break;
                case  3 : 
                    action6 = 3;
                    break;
                case  5 : 
                    if ("resource" == ___local) {
                        if ("urn:ietf:params:xml:ns:xmpp-bind" == ___uri) {
                            action7 = 4;
                            break OUTER;
                        }
                    }
                    break;
                case  2 : 
                    if ("jid" == ___local) {
                        if ("urn:ietf:params:xml:ns:xmpp-bind" == ___uri) {
                            action7 = 3;
                            break OUTER;
                        }
                    }
                    break;
            }
            switch (action7) {
                case  5 : 
                    state = 3;
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  4 : 
                    // Balances the pushAttributes call made when the resource element was entered.
                    context.popAttributes();
                    state = 3;
                    return ;
                case  3 : 
                    context.popAttributes();
                    state = 3;
                    return ;
            }
            switch (action6) {
                case  3 : 
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * No attributes are read here. In state 0 or 3 the attribute goes back to the parent, and
         * state 0 first becomes 3. Other states go to super.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action8 = 0;
            switch (state) {
                case  3 : 
                    action8 = 3;
                    break;
                case  0 : 
                    action8 = 1;
                    break;
            }
            switch (action8) {
                case  3 : 
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 : 
                    state = 3;
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute: states 0 and 3 go back to the parent, and any other state goes
         * to super.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action9 = 0;
            switch (state) {
                case  3 : 
                    action9 = 3;
                    break;
                case  0 : 
                    action9 = 1;
                    break;
            }
            switch (action9) {
                case  3 : 
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 : 
                    state = 3;
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 becomes the jid and moves to state 2. Text in state 4 becomes the
         * resource and moves to state 5. Each element therefore takes only one text event before
         * its end tag is expected. In state 0 or 3 the text goes to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int action10 = 0;
                switch (state) {
                    case  3 : 
                        action10 = 3;
                        break;
                    case  0 : 
                        action10 = 1;
                        break;
                    case  1 : 
                        eatText2(value);
                        state = 2;
                        return ;
                    case  4 : 
                        eatText1(value);
                        state = 5;
                        return ;
                }
                switch (action10) {
                    case  3 : 
                        revertToParentFromText(value);
                        return ;
                    case  1 : 
                        state = 3;
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown while processing text is passed to
                // handleUnexpectedTextException rather than propagated directly.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text as-is in the enclosing object's _Resource, with no conversion.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Resource = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text as-is in the enclosing object's _Jid, with no conversion.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
