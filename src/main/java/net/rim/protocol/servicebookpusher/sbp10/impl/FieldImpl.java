package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Implementation of net.rim.protocol.servicebookpusher.sbp10.Field
public class FieldImpl extends FieldTypeImpl implements Field, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static java.lang.Class version = JAXBVersion.class;

    
    private static com.sun.msv.grammar.Grammar grammar;
    
    public FieldImpl() {
        super();
    }
    
    
    private static java.lang.Class fieldClass() {
        return Field.class;
    }
    /**
     * Together with the local name below, this gives the element's qualified name; the
     * unmarshaller checks the same namespace and name pair.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "Field";
    }
    
    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    @Override
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The calls must follow this order, since namespace declarations and attributes can only
        // be added between starting the element and ending them.
        context.startElement("http://www.blackberry.net", "Field");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
        
        
    }
    /**
     * Left empty because serializeBody writes the full element and calls the superclass versions
     * itself, so a caller serializing this object as a child gets no stray attributes here.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    @Override
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.Field.class;
    }
    
    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in the static field, so later validators
        // reuse it.
        if(grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "" );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    	private final FieldImpl field;

    	public Unmarshaller(FieldImpl field, UnmarshallingContext unmarshallingContext) {
    		super(unmarshallingContext, "----");
    		this.field = field;
    	}

    	/**
    	 * Delegates first and then sets the state, so a handler can be created that resumes
    	 * partway through the element.
    	 */
    	protected Unmarshaller(FieldImpl field, UnmarshallingContext unmarshallingContext, int state) {
    		this(field, unmarshallingContext);
    		this.state = state;
    	}

    	@Override
    	public Object owner() {
    		return this.field;
    	}

    	@Override
    	public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    		switch (this.state) {
    			case 0: {
    				// Only the opening Field tag is accepted in state 0; its attributes are pushed
    				// so the name attribute can be found while the element is open.
    				if (!(localName != "Field" || uri != "http://www.blackberry.net")) {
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
    				if (!(localName != "ByteBlock" || uri != "http://www.blackberry.net")) {
    					// The FieldTypeImpl handler reads the child, and this handler resumes in
    					// state 2 once control comes back.
    					this.spawnHandlerFromEnterElement(((FieldTypeImpl) field).new Unmarshaller(context), 2, uri, localName, qName, attributes);
    					return;
    				}
    				if (!(localName != "Encoding" || uri != "http://www.blackberry.net")) {
    					this.spawnHandlerFromEnterElement(((FieldTypeImpl) field).new Unmarshaller(context), 2, uri, localName, qName, attributes);
    					return;
    				}
    				break;
    			}
    			case 3: {
    				// After the closing tag, any further event belongs to the enclosing element,
    				// so control goes back to the parent.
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
    				// Popping here pairs with the push at the opening tag; state 3 then marks the
    				// element as finished.
    				if (!(localName != "Field" || uri != "http://www.blackberry.net")) {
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
    				// A name attribute met directly in state 1 is read by the FieldTypeImpl
    				// handler, just like the child elements.
    				if (!(localName != "name" || uri != "")) {
    					this.spawnHandlerFromEnterAttribute(((FieldTypeImpl) field).new Unmarshaller(context), 2, uri, localName, qName);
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
    		// Text arriving in state 0 or 2 matches no case and is dropped without calling the
    		// superclass.
    		try {
    			switch (this.state) {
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
    			// A runtime error raised while text is being converted is reported as unexpected
    			// text, not passed on as a raw exception.
    			this.handleUnexpectedTextException(text, runtimeException);
    		}
    		return;
    	}
    }

}
