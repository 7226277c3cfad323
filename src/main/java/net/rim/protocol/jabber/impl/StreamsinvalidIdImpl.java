/*
 * Binds the invalid-id element of the urn:ietf:params:xml:ns:xmpp-streams namespace to one string
 * held in _Value. Writing goes through serializeBody, which emits the element with no attributes
 * and _Value as its text. Reading goes through the inner Unmarshaller, a state machine fed
 * SAX-style events that stores the element's first text chunk into the enclosing instance's
 * _Value. Once the element closes, the Unmarshaller returns later events to its parent handler.
 * The static schemaFragment grammar is built once and shared by every validator this class
 * creates.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsinvalidId;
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

public class StreamsinvalidIdImpl implements StreamsinvalidId, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject  {



	public StreamsinvalidIdImpl() {
		super();
	}


	public StreamsinvalidIdImpl(String _Value) {
		this._Value = _Value;
	}

	public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

	private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
		return StreamsinvalidId.class;
	}

	public String ____jaxb_ri____getNamespaceURI() {
		return "urn:ietf:params:xml:ns:xmpp-streams";
	}

	public String ____jaxb_ri____getLocalName() {
		return "invalid-id";
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String value) {
		_Value = value;
	}

	/**
	 * The handler is an inner instance, so text it parses is written straight into this object's
	 * _Value.
	 */
	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new net.rim.protocol.jabber.impl.StreamsinvalidIdImpl . Unmarshaller(context);
	}

	public void serializeBody(XMLSerializer context)
		throws SAXException
	{
		// Element start, namespace declarations and attributes must be closed off in this order
		// before text can be written.
		context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-id");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(_Value, "Value");
		} catch (Exception e) {
			// Conversion failures go to the shared utility instead of propagating, and endElement
			// still runs unless that utility throws.
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context)
		throws SAXException
	{
	}

	public void serializeURIs(XMLSerializer context)
		throws SAXException
	{
	}

	public java.lang.Class getPrimaryInterface() {
		return (StreamsinvalidId.class);
	}

	public DocumentDeclaration createRawValidator() {
		// Built on first use and cached in the static field, so later calls reuse the grammar;
		// each call still wraps it in a new declaration.
		if (schemaFragment == null) {
			schemaFragment = SchemaDeserializer.deserialize("");
		}
		return new REDocumentDeclaration(schemaFragment);
	}




	// States: 0 = before element, 1 = element opened, 2 = text read, 3 = element closed.
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


		public Unmarshaller(UnmarshallingContext context) {
			super(context, "----");
		}

		/**
		 * Lets a caller resume parsing from a chosen state instead of 0.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return (net.rim.protocol.jabber.impl.StreamsinvalidIdImpl.this);
		}

		public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
			throws SAXException
		{
			switch (state) {
				case 0:
					// The == tests match only when the caller passes these same string instances,
					// so names must arrive already interned.
					if (("invalid-id" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
						// The attributes pushed here are popped when the same element closes in
						// state 2.
						context.pushAttributes(attributes, true);
						state = 1;
						return ;
					}
					break;
				case  3 :
					// In state 3 the element is finished, so the event belongs to the parent
					// handler.
					revertToParentFromEnterElement(___uri, ___local, ___qname, attributes);
					return ;
			}
			// Any other state or element goes to the base class's default handling.
			super.enterElement(___uri, ___local, ___qname, attributes);
		}

		public void leaveElement(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			switch (state) {
				case 2:
					// Leaving from state 1, as with an empty invalid-id element, does not match
					// this case and falls through to the base class.
					if (("invalid-id" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
						context.popAttributes();
						state = 3;
						return ;
					}
					break;
				case  3 :
					revertToParentFromLeaveElement(___uri, ___local, ___qname);
					return ;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			switch (state) {
				case  3 :
					revertToParentFromEnterAttribute(___uri, ___local, ___qname);
					return ;
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			switch (state) {
				case  3 :
					revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
					return ;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}

		/**
		 * Tracing invalid-id containing abc: enter moves 0 to 1, text abc moves 1 to 2 and sets
		 * _Value to abc, and leave moves 2 to 3.
		 */
		public void handleText(String value) throws SAXException {
			try {
				switch (state) {
					case  3 :
						revertToParentFromText(value);
						return ;
					case  1 :
						eatText1(value);
						state = 2;
						return ;
					// Text in states 0 or 2 is dropped silently, so a second text chunk never
					// overwrites the first.
					default:
						return ;
				}
			} catch (RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}

		private void eatText1(String value)
			throws SAXException
		{
			try {
				// The raw text is stored as-is, with no trimming or conversion.
				_Value = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

	}

	/**
	 * Stays null until set by a constructor, setValue or unmarshalling.
	 */
	protected String _Value;
	private static Grammar schemaFragment;
}
