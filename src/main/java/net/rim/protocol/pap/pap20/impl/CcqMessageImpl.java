/*
 * Models a PAP ccq-message element and converts it to and from XML. The element has optional
 * query-id and app-id attributes and one address child. serializeBody writes the non-null
 * attributes itself and hands the address to the serializer in three passes: namespace URIs,
 * attributes, then body. The nested Unmarshaller does the reverse, driven by SAX events and an
 * integer state: 0 (start tag), 1–3 query-id, 4–6 app-id, 7 (expect address), 8 (address read) and
 * 9 (finished). createRawValidator builds a schema verifier from a grammar cached in a static
 * field.
 */
package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CcqMessage;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqMessageImpl implements CcqMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

	/**
	 * Public so the Unmarshaller can assign it directly; a null value leaves app-id out when
	 * serializing.
	 */
	public String appId;
	/**
	 * Set by the Unmarshaller to the AddressImpl it spawns for the address child; serializeBody
	 * casts it to JAXBObject in each of its three passes.
	 */
	public Address address;
	/**
	 * Follows the same null rule as appId: null omits the query-id attribute.
	 */
	public String queryId;
	public final static java.lang.Class jaxbVersion = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;
	/**
	 * Shared by every instance; null until the first createRawValidator call builds it, and reused
	 * after that.
	 */
	private static com.sun.msv.grammar.Grammar grammar;
	private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
		return (net.rim.protocol.pap.pap20.CcqMessage.class);
	}

	/**
	 * With the local name below, identifies the element as ccq-message with no namespace, matching
	 * what serializeBody writes and what Unmarshaller state 0 accepts.
	 */
	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "ccq-message";
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String value) {
		appId = value;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address value) {
		address = value;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String value) {
		queryId = value;
	}

	/**
	 * Each call returns a new reader that starts in state 0 and writes into this object.
	 */
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		return new Unmarshaller(this, context);
	}

	/**
	 * Calls follow the serializer's phases in order: child namespace declarations,
	 * endNamespaceDecls, all attributes of this element and of the address child, endAttributes,
	 * then the child body and the end tag. Example: queryId "q1" with appId null gives a start tag
	 * with only query-id="q1", followed by the address.
	 */
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
		context.startElement("", "ccq-message");
		context.childAsURIs(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endNamespaceDecls();
		// Both attributes are optional, so null values are skipped instead of written.
		if (queryId != null) {
			context.startAttribute("", "query-id");
			try {
				context.text(queryId, "QueryId");
			} catch (java.lang.Exception e) {
				// A failed text conversion goes to the runtime utility along with this object;
				// unless that call throws, endAttribute still closes the attribute.
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		if (appId != null) {
			context.startAttribute("", "app-id");
			try {
				context.text(appId, "AppId");
			} catch (java.lang.Exception e) {
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		// Asked after this element's own attributes, because the address child may add attributes
		// to the ccq-message tag before endAttributes closes it.
		context.childAsAttributes(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endAttributes();
		context.childAsBody(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endElement();
	}

	/**
	 * Empty because serializeBody already writes this element's attributes and namespace
	 * declarations.
	 */
	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
	}

	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
	}

	public java.lang.Class getPrimaryInterface() {
		return (net.rim.protocol.pap.pap20.CcqMessage.class);
	}

	/**
	 * Builds the grammar once and keeps it in the static field; each call still wraps it in a new
	 * document declaration.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if (grammar == null) {
			grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}

    /**
     * Reads one ccq-message element into impl. Example trace for a ccq-message with query-id="q1"
     * and an address child: the start tag in state 0 pushes the attributes and sets 1. The address
     * start tag then runs state 1 (reads "q1", moves to 4), state 4 (no app-id, moves to 7) and
     * state 7, which hands off to an AddressImpl reader that resumes this one in state 8. The end
     * tag in state 8 pops the attributes and sets 9.
     */
    public static class Unmarshaller
    	extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller( CcqMessageImpl impl, UnmarshallingContext context )
        {
            super( context, "----------" );
            this.impl = impl;
        }

        /**
         * Lets a caller resume reading partway through the element; this(...) runs first so the
         * given state replaces the initial 0.
         */
        public Unmarshaller( CcqMessageImpl impl, UnmarshallingContext context, int startState )
        {
            this( impl, context );
            super.state = startState;
        }

        public Object owner()
        {
            return impl;
        }

        /**
         * The loop lets attribute states 1 and 4 consume their attribute and then re-dispatch the
         * same event on the next state without returning.
         */
        public void enterElement( String ___uri, String ___local, String ___qname, Attributes __atts )
            throws SAXException
        {
            while( true ){
                switch ( super.state ){
                case 0:
                    // The == tests only match the very same String instances as these literals; an
                    // equal but distinct string falls through to the base handler.
                    if( ("ccq-message" == ___local) && ("" == ___uri) ){
                        super.context.pushAttributes( __atts, false );
                        super.state = 1;
                        return;
                    }
                    break;
                case 1:
                {
                    // Looks in the attributes pushed in state 0. Unlike code in the response
                    // reader, a missing query-id still advances to state 4.
                    int idx = super.context.getAttribute( "", "query-id" );
                    if( idx >= 0 ){
                        readQueryId( super.context.eatAttribute( idx ) );
                        super.state = 4;
                        continue;
                    }
                    else{
                        super.state = 4;
                        continue;
                    }
                }
                // State 9 means this element is finished, so the event is passed back to the
                // parent reader.
                case 9:
                    revertToParentFromEnterElement( ___uri, ___local, ___qname, __atts );
                    return;

                case 7:
                    if( ("address" == ___local) && ("" == ___uri) ){
                        // The child reader receives the events until the address element ends,
                        // then control comes back here in state 8.
                        impl.address = ((net.rim.protocol.pap.pap20.impl.AddressImpl) spawnChildFromEnterElement( net.rim.protocol.pap.pap20.impl.AddressImpl.class, 8, ___uri, ___local, ___qname, __atts ));
                        return;
                    }
                    break;

                case 4:
                {
                    int idx = super.context.getAttribute( "", "app-id" );
                    if( idx >= 0 ){
                        readAppId( super.context.eatAttribute( idx ) );
                        super.state = 7;
                        continue;
                    }
                    else{
                        super.state = 7;
                        continue;
                    }
                }
                default:
                    break;
                }

                // Any event not claimed above, including a start tag other than address in state
                // 7, goes to the base handler.
                super.enterElement( ___uri, ___local, ___qname, __atts );
                return;
            }
        }

        /**
         * Repeats the attribute steps so an element that ends early still consumes its attributes.
         * State 7 has no case here, so an end tag before any address goes to the base handler.
         */
        public void leaveElement( String ___uri, String ___local, String ___qname )
            throws SAXException
        {
            while( true ){
                switch ( super.state ){
                case 1:
                {
                    int idx = super.context.getAttribute( "", "query-id" );
                    if( idx >= 0 ){
                        readQueryId( super.context.eatAttribute( idx ) );
                        super.state = 4;
                        continue;
                    }
                    else{
                        super.state = 4;
                        continue;
                    }
                }

                case 9:
                    revertToParentFromLeaveElement( ___uri, ___local, ___qname );
                    return;

                case 8:
                    // Popping here balances the push done in state 0.
                    if( ("ccq-message" == ___local) && ("" == ___uri) ){
                        super.context.popAttributes();
                        super.state = 9;
                        return;
                    }
                    break;            

                case 4:
                {
                    int idx = super.context.getAttribute( "", "app-id" );
                    if( idx >= 0 ){
                        readAppId( super.context.eatAttribute( idx ) );
                        super.state = 7;
                        continue;
                    }
                    else{
                        super.state = 7;
                        continue;
                    }
                }

                default:
                    break;
                }

                super.leaveElement( ___uri, ___local, ___qname );
                return;
            }
        }

        /**
         * Attribute events are expected in the order query-id, then app-id. A name that does not
         * match skips the optional attribute and retries the same event in the next state.
         */
        public void enterAttribute( String ___uri, String ___local, String ___qname )
            throws SAXException
        {
            while( true ){
                switch ( super.state ){
                case 1:
                    if( ("query-id" == ___local) && ("" == ___uri) ){
                        super.state = 2;
                        return;
                    }
                    super.state = 4;
                    continue;
                case 9:
                    revertToParentFromEnterAttribute( ___uri, ___local, ___qname );
                    return;
                case 4:
                    if( ("app-id" == ___local) && ("" == ___uri) ){
                        super.state = 5;
                        return;
                    }
                    super.state = 7;
                    continue;
                default:
                    super.enterAttribute( ___uri, ___local, ___qname );
                    return;
                }
            }
        }

        public void leaveAttribute( String ___uri, String ___local, String ___qname )
            throws SAXException
        {
            while( true ){
                switch ( super.state ){
                case 1:
                {
                    int idx = super.context.getAttribute( "", "query-id" );
                    if( idx >= 0 ){
                        readQueryId( super.context.eatAttribute( idx ) );
                        super.state = 4;
                        continue;
                    }
                    else{
                        super.state = 4;
                        continue;
                    }
                }
                // State 3 waits for query-id to end after state 2 stored its value; state 6 does
                // the same for app-id.
                case 3:
                    if( ("query-id" == ___local) && ("" == ___uri) ){
                        super.state = 4;
                        return;
                    }
                    break;

                case 9:
                    revertToParentFromLeaveAttribute( ___uri, ___local, ___qname );
                    return;

                case 4:
                {
                    int idx = super.context.getAttribute( "", "app-id" );
                    if( idx >= 0 ){
                        readAppId( super.context.eatAttribute( idx ) );
                        super.state = 7;
                        continue;
                    }
                    else{
                        super.state = 7;
                        continue;
                    }
                }

                case 6:
                    if( ("app-id" == ___local) && ("" == ___uri) ){
                        super.state = 7;
                        return;
                    }
                    break;
                default:
                    break;
                }
                super.leaveAttribute( ___uri, ___local, ___qname );
                return;
            }
        }

        /**
         * Text counts as an attribute value only in states 2 and 5. In unlisted states, such as 7
         * or 8, the default branch drops it without calling the base handler.
         */
        public void handleText( String value )
            throws SAXException
        {
            try{
                while( true ){
                    switch ( super.state ){
                    case 1:
                    {
                        int idx = super.context.getAttribute( "", "query-id" );
                        if( idx >= 0 ){
                            readQueryId( super.context.eatAttribute( idx ) );
                            super.state = 4;
                            continue;
                        }
                        else{
                            super.state = 4;
                            continue;
                        }
                    }
                    case 2:
                        readQueryId(value);
                        super.state = 3;
                        return;
                    case 9:
                        revertToParentFromText( value );
                        return;
                    case 4:
                    {
                        int idx = super.context.getAttribute( "", "app-id" );
                        if( idx >= 0 ){
                            readAppId( super.context.eatAttribute( idx ) );
                            super.state = 7;
                            continue;
                        }
                        else{
                            super.state = 7;
                            continue;
                        }
                    }
                    case 5:
                        readAppId(value);
                        super.state = 6;
                        return;
                    default:
                        return;
                    }
                }
            }catch( RuntimeException e ){
                // A RuntimeException from any step is passed, with the text, to
                // handleUnexpectedTextException instead of propagating.
                handleUnexpectedTextException( value, e );
                return;
            }
        }


        /**
         * Normalises whitespace with the schema replace rule, so "a\tb" is stored as "a b". If
         * conversion throws, the error goes to handleParseConversionException and appId keeps its
         * earlier value.
         */
        private void readAppId( String value )
            throws SAXException
        {
            try{
                impl.appId = WhiteSpaceProcessor.replace( value );
            }catch( Exception e ){
                handleParseConversionException( e );
            }
        }

        /**
         * Uses the same conversion and error handling as readAppId, but stores into queryId.
         */
        private void readQueryId( String value )
            throws SAXException
        {
            try{
                impl.queryId = WhiteSpaceProcessor.replace( value );
            }catch( Exception e ){
                handleParseConversionException( e );
            }
        }

        /**
         * The object being filled, which owner() also returns.
         */
        public final CcqMessageImpl impl;

    }

}
