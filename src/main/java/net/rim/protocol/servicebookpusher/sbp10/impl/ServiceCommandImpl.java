package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.ServiceCommand;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class ServiceCommandImpl implements ServiceCommand,RIElement,JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject
{
    /**
     * Starts at 0 until set; the nested Unmarshaller writes it directly, alongside getServiceCode
     * and setServiceCode.
     */
    public short value;
    
    public ServiceCommandImpl() {
        
    }
    
    /**
     * Setting the flag here too means an object built this way serializes without a missing-value
     * error.
     */
    public ServiceCommandImpl( short value ) {
        this.value = value;
        _has_a_value = true;
    }
    
    public static final java.lang.Class jaxbVersion = JAXBVersion.class;

    
    private static final java.lang.Class serviceCommandClass() { return ServiceCommand.class; }
    
    /**
     * These are the same namespace and local name that serializeBody writes and that the
     * Unmarshaller matches.
     */
    public String ____jaxb_ri____getNamespaceURI() { return "http://www.blackberry.net"; }
    
    public String ____jaxb_ri____getLocalName() { return "ServiceCommand"; }
    
    public short getServiceCode() {
        return value;
    }
    
    /**
     * Assigning value directly does not set the flag, so only this setter, the value constructor
     * or parsing makes the serialize checks pass.
     */
    public void setServiceCode( short value ) {
        this.value = value;
        _has_a_value = true;
    }


    
    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context ) {
        return new Unmarshaller( this, context );
    }

    
    
    
    /**
     * For example, a value of 5 becomes the text "5" inside the element; if the flag is unset, the
     * error is reported before anything is written.
     */
    public void serializeBody( XMLSerializer extContext) throws SAXException {
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
        
        extContext.startElement("http://www.blackberry.net","ServiceCommand");
        extContext.endNamespaceDecls();
        extContext.endAttributes();
        
        try {
            // A conversion failure goes to the runtime's handler rather than propagating, so the
            // element is still closed if that handler returns normally.
            extContext.text( DatatypeConverter.printShort( value ), "Value" );
        } catch( java.lang.Exception e ) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, extContext );
        }
        
        extContext.endElement();
    }


    
    
    
    /**
     * The element has no attributes, so only the missing-value check runs here.
     */
    public void serializeAttributes( XMLSerializer extContext) throws SAXException {
        
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
        
    }


    
    
    
    public void serializeURIs( XMLSerializer extContext) throws SAXException {
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
    }


    
    public java.lang.Class getPrimaryInterface() { return ServiceCommand.class; }


    private static Grammar grammar = null;
    
    
    /**
     * The grammar is deserialized on the first call and kept in a static field, so later calls and
     * other instances reuse it.
     */
    public DocumentDeclaration createRawValidator() {
        if(grammar==null)
            grammar = SchemaDeserializer.deserialize(
            ""
              );
        return new REDocumentDeclaration(grammar);
    }

    
	/**
	 * Because this starts false, a fresh instance created with the no-argument constructor reports
	 * a missing Value when serialized.
	 */
	public boolean _has_a_value = false;

    // States: 0 = before the element, 1 = expecting the value text, 2 = expecting the end tag, 3 = done.
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        public Unmarshaller( ServiceCommandImpl impl, UnmarshallingContext context ) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller start the machine at a chosen state instead of 0.
         */
        public Unmarshaller( ServiceCommandImpl impl, UnmarshallingContext context, int startState ) {
            this(impl,context);
            state = startState;
        }

        public final ServiceCommandImpl impl;




        public Object owner() {
            return impl;
        }






    	/**
    	 * Only state 0 accepts the opening tag, and any element after completion goes back to the
    	 * parent; every other case is passed to the base class.
    	 */
    	public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    		throws SAXException
    	{
    		switch( state) {

    		case 0:
    			if( "ServiceCommand"==___local && "http://www.blackberry.net"==___uri) {
    				// The pushed attributes are matched by the popAttributes call on the end tag
    				// in state 2.
    				context.pushAttributes(__atts,true);
    				state=1;
    				return;
    			}
    			break;

    		case 3:
    			revertToParentFromEnterElement(___uri,___local,___qname,__atts);
    			return;

    		}

    		super.enterElement(___uri, ___local, ___qname, __atts);
    	}

    	/**
    	 * The end tag is taken only in state 2, after text was read; an empty element leaves the
    	 * state at 1, so its end tag goes to the base class.
    	 */
    	public void leaveElement(String ___uri, String ___local, String ___qname)
    		throws SAXException
    	{
    		switch( state) {

    		case 2:
    			if( "ServiceCommand"==___local && "http://www.blackberry.net"==___uri) {
    				context.popAttributes();
    				state=3;
    				return;
    			}
    			break;

    		case 3:
    			revertToParentFromLeaveElement(___uri,___local,___qname);
    			return;

    		}

    		super.leaveElement(___uri, ___local, ___qname);
    	}

    	/**
    	 * No attributes are expected: once the machine is done they go to the parent, otherwise to
    	 * the base class.
    	 */
    	public void enterAttribute(String ___uri, String ___local, String ___qname)
    		throws SAXException
    	{
    		switch( state) {

    		case 3:
    			revertToParentFromEnterAttribute(___uri,___local,___qname);
    			return;
    		}

    		super.enterAttribute(___uri, ___local, ___qname);
    	}

    	public void leaveAttribute(String ___uri, String ___local, String ___qname)
    		throws SAXException
    	{
    		switch( state) {

    		case 3:
    			revertToParentFromLeaveAttribute(___uri,___local,___qname);
    			return;
    		}

    		super.leaveAttribute(___uri, ___local, ___qname);
    	}

    	/**
    	 * Only state 1 parses text; text arriving in states 0 or 2 is ignored by the default
    	 * branch.
    	 */
    	public void handleText(String value)
    		throws SAXException
    	{
    		try {
    		switch( state) {

    		case 1:
    			parseValue( value );
    			state=2;
    			break;

    		case 3:
    			revertToParentFromText(value);
    			return;

    		default:
    			return;
    		}
    		}
    		catch( java.lang.RuntimeException e ) {
    			handleUnexpectedTextException(value,e);
    		}
    	}

        private void parseValue( String text ) throws SAXException {
            try {
                // Collapsing first lets " 42 \n" parse as 42; text such as "40000" is out of range
                // for a short, so the parse fails before the assignment and both value and the
                // flag stay unchanged.
                impl.value = DatatypeConverter.parseShort( WhiteSpaceProcessor.collapse( text ) );
                impl._has_a_value = true;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }


    }

}
