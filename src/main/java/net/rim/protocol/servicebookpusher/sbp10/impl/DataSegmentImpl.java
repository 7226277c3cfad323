/*
 * Binds the DataSegment element in the blackberry.net namespace to the content model inherited
 * from DataSegmentTypeImpl, and adds the element wrapper used for XML output, validation and
 * parsing. Serialization writes the start tag itself and delegates namespace declarations,
 * attributes and body to the superclass, while this class's own attribute and URI hooks write
 * nothing. Parsing runs through the nested Unmarshaller, a state machine that enters the element
 * and hands the name attribute or TypeByteCode content to a DataSegmentTypeImpl unmarshaller. It
 * then closes the element and returns control to the parent handler. Validation builds a verifier
 * from a schema grammar cached in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSegmentImpl
    extends net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.DataSegment, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class dataSegmentClass() { return net.rim.protocol.servicebookpusher.sbp10.DataSegment.class; }

    /**
     * Together with the local name below, this gives the qualified name that the serializer and
     * the unmarshaller's element checks both use.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "http://www.blackberry.net"; }

    public java.lang.String ____jaxb_ri____getLocalName() { return "DataSegment"; }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call gets a new handler, and that handler fills this same instance rather than
        // creating another object.
        return new net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl.Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        // The calls must stay in this order: namespace declarations are closed before attributes
        // are written, and attributes are closed before any child content.
        context.startElement("http://www.blackberry.net", "DataSegment");
        // The superclass versions are called directly because this class's own serializeURIs and
        // serializeAttributes are empty.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();

    }

    /**
     * Left empty so an enclosing serializer that asks for this element's attributes or URIs gets
     * nothing; serializeBody writes them after the start tag instead.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

    }

    @Override
    public java.lang.Class getPrimaryInterface() { return net.rim.protocol.servicebookpusher.sbp10.DataSegment.class; }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The schema grammar is deserialized once and cached.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        // Each call returns a new declaration built over the one shared grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the DataSegment start tag, and state 1 is inside it before its content.
     * State 2 means content was handed to the type unmarshaller. State 3 means the element is
     * closed, and every later event goes back to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    	private final DataSegmentImpl dataSegment;

    	public Unmarshaller(DataSegmentImpl dataSegment, UnmarshallingContext unmarshallingContext) {
    		super(unmarshallingContext, "----");
    		this.dataSegment = dataSegment;
    	}

    	/**
    	 * Lets a handler resume at a given state instead of starting from the beginning.
    	 */
    	protected Unmarshaller(DataSegmentImpl dataSegment, UnmarshallingContext unmarshallingContext, int state) {
    		this(dataSegment, unmarshallingContext);
    		this.state = state;
    	}

    	@Override
    	public Object owner() {
    		return this.dataSegment;
    	}

    	@Override
    	public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    		switch (this.state) {
    			case 0: {
    				// Uses reference comparison, so it matches only when the names arrive as the
    				// same String instances as these literals. On a match the element's attributes
    				// are pushed so that state 1 can look up the name attribute.
    				if (!(localName != "DataSegment" || uri != "http://www.blackberry.net")) {
    					this.context.pushAttributes(attributes, false);
    					this.state = 1;
    					return;
    				}
    				break;
    			}
    			case 1: {
    				// A pending "name" attribute is handed to the current handler first.
    				int attributeIndex = this.context.getAttribute("", "name");
    				if (attributeIndex >= 0) {
    					this.context.consumeAttribute(attributeIndex);
    					this.context.getCurrentHandler().enterElement(uri, localName, qName, attributes);
    					return;
    				}
    				if (!(localName != "TypeByteCode" || uri != "http://www.blackberry.net")) {
    					// The spawned DataSegmentTypeImpl handler parses the TypeByteCode content
    					// into this same object, and when it finishes this handler continues in
    					// state 2.
    					this.spawnHandlerFromEnterElement(((DataSegmentTypeImpl) dataSegment).new Unmarshaller(context), 2, uri, localName, qName, attributes);
    					return;
    				}
    				break;
    			}
    			case 3: {
    				this.revertToParentFromEnterElement(uri, localName, qName, attributes);
    				return;
    			}
    		}
    		super.enterElement(uri, localName, qName, attributes);
    	}

    	@Override
    	public void leaveElement(String uri, String localName, String qName) throws SAXException {
    		switch (this.state) {
    			case 1: {
    				int attributeIndex = this.context.getAttribute("", "name");
    				if (attributeIndex >= 0) {
    					this.context.consumeAttribute(attributeIndex);
    					this.context.getCurrentHandler().leaveElement(uri, localName, qName);
    					return;
    				}
    				break;
    			}
    			case 2: {
    				// Only the closing DataSegment tag ends state 2, and the pop balances the push
    				// made on entry in state 0.
    				if (!(localName != "DataSegment" || uri != "http://www.blackberry.net")) {
    					this.context.popAttributes();
    					this.state = 3;
    					return;
    				}
    				break;
    			}
    			case 3: {
    				this.revertToParentFromLeaveElement(uri, localName, qName);
    				return;
    			}
    		}
    		super.leaveElement(uri, localName, qName);
    	}

    	@Override
    	public void enterAttribute(String uri, String localName, String qName) throws SAXException {
    		switch (this.state) {
    			case 1: {
    				// A name attribute reported directly also starts the type unmarshaller, which
    				// reads it into the same object before this handler moves to state 2.
    				if (!(localName != "name" || uri != "")) {
    					this.spawnHandlerFromEnterAttribute(((DataSegmentTypeImpl) dataSegment).new Unmarshaller(context), 2, uri, localName, qName);
    					return;
    				}
    				break;
    			}
    			case 3: {
    				this.revertToParentFromEnterAttribute(uri, localName, qName);
    				return;
    			}
    		}
    		super.enterAttribute(uri, localName, qName);
    	}

    	@Override
    	public void leaveAttribute(String uri, String localName, String qName) throws SAXException {
    		switch (this.state) {
    			case 1: {
    				int attributeIndex = this.context.getAttribute("", "name");
    				if (attributeIndex >= 0) {
    					this.context.consumeAttribute(attributeIndex);
    					this.context.getCurrentHandler().leaveAttribute(uri, localName, qName);
    					return;
    				}
    				break;
    			}
    			case 3: {
    				this.revertToParentFromLeaveAttribute(uri, localName, qName);
    				return;
    			}
    		}
    		super.leaveAttribute(uri, localName, qName);
    	}

    	@Override
    	public void handleText(String text) throws SAXException {
    		try {
    			switch (this.state) {
    				// As with the element and attribute events, a pending name attribute sends the
    				// text to the current handler.
    				case 1: {
    					int attributeIndex = this.context.getAttribute("", "name");
    					if (attributeIndex >= 0) {
    						this.context.consumeAttribute(attributeIndex);
    						this.context.getCurrentHandler().text(text);
    						return;
    					}
    					break;
    				}
    				case 3: {
    					this.revertToParentFromText(text);
    					return;
    				}
    			}
    		}
    		catch (RuntimeException runtimeException) {
    			// A RuntimeException thrown while forwarding text is reported through
    			// handleUnexpectedTextException instead of propagating to the parser.
    			this.handleUnexpectedTextException(text, runtimeException);
    		}
    		return;
    	}
    }

}
