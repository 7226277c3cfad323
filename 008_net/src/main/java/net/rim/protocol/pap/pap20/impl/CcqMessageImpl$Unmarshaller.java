package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqMessageImpl$Unmarshaller
	extends AbstractUnmarshallingEventHandlerImpl
{

    public CcqMessageImpl$Unmarshaller( CcqMessageImpl impl, UnmarshallingContext context )
    {
        super( context, "----------" );
        this.impl = impl;
    }

    public CcqMessageImpl$Unmarshaller( CcqMessageImpl impl, UnmarshallingContext context, int startState )
    {
        this( impl, context );
        super.state = startState;
    }

    public Object owner()
    {
        return impl;
    }

    public void enterElement( String ___uri, String ___local, String ___qname, Attributes __atts )
        throws SAXException
    {
        while( true ){
            switch ( super.state ){
            case 0:
                if( ("ccq-message" == ___local) && ("" == ___uri) ){
                    super.context.pushAttributes( __atts, false );
                    super.state = 1;
                    return;
                }
                break;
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
                revertToParentFromEnterElement( ___uri, ___local, ___qname, __atts );
                return;
                
            case 7:
                if( ("address" == ___local) && ("" == ___uri) ){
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
            
            super.enterElement( ___uri, ___local, ___qname, __atts );
            return;
        }
    }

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
            handleUnexpectedTextException( value, e );
            return;
        }
    }

    
    private void readAppId( String value )
        throws SAXException
    {
        try{
            impl.appId = ((String) WhiteSpaceProcessor.replace( ((String) value) ));
        }catch( Exception e ){
            handleParseConversionException( e );
        }
    }

    private void readQueryId( String value )
        throws SAXException
    {
        try{
            impl.queryId = ((String) WhiteSpaceProcessor.replace( ((String) value) ));
        }catch( Exception e ){
            handleParseConversionException( e );
        }
    }

    public final CcqMessageImpl impl;

}
