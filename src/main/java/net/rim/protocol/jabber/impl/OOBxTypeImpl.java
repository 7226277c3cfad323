/*
 * Holds an out-of-band data record made of a required url and an optional desc string. It writes
 * them as child elements in the jabber:x:oob namespace and reads them back through an inner
 * state-machine handler fed by SAX-style events. The handler writes parsed text straight into the
 * enclosing object's fields. The schema grammar used for validation is built lazily and kept in a
 * static field shared by every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.OOBxType;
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

public class OOBxTypeImpl implements OOBxType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Written by serializeBody unconditionally, so a null here is still handed to context.text.
     */
    protected String _Url;
    /**
     * Optional: when null, serializeBody emits no desc element at all.
     */
    protected String _Desc;
    public static final Class version = JAXBVersion.class;
    /**
     * Built on the first createRawValidator call and reused by all later calls on any instance.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return OOBxType.class;
    }

    public String getUrl() {
        return _Url;
    }

    public void setUrl(String value) {
        _Url = value;
    }

    public String getDesc() {
        return _Desc;
    }

    public void setDesc(String value) {
        _Desc = value;
    }

    /**
     * The returned handler is an inner-class instance bound to this object, so unmarshalled values
     * land in this object's _Url and _Desc.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OOBxTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits url before desc, which is the same order the Unmarshaller accepts, so the output of
     * this method can be read back by it.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:x:oob", "url");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Conversion failures go to Util.handlePrintConversionException instead of escaping
            // here, and the url element is still closed right after.
            context.text(_Url, "Url");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // A null desc yields no element, and the Unmarshaller accepts that case by moving from
        // state 3 straight to 6.
        if (_Desc!= null) {
            context.startElement("jabber:x:oob", "desc");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Desc, "Desc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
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
        return OOBxType.class;
    }

    /**
     * Each call wraps the cached grammar in a new declaration object, while the grammar itself is
     * deserialized only once.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }


    /**
     * States used below: 0 waits for the url start tag, 1 for url text, 2 for the url end tag, 3
     * follows url, 4 waits for desc text, 5 for the desc end tag, and 6 means this element's
     * content is finished.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing at a chosen state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return OOBxTypeImpl.this;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // state 3 falls through to state 6 and is dispatched again
            while (true) {
                switch (state) {
                  case  0:
                    // start occurence of url is done on url
                    if ((("url" == ___local)&&("jabber:x:oob" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = (1);
                        return ;
                    }
                    break;
                  // desc is optional here: if the next start tag is anything else, state 6 takes
                  // over and the tag goes to the parent.
                  case  3:
                    if ((("desc" == ___local)&&("jabber:x:oob" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = (4);
                        return ;
                    }
                    state = (6);
                    continue;
                  case  6:
                    // The content of this element is complete, so the event is handed back to the
                    // parent handler, which processes it itself.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                // Events that match no expected case in the current state are passed to the
                // base-class handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                  // Pops the attributes pushed when the url start tag was entered, keeping the
                  // context's attribute stack balanced.
                  case  2:
                    if ((("url" == ___local)&&("jabber:x:oob" == ___uri))) {
                        context.popAttributes();
                        state = (3);
                        return ;
                    }
                    break;
                  // An end tag right after url means no desc was present. For example, after
                  // reading url text x, the parent's closing tag moves state from 3 to 6, and the
                  // loop then passes that tag to the parent.
                  case  3:
                    state = (6);
                    continue;
                  case  5:
                    if ((("desc" == ___local)&&("jabber:x:oob" == ___uri))) {
                        context.popAttributes();
                        state = (6);
                        return ;
                    }
                    break;
                  case  6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                  // No attributes are expected. Reaching state 3 means the content is done, so
                  // control passes to the parent.
                  case  3:
                    state = (6);
                    continue;
                  case  6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                  case  3:
                    state = (6);
                    continue;
                  case  6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In states 0, 2 and 5, text matches no case and falls through to the return, so it is
         * dropped without changing state.
         */
        @Override
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                      case  1:
                        eatText2(value);
                        state = (2);
                        return ;
                      case  3:
                        state = (6);
                        continue;
                      case  4:
                        eatText1(value);
                        state = (5);
                        return ;
                      case  6:
                        revertToParentFromText(value);
                        return ;
                    }
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the raw text unconverted as desc (state 4). Any exception is routed to
         * handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Desc = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the raw text unconverted as url (state 1), with the same exception routing as
         * eatText1.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Url = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
