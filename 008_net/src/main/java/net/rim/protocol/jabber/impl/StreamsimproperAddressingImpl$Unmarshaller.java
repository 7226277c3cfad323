/*
 * Reads one improper-addressing element with an empty namespace into the value field of a
 * StreamsimproperAddressingImpl, driven by SAX-style callbacks and a state number held in c. The
 * states run 0 (start tag expected), 1 (text expected), 2 (end tag expected) and 3 (element
 * finished, so every further event is handed back to the parent handler). Events that match none
 * of these are passed to the superclass.
 */
package net.rim.protocol.jabber.impl;

public class StreamsimproperAddressingImpl$Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

    public final net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl impl;

    public StreamsimproperAddressingImpl$Unmarshaller( net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context )
    {
        super( context, "----" );
        this.impl = impl;
    }

    public StreamsimproperAddressingImpl$Unmarshaller( net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState )
    {
        // Delegates first so that the given start state replaces whatever the two-argument
        // constructor set.
        this( impl, context );
        this.c = startState;
    }

    public java.lang.Object owner()
    {
        return impl;
    }

    public void enterElement( String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts ) throws org.xml.sax.SAXException
    {
        switch( c )
        {
            case 0:
                // The strings are compared by reference, so a match needs the caller to pass the
                // same string instances as these literals.
                if( ( ( "improper-addressing" == ___local ) && ( "" == ___uri ) ) )
                {
                    b.a( __atts, true );
                    // Moves to state 1, so the next text event is taken as the element's value.
                    c = 1;
                    return;
                }
                break;
            case 3:
                revertToParentFromEnterElement( ___uri, ___local, ___qname, __atts );
                return;
        }
        super.enterElement( ___uri, ___local, ___qname, __atts );
    }

    public void leaveElement( String ___uri, String ___local, String ___qname ) throws org.xml.sax.SAXException
    {
        switch( c )
        {
            case 2:
                if( ( ( "improper-addressing" == ___local ) && ( "" == ___uri ) ) )
                {
                    b.f();
                    // State 3 marks the element as complete, and later events go back to the
                    // parent.
                    c = 3;
                    return;
                }
                break;
            case 3:
                revertToParentFromLeaveElement( ___uri, ___local, ___qname );
                return;
        }
        super.leaveElement( ___uri, ___local, ___qname );
    }

    public void enterAttribute( String ___uri, String ___local, String ___qname ) throws org.xml.sax.SAXException
    {
        switch( c )
        {
            case 3:
                revertToParentFromEnterAttribute( ___uri, ___local, ___qname );
                return;
        }
        super.enterAttribute( ___uri, ___local, ___qname );
    }

    public void leaveAttribute( String ___uri, String ___local, String ___qname ) throws org.xml.sax.SAXException
    {
        switch( c )
        {
            case 3:
                revertToParentFromLeaveAttribute( ___uri, ___local, ___qname );
                return;
        }
        super.leaveAttribute( ___uri, ___local, ___qname );
    }

    public void handleText( String value ) throws org.xml.sax.SAXException
    {
        try
        {
            switch( c )
            {
                case 1:
                    // Case 1 has no break, so after storing it falls through to case 2's return.
                    // Only the first text chunk is kept: chunks "a" then "b" give value "a".
                    storeValue( value );
                    c = 2;
                case 2:
                    return;
                case 3:
                    revertToParentFromText( value );
                    return;
            }
        }
        catch( java.lang.RuntimeException e )
        {
            // A runtime exception raised while handling text goes to the superclass's text-error
            // handler instead of propagating.
            handleUnexpectedTextException( value, e );
            return;
        }
    }

    private void storeValue( String value ) throws org.xml.sax.SAXException
    {
        try
        {
            impl.value = value;
        }
        catch( java.lang.Exception e )
        {
            handleParseConversionException( e );
        }
    }

}
