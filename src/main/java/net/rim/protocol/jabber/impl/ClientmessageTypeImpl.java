/*
 * Binds a Jabber client message element to a Java object and converts it to and from XML events.
 * The object keeps five optional attribute values (from, id, to, type, xml:lang) and a list of
 * arbitrary child elements. The inner Unmarshaller is a state machine that receives element,
 * attribute and text callbacks and writes the parsed values straight into the enclosing object's
 * fields. The serialize methods run the other way: serializeURIs declares the XML namespace that
 * the lang attribute needs, serializeAttributes writes whichever attributes are set, and
 * serializeBody writes the child elements in list order. createRawValidator builds a validator
 * from a grammar cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.ClientmessageType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stored fields hold exactly what was set or parsed; defaults apply only in getters, so
 * serialization writes just the values that are really present.
 */
public class ClientmessageTypeImpl implements ClientmessageType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Raw type attribute; null means absent, which getType reports as "normal" but
     * serializeAttributes omits from the output.
     */
    protected String _Type;

    /**
     * Wildcard content collected at this depth.
     */
    protected ListImpl _Any;

    /**
     * Sender attribute, stored without whitespace processing both when set and when parsed.
     */
    protected String _From;

    /**
     * xml:lang attribute; when non-null it is written in the XML namespace and also makes
     * serializeURIs declare that namespace.
     */
    protected String _Lang;

    /**
     * Recipient attribute, stored as parsed with no whitespace collapsing, unlike id and type.
     */
    protected String _To;

    /**
     * Identifier attribute; parsing collapses its whitespace, but setId stores the value
     * untouched.
     */
    protected String _Id;

    public static final Class version = JAXBVersion.class;

    public ClientmessageTypeImpl()
    {
        super();
    }

    /**
     * Returns the same interface class that getPrimaryInterface reports.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return ClientmessageType.class;
    }

    /**
     * 
     * @return
     *     the type, or "normal" when none is set
     */
    public String getType()
    {
        // The "normal" default is never written back into the field, so a message read without a
        // type serializes again without one.
        if( _Type == null )
        {
            return "normal";
        }
        else
        {
            return _Type;
        }
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setType( String value )
    {
        // Passing null clears the attribute, so getType goes back to reporting "normal".
        _Type = value;
    }

    protected ListImpl _getAny()
    {
        // The list is created on demand, so an object that never had children keeps _Any null and
        // the serializers treat it as size 0.
        if( _Any == null )
        {
            _Any = new ListImpl( new ArrayList() );
        }
        return _Any;
    }

    /**
     * Live list of the wildcard content, created on first access.
     */
    public List getAny()
    {
        // The same list object is returned on every call, so elements added here are the ones
        // serializeBody writes and the ones the unmarshaller appends to.
        return (List) _getAny();
    }

    /**
     * 
     * @return
     *     optional
     */
    public String getFrom()
    {
        return _From;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setFrom( String value )
    {
        _From = value;
    }

    /**
     * 
     * @return
     *     optional
     */
    public String getLang()
    {
        return _Lang;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setLang( String value )
    {
        _Lang = value;
    }

    /**
     * 
     * @return
     *     optional
     */
    public String getTo()
    {
        return _To;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setTo( String value )
    {
        _To = value;
    }

    /**
     * 
     * @return
     *     optional
     */
    public String getId()
    {
        return _Id;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setId( String value )
    {
        // Setters store values verbatim; the whitespace collapsing seen during unmarshalling is
        // not applied here.
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context )
    {
        // Each call makes a fresh handler bound to this object, so every unmarshal pass writes
        // into these fields.
        return new Unmarshaller( context );
    }

    public void serializeBody( XMLSerializer context ) throws SAXException
    {
        int idx = 0;
        // A null list counts as zero children, so nothing is created just to serialize.
        final int len = (_Any == null) ? (0) : (_Any.size());
        while( idx != len )
        {
            // Every child is cast to JAXBObject, so the list must hold only bound objects;
            // anything else fails here with a ClassCastException.
            context.childAsBody( ((JAXBObject) _Any.get( idx++ )), "Any" );
        }
    }

    public void serializeAttributes( XMLSerializer context ) throws SAXException
    {
        int idx = 0;
        final int len = (_Any == null) ? (0) : (_Any.size());
        // Attributes are written in a fixed order (from, id, to, type, lang) and each one only
        // when its field is non-null.
        if( (this._From != (null)) )
        {
            context.startAttribute( "", "from" );
            try
            {
                context.text( this._From, ("From") );
            }
            catch( Exception e )
            {
                // A conversion failure is handed to the utility handler, and endAttribute still
                // runs afterwards so the attribute is always closed.
                Util.handlePrintConversionException( this, e, context );
            }
            context.endAttribute();
        }
        if( (this._Id != (null)) )
        {
            context.startAttribute( "", "id" );
            try
            {
                context.text( this._Id, ("") );
            }
            catch( Exception e )
            {
                Util.handlePrintConversionException( this, e, context );
            }
            context.endAttribute();
        }
        if( (this._To != (null)) )
        {
            context.startAttribute( "", "to" );
            try
            {
                context.text( this._To, ("") );
            }
            catch( Exception e )
            {
                Util.handlePrintConversionException( this, e, context );
            }
            context.endAttribute();
        }
        if( (this._Type != (null)) )
        {
            context.startAttribute( "", "type" );
            try
            {
                context.text( this._Type, ("Type") );
            }
            catch( Exception e )
            {
                Util.handlePrintConversionException( this, e, context );
            }
            context.endAttribute();
        }
        if( (this._Lang != (null)) )
        {
            // xml:lang is written under the XML namespace URI, which relies on the declaration
            // made in serializeURIs.
            context.startAttribute( "http://www.w3.org/XML/1998/namespace", "lang" );
            {
                if( this._Lang instanceof String )
                {
                    try
                    {
                        context.text( this._Lang, ("Lang") );
                    }
                    catch( Exception e )
                    {
                        Util.handlePrintConversionException( this, e, context );
                    }
                }
                else if( this._Lang instanceof String )
                {
                    try
                    {
                        context.text( this._Lang, ("Lang") );
                    }
                    catch( Exception e )
                    {
                        Util.handlePrintConversionException( this, e, context );
                    }
                }
                else
                {
                    Util.handleTypeMismatchError( context, this, "Lang", this._Lang );
                }
            }
            context.endAttribute();
        }
        while( idx != len )
        {
            idx += 1;
        }
    }

    public void serializeURIs( XMLSerializer context ) throws SAXException
    {
        int idx = 0;
        final int len = (_Any == null) ? (0) : (_Any.size());
        if( (this._Lang != (null)) )
        {
            // Only lang uses a namespace here, so messages without a lang declare nothing.
            context.getNamespaceContext().declareNamespace( "http://www.w3.org/XML/1998/namespace", null, true );
        }
        while( idx != len )
        {
            idx += 1;
        }
    }

    public Class getPrimaryInterface()
    {
        return ClientmessageType.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is built on the first call and kept in a static field that every instance
        // shares.
        if( schemaFragment == null )
        {
            schemaFragment = SchemaDeserializer.deserialize( "" );
        }
        // Every call wraps the shared grammar in a new declaration, so validators do not share
        // state with each other.
        return new REDocumentDeclaration( schemaFragment );
    }

    /**
     * States come in groups of three per attribute: 0, 3, 6, 9 and 12 look for from, id, to, type
     * and lang; the next number waits for that attribute's text and the one after that waits for
     * its end; 15 and 16 handle child elements.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller( UnmarshallingContext context ){
            super( context, "-----------------" );
        }

        protected Unmarshaller( UnmarshallingContext context, int startState )
        {
            this( context );
            // Lets a caller start the handler part way through the sequence instead of at the
            // first attribute check.
            state = startState;
        }

        public Object owner()
        {
            // Gives the runtime the enclosing instance, which is the object the eat methods fill
            // in.
            return ClientmessageTypeImpl.this;
        }

        public void enterElement( String ___uri, String ___local, String ___qname, Attributes __atts ) throws SAXException
        {
            int attIdx;
            while( true )
            {
                // The loop falls through the attribute states with continue, so one callback can
                // consume every attribute present before it handles the element event itself.
                switch( state )
                {
                    case 0:
                        attIdx = context.getAttribute( "", "from" );
                        // Whether or not from is present, control moves to the id check, which
                        // makes every attribute optional.
                        if( attIdx >= 0 )
                        {
                            // For plain string attributes the value is taken directly from the
                            // attribute list instead of through separate attribute callbacks.
                            eatFrom( context.eatAttribute( attIdx ) );
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        attIdx = context.getAttribute( "", "id" );
                        if( attIdx >= 0 )
                        {
                            eatId( context.eatAttribute( attIdx ) );
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 6:
                        attIdx = context.getAttribute( "", "to" );
                        if( attIdx >= 0 )
                        {
                            eatTo( context.eatAttribute( attIdx ) );
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case 9:
                        attIdx = context.getAttribute( "", "type" );
                        if( attIdx >= 0 )
                        {
                            eatType( context.eatAttribute( attIdx ) );
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case 12:
                        // lang is handled differently from the other attributes because its value
                        // must be checked against two datatypes in handleText.
                        attIdx = context.getAttribute( "http://www.w3.org/XML/1998/namespace", "lang" );
                        if( attIdx >= 0 )
                        {
                            // Consuming the attribute is expected to drive this handler through
                            // enterAttribute (state 12 to 13), handleText (13 to 14) and
                            // leaveAttribute (14 to 15); the original element event is then
                            // re-sent to whichever handler is current.
                            context.consumeAttribute( attIdx );
                            context.getCurrentHandler().enterElement( ___uri, ___local, ___qname, __atts );
                            return;
                        }
                        state = 15;
                        continue;
                    case 15:
                        {
                            // Starts a child handler for an arbitrary element and resumes at state
                            // 16 once it finishes; a result is kept only when it is non-null.
                            Element wc = spawnWildcard( 16, ___uri, ___local, ___qname, __atts );
                            if( wc != null )
                            {
                                _getAny().add( wc );
                            }
                        }
                        return;
                    case 16:
                        {
                            // State 16 keeps returning to itself, so any number of following child
                            // elements are collected into the same list in document order.
                            Element wc = spawnWildcard( 16, ___uri, ___local, ___qname, __atts );
                            if( wc != null )
                            {
                                _getAny().add( wc );
                            }
                        }
                        return;
                }
                // States that are not listed, such as waiting for attribute text, pass the element
                // to the superclass.
                super.enterElement( ___uri, ___local, ___qname, __atts );
                return;
            }
        }

        private void eatType( String value ) throws SAXException
        {
            try
            {
                // Collapsing trims the value and reduces inner whitespace runs to one space, so a
                // type of "  group  chat " is stored as "group chat".
                _Type = WhiteSpaceProcessor.collapse( value );
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

        private void eatId( String value ) throws SAXException
        {
            try
            {
                // Identifiers are collapsed the same way: " abc  1 " becomes "abc 1".
                _Id = WhiteSpaceProcessor.collapse( value );
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

        private void eatTo( String value ) throws SAXException
        {
            try
            {
                // Recipient addresses keep any surrounding whitespace exactly as it appears in the
                // document.
                _To = value;
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

        private void eatFrom( String value ) throws SAXException
        {
            try
            {
                // Sender addresses are also kept verbatim.
                _From = value;
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

        /**
         * Reaching the end of this element first runs any attribute checks that are still pending,
         * so attributes are captured even when the element has no children.
         */
        public void leaveElement( String ___uri, String ___local, String ___qname ) throws SAXException
        {
            int attIdx;
            while( true )
            {
                switch( state )
                {
                    case 0:
                        attIdx = context.getAttribute( "", "from" );
                        if( attIdx >= 0 )
                        {
                            eatFrom( context.eatAttribute( attIdx ) );
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        attIdx = context.getAttribute( "", "id" );
                        if( attIdx >= 0 )
                        {
                            eatId( context.eatAttribute( attIdx ) );
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 6:
                        attIdx = context.getAttribute( "", "to" );
                        if( attIdx >= 0 )
                        {
                            eatTo( context.eatAttribute( attIdx ) );
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case 9:
                        attIdx = context.getAttribute( "", "type" );
                        if( attIdx >= 0 )
                        {
                            eatType( context.eatAttribute( attIdx ) );
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case 12:
                        attIdx = context.getAttribute( "http://www.w3.org/XML/1998/namespace", "lang" );
                        if( attIdx >= 0 )
                        {
                            context.consumeAttribute( attIdx );
                            context.getCurrentHandler().leaveElement( ___uri, ___local, ___qname );
                            return;
                        }
                        state = 15;
                        continue;
                    case 15:
                        // With no children, state 15 moves straight to 16 so the end tag can be
                        // handed back to the parent.
                        state = 16;
                        continue;
                    case 16:
                        // Ends this object's handling and returns control, and the end event, to
                        // the parent handler.
                        revertToParentFromLeaveElement( ___uri, ___local, ___qname );
                        return;
                }
                super.leaveElement( ___uri, ___local, ___qname );
                return;
            }
        }

        /**
         * Names are compared with ==, so a match needs the exact interned string instances of
         * these literals, not just equal text.
         */
        public void enterAttribute( String ___uri, String ___local, String ___qname ) throws SAXException
        {
            while( true )
            {
                switch( state )
                {
                    case 0:
                        if( (("from" == ___local) && ("" == ___uri)) )
                        {
                            // The attribute is accepted, and state 1 now expects its value through
                            // handleText.
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case 3:
                        if( (("id" == ___local) && ("" == ___uri)) )
                        {
                            state = 4;
                            return;
                        }
                        state = 6;
                        continue;
                    case 6:
                        if( (("to" == ___local) && ("" == ___uri)) )
                        {
                            state = 7;
                            return;
                        }
                        state = 9;
                        continue;
                    case 9:
                        if( (("type" == ___local) && ("" == ___uri)) )
                        {
                            state = 10;
                            return;
                        }
                        // An attribute that is not type moves on to the lang check; one that is
                        // not lang either reaches state 16 and goes back to the parent.
                        state = 12;
                        continue;
                    case 12:
                        if( (("lang" == ___local) && ("http://www.w3.org/XML/1998/namespace" == ___uri)) )
                        {
                            state = 13;
                            return;
                        }
                        state = 15;
                        continue;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        // An attribute this element does not recognise ends this handler and goes
                        // to the parent.
                        revertToParentFromEnterAttribute( ___uri, ___local, ___qname );
                        return;
                }
                super.enterAttribute( ___uri, ___local, ___qname );
                return;
            }
        }

        /**
         * The even-numbered states 2, 5, 8, 11 and 14 are reached after an attribute's text and
         * accept only the end of that same attribute.
         */
        public void leaveAttribute( String ___uri, String ___local, String ___qname ) throws SAXException
        {
            int attIdx;
            while( true )
            {
                switch( state )
                {
                    case 0:
                        attIdx = context.getAttribute( "", "from" );
                        if( attIdx >= 0 )
                        {
                            eatFrom( context.eatAttribute( attIdx ) );
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 2:
                        if( (("from" == ___local) && ("" == ___uri)) )
                        {
                            state = 3;
                            return;
                        }
                        // A mismatched name leaves the switch and goes to the superclass handler.
                        break;
                    case 3:
                        attIdx = context.getAttribute( "", "id" );
                        if( attIdx >= 0 )
                        {
                            eatId( context.eatAttribute( attIdx ) );
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 5:
                        if( (("id" == ___local) && ("" == ___uri)) )
                        {
                            state = 6;
                            return;
                        }
                        break;
                    case 6:
                        attIdx = context.getAttribute( "", "to" );
                        if( attIdx >= 0 )
                        {
                            eatTo( context.eatAttribute( attIdx ) );
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case 8:
                        if( (("to" == ___local) && ("" == ___uri)) )
                        {
                            state = 9;
                            return;
                        }
                        break;
                    case 9:
                        attIdx = context.getAttribute( "", "type" );
                        if( attIdx >= 0 )
                        {
                            eatType( context.eatAttribute( attIdx ) );
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case 11:
                        if( (("type" == ___local) && ("" == ___uri)) )
                        {
                            state = 12;
                            return;
                        }
                        break;
                    case 12:
                        attIdx = context.getAttribute( "http://www.w3.org/XML/1998/namespace", "lang" );
                        if( attIdx >= 0 )
                        {
                            context.consumeAttribute( attIdx );
                            // As in enterElement, the attribute is replayed through this handler
                            // and the end event is then sent on to the current handler.
                            context.getCurrentHandler().leaveAttribute( ___uri, ___local, ___qname );
                            return;
                        }
                        state = 15;
                        continue;
                    case 14:
                        if( (("lang" == ___local) && ("http://www.w3.org/XML/1998/namespace" == ___uri)) )
                        {
                            state = 15;
                            return;
                        }
                        break;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        revertToParentFromLeaveAttribute( ___uri, ___local, ___qname );
                        return;
                }
                super.leaveAttribute( ___uri, ___local, ___qname );
                return;
            }
        }

        /**
         * Text in states 1, 4, 7, 10 and 13 is an attribute value; in the attribute check states
         * it first causes pending attributes to be read.
         */
        public void handleText( String value ) throws SAXException
        {
            try
            {
                int attIdx;
                while( true )
                {
                    switch( state )
                    {
                        case 0:
                            attIdx = context.getAttribute( "", "from" );
                            if( attIdx >= 0 )
                            {
                                eatFrom( context.eatAttribute( attIdx ) );
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case 1:
                            // The text is the value of from; state 2 then waits for that
                            // attribute's end.
                            eatFrom( value );
                            state = 2;
                            return;
                        case 3:
                            attIdx = context.getAttribute( "", "id" );
                            if( attIdx >= 0 )
                            {
                                eatId( context.eatAttribute( attIdx ) );
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case 4:
                            eatId( value );
                            state = 5;
                            return;
                        case 6:
                            attIdx = context.getAttribute( "", "to" );
                            if( attIdx >= 0 )
                            {
                                eatTo( context.eatAttribute( attIdx ) );
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case 7:
                            eatTo( value );
                            state = 8;
                            return;
                        case 9:
                            attIdx = context.getAttribute( "", "type" );
                            if( attIdx >= 0 )
                            {
                                eatType( context.eatAttribute( attIdx ) );
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case 10:
                            eatType( value );
                            state = 11;
                            return;
                        case 12:
                            attIdx = context.getAttribute( "http://www.w3.org/XML/1998/namespace", "lang" );
                            if( attIdx >= 0 )
                            {
                                context.consumeAttribute( attIdx );
                                context.getCurrentHandler().text( value );
                                return;
                            }
                            state = 15;
                            continue;
                        case 13:
                            // The language datatype is tried first, and a value that passes is
                            // stored collapsed; for example " en " would be stored as "en".
                            if( primaryLangDatatype.isValid( value, null ) )
                            {
                                eatLangCollapsed( value );
                                state = 14;
                                return;
                            }
                            // A value that is not a valid language tag but passes the second
                            // datatype is stored exactly as given.
                            if( secondaryLangDatatype.isValid( value, null ) )
                            {
                                eatLang( value );
                                state = 14;
                                return;
                            }
                            // If neither datatype accepts the value, nothing is stored and the
                            // state stays at 13.
                            return;
                        case 15:
                            state = 16;
                            continue;
                        case 16:
                            revertToParentFromText( value );
                            return;
                    }
                    // Text in any state not listed above is dropped without an error.
                    return;
                }
            }
            catch( RuntimeException e )
            {
                // Runtime failures while handling text go to the unexpected-text handler together
                // with the text that caused them.
                handleUnexpectedTextException( value, e );
            }
        }

        private void eatLangCollapsed( String value ) throws SAXException
        {
            try
            {
                // Collapsing runs only on the branch where the value was already accepted as a
                // language tag.
                _Lang = WhiteSpaceProcessor.collapse( value );
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

        private void eatLang( String value ) throws SAXException
        {
            try
            {
                // The fallback branch keeps the exact text, including surrounding whitespace.
                _Lang = value;
            }
            catch( Exception e )
            {
                handleParseConversionException( e );
            }
        }

    }

    /**
     * Created once for the class and shared by every Unmarshaller; checked first for lang text.
     */
    private static final Datatype primaryLangDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("language");
    /**
     * Second datatype for lang, used only when the first rejects the value.
     */
    private static final Datatype secondaryLangDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");
    /**
     * Starts null and is filled in on the first createRawValidator call.
     */
    private static Grammar schemaFragment;

}
