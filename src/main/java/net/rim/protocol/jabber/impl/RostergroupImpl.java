/*
 * Binds one "group" element in the "jabber:iq:roster" namespace to a single string value. The
 * inner Unmarshaller is a state machine driven by parse events: state 0 waits for the start tag,
 * state 1 waits for text, state 2 waits for the end tag, and state 3 means the element is
 * complete, so later events go back to the parent handler. Text read in state 1 is written
 * straight into the outer object's _Value field. serializeBody writes that same field back out as
 * the element's text.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.Rostergroup;

import org.xml.sax.SAXException;

public class RostergroupImpl implements Rostergroup, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject,
		net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable,
		net.rim.utility.jaxbruntime.ValidatableObject {

	// 	field

	protected String _Value;

	// constructors

	public RostergroupImpl() {
		super();
	}

	/**
	 * Stores the given text as the element value as it is, without any conversion.
	 */
	public RostergroupImpl(String _Value) {
		super();
		this._Value = _Value;
	}

	// class

	public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

	// primary interface

	private final static Class PRIMARY_INTERFACE_CLASS() {
		return net.rim.protocol.jabber.Rostergroup.class;
	}

	// element names 

	public String ____jaxb_ri____getNamespaceURI() {
		return "jabber:iq:roster";
	}

	public String ____jaxb_ri____getLocalName() {
		return "group";
	}

	// field accessors

	public String getValue() {
		return _Value;
	}

	public void setValue(String value) {
		_Value = value;
	}

	// unmarshaller

	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		return new Unmarshaller(context);
	}

	public class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
			super(context,"----");
		}

		/**
		 * Lets a caller resume at a chosen state instead of 0. For example, passing 1 skips the
		 * start-tag check when that tag has already been consumed.
		 */
		protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return RostergroupImpl.this;
		}
	
		public void enterElement(
	        	String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
	            throws org.xml.sax.SAXException {
			switch( state ) {
			case 0:
			    // Only this exact start tag is accepted in state 0. Its attributes are pushed here
			    // and stay on the context until the matching popAttributes call in leaveElement.
			    if(((___local == "group")&&(___uri == "jabber:iq:roster"))) {
			        context.pushAttributes(__atts, true);
			        state = 1;
			        return;
			    }
			    break;
			// Once the element has closed, the next event belongs to the enclosing element, so
			// control returns to the parent handler.
			case 3:
			    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
			    return;
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
		}
	
		public void leaveElement(String ___uri, String ___local, String ___qname)
			throws org.xml.sax.SAXException {
			switch( state ) {
			case 2:
			    // For example, with <group>Friends</group> the states go 0 to 1 at the start tag,
			    // 1 to 2 once "Friends" is stored, and 2 to 3 here.
			    if(((___local == "group")&&(___uri == "jabber:iq:roster"))) {
			        context.popAttributes();
			        state = 3;
			        return;
			    }
			    break;
			case 3:
			    revertToParentFromLeaveElement(___uri, ___local, ___qname);
			    return;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}
	
		public void enterAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException {
			switch( state ) {
			case 3:
			    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
			    return;
			default:
			    super.enterAttribute(___uri, ___local, ___qname);
			    return;
			}
		}
	
		public void leaveAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException {
			switch( state ) {
			case 3:
			    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
			    return;
			default:
			    super.leaveAttribute(___uri, ___local, ___qname);
			    return;
			}
		}
	
		public void handleText(String value)
			throws org.xml.sax.SAXException {
			try {
			switch( state ) {
			// Only the first text event in state 1 is kept, and the state then moves to 2. Text
			// arriving in any other state before completion is ignored by the default branch.
			case 1:
			    eatText1(value);
			    state = 2;
			    return;
			case 3:
			    revertToParentFromText(value);
			    return;
			default:
			    return;
			}
			} catch (RuntimeException e) {
			    handleUnexpectedTextException(value, e);
			}
		}
	
		private void eatText1(String value)
			throws org.xml.sax.SAXException {
			try {
			    RostergroupImpl.this._Value =  value;
			} catch (Exception e) {
			    handleParseConversionException(e);
			}
		}
	}

	// marshaller

	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException {
		context.startElement("jabber:iq:roster", "group");
		// No namespace declarations or attributes are written, so both sections are closed right
		// after the start tag.
		context.endNamespaceDecls();
		context.endAttributes();

		try {
		    // Conversion failures while writing the value are passed to the shared
		    // print-conversion handler instead of escaping serializeBody.
		    context.text(_Value,"Value");
		} catch (Exception e) {
		    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();

	}

	/**
	 * Left empty because the element has no attributes, and serializeBody writes its own start
	 * tag.
	 */
	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException {
	}

	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException {
	}

	public Class getPrimaryInterface() {
		return net.rim.protocol.jabber.Rostergroup.class;
	}

	// validator

	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		// The grammar is built on the first call and kept in the static field, so every later call
		// and every instance reuses it.
		if( schemaFragment == null ) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}
	private static com.sun.msv.grammar.Grammar schemaFragment;
}
