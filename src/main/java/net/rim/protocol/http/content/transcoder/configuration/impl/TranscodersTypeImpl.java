/*
 * Holds an ordered, lazily created list of transcoder children and converts it between XML and
 * objects. Serialization walks the list in three passes: namespace URIs, then attributes, then
 * body. An item that is an Element writes its own wrapper, while any other item is wrapped here in
 * a "transcoder" start and end tag. Unmarshalling runs through the inner event handler, which
 * starts in state 0, appends a child object for each matching "transcoder" start tag and hands
 * other events back to the parent handler. Validation builds its grammar once and shares it across
 * instances through a static field.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.protocol.http.content.transcoder.configuration.TranscodersType;

public class TranscodersTypeImpl implements TranscodersType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
	/**
	 * Stays null until first read through _getTranscoder; the serialize methods treat null as an
	 * empty list instead of creating it.
	 */
	protected com.sun.xml.bind.util.ListImpl _Transcoder;
	public final static java.lang.Class version = net.rim.protocol.http.content.transcoder.configuration.impl.JAXBVersion.class;
	
	private static com.sun.msv.grammar.Grammar schemaFragment;
	private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
		return TranscodersType.class;
	}
	
	/**
	 * Creates the backing list on the first call, so getTranscoder and the unmarshaller share one
	 * instance; later calls return that same list.
	 */
	protected com.sun.xml.bind.util.ListImpl _getTranscoder() {
		if (_Transcoder == null) {
			_Transcoder = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
		}
		return _Transcoder;
	}
	
	/**
	 * Returns the live backing list, so adding or removing items through it changes what
	 * serializeBody writes.
	 */
	public java.util.List getTranscoder() {
		return this._getTranscoder();
	}
	
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersTypeImpl.Unmarshaller(context);
	}
	
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int idx = 0;
		// A null list gives len 0, so the loop runs zero times and nothing is written.
		int len = ((this._Transcoder == null)?0 :this._Transcoder.size());
		while (idx!= len) {
			// Element items carry their own tag; a list of [Element, plain item] writes the first
			// through childAsBody alone and wraps the second in a transcoder element.
			if ((this._Transcoder.get(idx) instanceof javax.xml.bind.Element)) {
				context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx++)), "Transcoder");
			} else {
				context.startElement("http://www.blackberry.net", "transcoder");
				// idx2 and idx3 are throwaway copies, so the URI and attribute passes read the
				// same item; only the body call advances idx to the next item.
				int idx2 = idx;
				context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx2++)), "Transcoder");
				// Namespace declarations must end before attributes, and attributes must end
				// before body content, so these calls keep this order.
				context.endNamespaceDecls();
				int idx3 = idx;
				context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx3++)), "Transcoder");
				context.endAttributes();
				context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx++)), "Transcoder");
				context.endElement();
			}
		}
	}
	
	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int idx = 0;
		int len = ((this._Transcoder == null)?0 :this._Transcoder.size());
		while (idx!= len) {
			// Only Element items add attributes at this level; wrapped items write theirs inside
			// their own start tag in serializeBody, so they are skipped by advancing idx.
			if ((this._Transcoder.get(idx) instanceof javax.xml.bind.Element)) {
				context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx++)), "Transcoder");
			} else {
				idx += 1;
			}
		}
	}
	
	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int idx = 0;
		int len = ((this._Transcoder == null)?0 :this._Transcoder.size());
		while (idx!= len) {
			// Mirrors serializeAttributes: only Element items declare namespaces here, and other
			// items are skipped.
			if ((this._Transcoder.get(idx) instanceof javax.xml.bind.Element)) {
				context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Transcoder.get(idx++)), "Transcoder");
			} else {
				idx += 1;
			}
		}
	}
	
	public java.lang.Class getPrimaryInterface() {
		return TranscodersType.class;
	}
	
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		// The grammar is deserialized on first use and cached in the static field; later calls
		// reuse it for each new validator.
		if (schemaFragment == null) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}
	
	// State machine that unmarshals the list of transcoder elements.
	public class Unmarshaller
		extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
	{
		
		public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
			super(context, "----");
		}
		
		/**
		 * Lets a handler resume at a given state; the state set by this(context) is overwritten
		 * right after.
		 */
		protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
			this(context);
			this.state = state;
		}
		
		public java.lang.Object owner() {
			return net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersTypeImpl.this;
		}
		
		public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
			throws org.xml.sax.SAXException
		{
			// The loop lets a case change state and re-dispatch the same event with continue
			// instead of recursing.
			while (true) {
				switch (state) {
					case (1):
						// State 1 follows a transcoder start tag whose attributes were pushed; a
						// transcoder-name child then spawns a TranscoderTypeImpl and leaves this
						// handler in state 2 once that child finishes.
						if ((("transcoder-name" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							_getTranscoder().add(((net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderTypeImpl) spawnChildFromEnterElement(((java.lang.Class)((java.lang.Object) net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderTypeImpl.class)), 2, ___uri, ___local, ___qname, __atts)));
							return ;
						}
						break;
					case (3):
						// In state 3 each transcoder start tag spawns a TranscoderImpl and stays
						// in state 3, so repeated siblings are appended in document order.
						if ((("transcoder" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							_getTranscoder().add(((net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl) spawnChildFromEnterElement(((java.lang.Class)((java.lang.Object) net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl.class)), 3, ___uri, ___local, ___qname, __atts)));
							return ;
						}
						if ((("transcoder" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 1;
							return ;
						}
						// Any other element ends this list, so the event goes to the parent
						// handler.
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return ;
					case (0):
						if ((("transcoder" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							_getTranscoder().add(((net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl) spawnChildFromEnterElement(((java.lang.Class)((java.lang.Object) net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl.class)), 3, ___uri, ___local, ___qname, __atts)));
							return ;
						}
						if ((("transcoder" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 1;
							return ;
						}
						// State 0 moves to state 3 without consuming the event, so an empty list
						// is accepted.
						state = 3;
						continue;
				}
				break;
			}
			// Events that no case handles reach the base class.
			super.enterElement(___uri, ___local, ___qname, __atts);
		}
		
		public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
			throws org.xml.sax.SAXException
		{
			while (true) {
				switch (state) {
					case (3):
						// In state 3 a closing tag belongs to the enclosing element, so control
						// goes back to the parent.
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return ;
					case (2):
						// Closing the transcoder tag pops the attributes pushed on entry, which
						// keeps the context's attribute stack balanced, and returns to state 3 for
						// the next sibling.
						if ((("transcoder" == ___local)&&("http://www.blackberry.net" == ___uri))) {
							context.popAttributes();
							state = 3;
							return ;
						}
						break;
					case (0):
						state = 3;
						continue;
				}
				break;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}
		
		public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
			throws org.xml.sax.SAXException
		{
			while (true) {
				switch (state) {
					case (3):
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return ;
					case (0):
						state = 3;
						continue;
				}
				break;
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}
		
		public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
			throws org.xml.sax.SAXException
		{
			while (true) {
				switch (state) {
					case (3):
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return ;
					case (0):
						state = 3;
						continue;
				}
				break;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}
		
		public void handleText(java.lang.String value)
			throws org.xml.sax.SAXException
		{
			// Text in state 0 or 3 ends the list and goes to the parent, text in other states is
			// ignored, and runtime exceptions go to handleUnexpectedTextException.
			try {
				while (true) {
					switch (state) {
						case (3):
							revertToParentFromText(value);
							return ;
						case (0):
							state = 3;
							continue;
					}
					return ;
				}
			} catch (java.lang.RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}
	}
}
