package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = before the element, 1 = expecting the value text, 2 = expecting the end tag, 3 = done.
public class ServiceCommandImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    public ServiceCommandImpl$Unmarshaller( ServiceCommandImpl impl, UnmarshallingContext context ) {
        super(context, "----");
        this.impl = impl;
    }

    public ServiceCommandImpl$Unmarshaller( ServiceCommandImpl impl, UnmarshallingContext context, int startState ) {
        this(impl,context);
        state = startState;
    }

    public final ServiceCommandImpl impl;



    
    public Object owner() {
        return impl;
    }


    

    
    
	public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
		throws SAXException
	{
		switch( state) {

		case 0:
			if( "ServiceCommand"==___local && "http://www.blackberry.net"==___uri) {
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
            impl.value = DatatypeConverter.parseShort( WhiteSpaceProcessor.collapse( text ) );
            impl._has_a_value = true;
        } catch( java.lang.Exception e ) {
            handleParseConversionException(e);
        }
    }


}
