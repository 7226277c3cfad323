/*
 * Binds the "query" element of the "jabber:iq:auth" namespace to the content model of
 * AuthqueryTypeImpl. Serialization wraps the superclass output in that element. The nested
 * Unmarshaller is a state machine driven by SAX-style events. State 0 waits for the query start
 * tag and pushes its attributes. State 1 hands the first inner event to a new AuthqueryTypeImpl
 * content handler and resumes at state 2 once that handler returns control. State 2 waits for the
 * query end tag, pops the attributes and moves to state 3. In state 3, every event is handed back
 * to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Authquery;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class AuthqueryImpl extends AuthqueryTypeImpl implements Authquery, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	private static final Class interfaceClass() {
		return net.rim.protocol.jabber.Authquery.class;
	}

	/**
	 * Must match the namespace passed to startElement in serializeBody and tested by the
	 * unmarshaller, so that a query element that is written out can be read back.
	 */
	public String ____jaxb_ri____getNamespaceURI() {
		return "jabber:iq:auth";
	}

	public String ____jaxb_ri____getLocalName() {
		return "query";
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new Unmarshaller(this, context);
	}

	/**
	 * The steps run in order: open the element, write the inherited namespace declarations, close
	 * them, write the inherited attributes, close them, write the body, close the element. The
	 * empty overrides below do not affect this because super is named explicitly.
	 */
	public void serializeBody(XMLSerializer context) throws SAXException {
		context.startElement("jabber:iq:auth", "query");
		super.serializeURIs(context);
		context.endNamespaceDecls();
		super.serializeAttributes(context);
		context.endAttributes();
		super.serializeBody(context);
		context.endElement();
	}

	/**
	 * Empty so that the attributes are written only through the super call inside serializeBody.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public Class getPrimaryInterface() {
		return net.rim.protocol.jabber.Authquery.class;
	}

	/**
	 * The grammar is deserialized lazily on the first call and kept in the static field, so every
	 * later validator shares the same Grammar instance.
	 */
	public DocumentDeclaration createRawValidator() {
		if (grammar == null) {
			grammar = SchemaDeserializer.deserialize("");
		}
		return new REDocumentDeclaration(grammar);
	}
	public static final Class jaxbVersion;
	private static Grammar grammar;

	static  {
		jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
	}

    /**
     * Tracks its position in a state field: 0 before the query start tag, 1 just inside it, 2
     * after the content handler returns, 3 after the end tag. For example, with a query containing
     * one username child: the start tag moves 0 to 1, the username start tag spawns the content
     * handler, control comes back at state 2, and the query end tag moves it to 3.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        // the content object being unmarshalled

        private final AuthqueryImpl authqueryImpl;


        /**
         * Starts in the base class's initial state, which enterElement treats as state 0.
         */
        public Unmarshaller(AuthqueryImpl authqueryImpl, UnmarshallingContext context) {
            super(context, "----");
            this.authqueryImpl = authqueryImpl;
        }

        /**
         * Runs the public constructor first and only then overwrites state, so the handler can
         * resume partway through the element, for example at 2 or 3.
         */
        protected Unmarshaller(AuthqueryImpl authqueryImpl, UnmarshallingContext context, int startingState) {
            this(authqueryImpl, context);
            state = startingState;
        }

        public Object owner() {
            return authqueryImpl;
        }

        /**
         * Element names are compared with ==, so a branch matches only when the event supplies the
         * same String instances as the literals, as with interned names.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state) {
                case  0:
                    {
                         // Only the query start tag in the jabber:iq:auth namespace is accepted
                         // here. Its attributes are pushed so the content handler can read them,
                         // and they are popped again at the matching end tag.
                         if (( "query" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                             context.pushAttributes(__atts, false);
                             state = 1;
                             return;
                         }
                         else {
                             super.enterElement(___uri, ___local, ___qname, __atts);
                             return;
                         }
                    }
                // The username, password, digest and resource branches and the final fallback all
                // do the same thing. Every child element reached in state 1 spawns a new
                // AuthqueryTypeImpl content handler and names 2 as the state to take when that
                // handler gives control back.
                case  1:
                    {
                         if (( "username" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                             spawnHandlerFromEnterElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                             return;
                         }
                         else {
                             if (( "password" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                                 spawnHandlerFromEnterElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                                 return;
                             }
                             else {
                                 if (( "digest" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                                     spawnHandlerFromEnterElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                                     return;
                                 }
                                 else {
                                     if (( "resource" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                                         spawnHandlerFromEnterElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                                         return;
                                     }
                                     else {
                                         spawnHandlerFromEnterElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                                         return;
                                     }
                                 }
                             }
                         }
                    }
                // Although this label comes before case 3, Java still sends state 3 to case 3.
                // Only states 2 and any unknown value reach the base-class handling here.
                default:
                    {
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                // Once the query element has closed, start tags belong to the parent, so control
                // is handed back.
                case  3:
                    {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
            }
        }

        /**
         * In state 0 the default branch covers a stray end tag, which goes to the base class.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state) {
                default:
                    {
                        super.leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                // When the end tag arrives straight after the start tag, as with an empty query,
                // the content handler is still spawned. It sees the end event first and then
                // resumes this handler at state 2.
                case  1:
                    {
                        spawnHandlerFromLeaveElement(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return;
                    }
                // Popping here balances the pushAttributes done in state 0. A mismatched end tag
                // goes to the base class, and the state stays at 2.
                case  2:
                    {
                         if (( "query" == ___local )&&( "jabber:iq:auth" == ___uri )) {
                             context.popAttributes();
                             state = 3;
                             return;
                         }
                         else {
                             super.leaveElement(___uri, ___local, ___qname);
                             return;
                         }
                    }
                // After the end tag, the element is complete, so later end events are passed to
                // the parent.
                case  3:
                    {
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    }
            }
        }

        /**
         * Attribute events in state 1 go to a content handler, just as child elements do. In
         * states 0 and 2 they go to the base class.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state) {
                default:
                    {
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                // Spawning with 2 means the content handler parses the attribute, and this handler
                // waits for the query end tag once the content is finished.
                case  1:
                    {
                        spawnHandlerFromEnterAttribute(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return;
                    }
                case  3:
                    {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state) {
                default:
                    {
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                case  1:
                    {
                        spawnHandlerFromLeaveAttribute(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return;
                    }
                case  3:
                    {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
            }
        }

        /**
         * Text in states 0 and 2, such as whitespace around elements, is dropped. Text in state 1
         * starts the content handler, and text in state 3 goes to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            {
            	// Declared outside the cases so that the catch blocks of both branches can pass
            	// the caught exception to handleUnexpectedTextException.
            	RuntimeException re;
                switch(state) {
                    // If the spawned handler throws a RuntimeException while converting the text,
                    // the exception is not propagated directly. It is passed together with the
                    // text to handleUnexpectedTextException.
                    case  1:
                     {
                        try {
                            spawnHandlerFromText(((AuthqueryTypeImpl) authqueryImpl).new Unmarshaller(context), 2, value);
                            return;
                        } catch (RuntimeException e) {
                            re = e;
                        }
                        handleUnexpectedTextException(value, re);
                        return;
                    }
                    case  3:
                     {
                        try {
                            revertToParentFromText(value);
                            return;
                        } catch (RuntimeException e) {
                            re = e;
                        }
                        handleUnexpectedTextException(value, re);
                        return;
                    }
                    // Covers states 0 and 2 and any unknown state. The text is discarded without
                    // any error.
                    default:
                        // no op
                        return;
                }
            }

        }

    }

}
