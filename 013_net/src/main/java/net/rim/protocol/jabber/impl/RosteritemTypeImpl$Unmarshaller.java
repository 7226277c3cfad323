/*
 * Reads one roster item from a stream of SAX events into a RosteritemTypeImpl, using the inherited
 * integer state field to remember progress between callbacks. Attributes are taken in a fixed
 * order (ask, jid, name, subscription). Each is either pulled from the context's current attribute
 * set with getAttribute and eatAttribute, or delivered as enter-attribute, text and
 * leave-attribute events. ask, name and subscription may be absent, but a missing jid sends the
 * event to the base class. After the attributes, each group child in the jabber:iq:roster
 * namespace adds its text to the item's groups, and other content goes to the unknown-element and
 * unknown-attribute handlers. Every handler loops with continue, so one event can pass through
 * several states before it is consumed.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the parse position for a single item, so one instance must receive the events of one
 * element in document order.
 */
public class RosteritemTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Target that every setter writes into and owner() returns; fixed at construction.
     */
    private final RosteritemTypeImpl item;

    public RosteritemTypeImpl$Unmarshaller( RosteritemTypeImpl item, UnmarshallingContext context )
    {
        super( context, "----------------" );

        this.item = item;
    }

    /**
     * Lets a caller resume part way through; for example, startState 12 skips all attribute
     * handling and begins at the group children.
     */
    protected RosteritemTypeImpl$Unmarshaller( RosteritemTypeImpl item, UnmarshallingContext context, int startState )
    {
        this( item, context );
        // Assigned after the delegating constructor, so it overrides whatever state the base
        // constructor left.
        state = startState;
    }

    /**
     * 获取对象
     */
    public Object owner()
    {
        return item;
    }

    /**
     * 对象进入事件
     */
    public void enterElement( String ___uri, String ___local, String ___qname, Attributes __atts )
        throws SAXException
    {
        // Index returned by getAttribute, negative when the attribute is absent from the current
        // set.
        int __attIdx;
        // Each case either returns once the event is consumed or changes state and continues. A
        // start tag carrying only jid therefore runs 0 to 3 (eat jid) to 6 to 9 to 12 in one call,
        // and is then tested as a group.
        while( true )
        {
            switch( state )
            {
                case 12:
                    // Names are compared with ==, so a match needs the caller to pass interned
                    // strings, since literals are interned.
                    if( "group" == ___local && "jabber:iq:roster" == ___uri )
                    {
                        // Makes the group element's attributes current; the matching popAttributes
                        // runs when the group end tag arrives in state 14.
                        context.pushAttributes( __atts, true );
                        state = 13;
                        return;
                    }
                    // Any other element moves to 15 and is examined again there.
                    state = 15;
                    continue;

                // Groups may repeat: each closed group returns to 15, where the next group start
                // tag enters 13 again.
                case 15:
                    if( "group" == ___local && "jabber:iq:roster" == ___uri )
                    {
                        context.pushAttributes( __atts, true );
                        state = 13;
                        return;
                    }
                    // Non-group child elements after the attributes go to the unknown-element
                    // handler, and the state stays 15.
                    enterUnknownElement( ___uri, ___local, ___qname, __atts );
                    return;

                // Subscription is optional; with or without it the state advances to 12.
                case 9:
                    __attIdx = context.getAttribute( "", "subscription" );
                    if( __attIdx >= 0 )
                    {
                        setSubscription( context.eatAttribute( __attIdx ) );
                        state = 12;
                        continue;
                    }
                    state = 12;
                    continue;

                case 6:
                    __attIdx = context.getAttribute( "", "name" );
                    if( __attIdx >= 0 )
                    {
                        setName( context.eatAttribute( __attIdx ) );
                        state = 9;
                        continue;
                    }
                    state = 9;
                    continue;

                // jid is the only attribute with no fallback; if it is absent, break leaves the
                // switch and the event goes to the base class handler below.
                case 3:
                    __attIdx = context.getAttribute( "", "jid" );
                    if( __attIdx >= 0 )
                    {
                        setJid( context.eatAttribute( __attIdx ) );
                        state = 6;
                        continue;
                    }
                    break;

                // State 0 is the start. The pull order ask, jid, name, subscription is fixed by
                // the chain 0, 3, 6, 9, and eatAttribute returns the value and marks it consumed.
                case 0:
                    __attIdx = context.getAttribute( "", "ask" );
                    if( __attIdx >= 0 )
                    {
                        setAsk( context.eatAttribute( __attIdx ) );
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
            }
            // Reached when no case consumed the event: a state with no case here, such as 13 or
            // 14, or state 3 with no jid.
            super.enterElement( ___uri, ___local, ___qname, __atts );
            return;
        }
    }

    /**
     * Stores jid verbatim, with no whitespace processing; any exception is passed to handleError.
     */
    private void setJid( String value )
        throws SAXException
    {
        try
        {
            item.jid = value;
        }
        catch( Exception e )
        {
            handleError( e );
        }
    }

    /**
     * name is also stored verbatim, unlike ask and subscription.
     */
    private void setName( String value )
        throws SAXException
    {
        try
        {
            item.name = value;
        }
        catch( Exception e )
        {
            handleError( e );
        }
    }

    private void setSubscription( String value )
        throws SAXException
    {
        try
        {
            // The value is whitespace-collapsed: ends trimmed and inner runs of whitespace turned
            // into single spaces, so " to\n " is stored as "to".
            item.subscription =
                com.sun.xml.bind.WhiteSpaceProcessor.collapse(
                    value );
        }
        catch( Exception e )
        {
            handleError( e );
        }
    }

    private void setAsk( String value )
        throws SAXException
    {
        try
        {
            // Same collapse as subscription, so " subscribe " becomes "subscribe".
            item.ask =
                com.sun.xml.bind.WhiteSpaceProcessor.collapse(
                    value );
        }
        catch( Exception e )
        {
            handleError( e );
        }
    }

    /**
     * 对象离开事件
     */
    public void leaveElement( String ___uri, String ___local, String ___qname )
        throws SAXException
    {
        // Runs the same pull chain as enterElement, so an end tag that arrives before any child
        // still fills ask, jid, name and subscription first.
        int __attIdx;
        while( true )
        {
            switch( state )
            {
                // Once the attributes are done, an end tag moves to 15 and is passed to
                // leaveUnknownElement.
                case 12:
                    state = 15;
                    continue;

                // State 14 is reached only after a group's text was added, and only that group's
                // own end tag leaves it.
                case 14:
                    if( "group" != ___local || "jabber:iq:roster" != ___uri )
                        break;
                    // Balances the pushAttributes from the group start tag, restoring the
                    // enclosing element's attribute set.
                    context.popAttributes();
                    state = 15;
                    return;

                case 9:
                    __attIdx = context.getAttribute( "", "subscription" );
                    if( __attIdx >= 0 )
                    {
                        setSubscription( context.eatAttribute( __attIdx ) );
                        state = 12;
                        continue;
                    }
                    state = 12;
                    continue;

                case 6:
                    __attIdx = context.getAttribute( "", "name" );
                    if( __attIdx >= 0 )
                    {
                        setName( context.eatAttribute( __attIdx ) );
                        state = 9;
                        continue;
                    }
                    state = 9;
                    continue;

                case 3:
                    __attIdx = context.getAttribute( "", "jid" );
                    if( __attIdx >= 0 )
                    {
                        setJid( context.eatAttribute( __attIdx ) );
                        state = 6;
                        continue;
                    }
                    break;

                case 0:
                    __attIdx = context.getAttribute( "", "ask" );
                    if( __attIdx >= 0 )
                    {
                        setAsk( context.eatAttribute( __attIdx ) );
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;

                case 15:
                    leaveUnknownElement( ___uri, ___local, ___qname );
                    return;
            }
            super.leaveElement( ___uri, ___local, ___qname );
            return;
        }
    }

    /**
     * 对象进入属性事件
     */
    public void enterAttribute( String ___uri, String ___local, String ___qname )
        throws SAXException
    {
        // Attribute events drive a second path through the same chain. A matching attribute start
        // moves to its value state (ask 1, jid 4, name 7, subscription 10), handleText stores the
        // value, and leaveAttribute completes it.
        while( true )
        {
            switch( state )
            {
                case 12:
                    state = 15;
                    continue;

                // Any other attribute means subscription is absent; it moves through 12 to 15,
                // where enterUnknownAttribute receives it.
                case 9:
                    if( "subscription" == ___local && "" == ___uri )
                    {
                        state = 10;
                        return;
                    }
                    state = 12;
                    continue;

                case 6:
                    if( "name" == ___local && "" == ___uri )
                    {
                        state = 7;
                        return;
                    }
                    state = 9;
                    continue;

                case 3:
                    if( "jid" == ___local && "" == ___uri )
                    {
                        state = 4;
                        return;
                    }
                    // As in the other handlers, a non-jid attribute here is not skipped but goes
                    // to the base class.
                    break;

                // Example: a jid attribute event arriving first fails the ask test, so the state
                // becomes 3; jid then matches and state 4 waits for the value text.
                case 0:
                    if( "ask" == ___local && "" == ___uri )
                    {
                        state = 1;
                        return;
                    }
                    state = 3;
                    continue;

                case 15:
                    enterUnknownAttribute( ___uri, ___local, ___qname );
                    return;
            }
            super.enterAttribute( ___uri, ___local, ___qname );
            return;
        }
    }

    /**
     * 对象离开属性事件
     */
    public void leaveAttribute( String ___uri, String ___local, String ___qname )
        throws SAXException
    {
        // Value-end states 2, 5, 8 and 11 accept only their own attribute name, then advance to
        // the next attribute's state; the other cases repeat the pull chain.
        int __attIdx;
        while( true )
        {
            switch( state )
            {
                case 12:
                    state = 15;
                    continue;

                // Completes the subscription path: enterAttribute 9 to 10, handleText 10 to 11,
                // leaveAttribute 11 to 12.
                case 11:
                    if( "subscription" == ___local && "" == ___uri )
                    {
                        state = 12;
                        return;
                    }
                    break;

                case 9:
                    __attIdx = context.getAttribute( "", "subscription" );
                    if( __attIdx >= 0 )
                    {
                        setSubscription( context.eatAttribute( __attIdx ) );
                        state = 12;
                        continue;
                    }
                    state = 12;
                    continue;

                case 8:
                    if( "name" == ___local && "" == ___uri )
                    {
                        state = 9;
                        return;
                    }
                    break;

                case 6:
                    __attIdx = context.getAttribute( "", "name" );
                    if( __attIdx >= 0 )
                    {
                        setName( context.eatAttribute( __attIdx ) );
                        state = 9;
                        continue;
                    }
                    state = 9;
                    continue;

                case 5:
                    if( "jid" == ___local && "" == ___uri )
                    {
                        state = 6;
                        return;
                    }
                    break;

                case 3:
                    __attIdx = context.getAttribute( "", "jid" );
                    if( __attIdx >= 0 )
                    {
                        setJid( context.eatAttribute( __attIdx ) );
                        state = 6;
                        continue;
                    }
                    break;

                case 2:
                    if( "ask" == ___local && "" == ___uri )
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 0:
                    __attIdx = context.getAttribute( "", "ask" );
                    if( __attIdx >= 0 )
                    {
                        setAsk( context.eatAttribute( __attIdx ) );
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;

                case 15:
                    leaveUnknownAttribute( ___uri, ___local, ___qname );
                    return;
            }
            super.leaveAttribute( ___uri, ___local, ___qname );
            return;
        }
    }

    /**
     * 处理文字
     */
    public void handleText( String value )
        throws SAXException
    {
        // Text becomes the value of the attribute or group that is currently open, or is passed to
        // appendText in state 15. A RuntimeException from any step goes to handleTextFailure
        // together with the text.
        try
        {
            while( true )
            {
                switch( state )
                {
                    case 0:
                        int attIdx = context.getAttribute( "", "ask" );
                        if( attIdx >= 0 )
                        {
                            setAsk( context.eatAttribute( attIdx ) );
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;

                    case 3:
                        int attIdx1 = context.getAttribute( "", "jid" );
                        if( attIdx1 >= 0 )
                        {
                            setJid( context.eatAttribute( attIdx1 ) );
                            state = 6;
                            continue;
                        }
                        // With no jid, break leaves the switch and the return after it ends the
                        // call, so the text is not stored.
                        break;

                    case 6:
                        int attIdx2 = context.getAttribute( "", "name" );
                        if( attIdx2 >= 0 )
                        {
                            setName( context.eatAttribute( attIdx2 ) );
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;

                    case 9:
                        int attIdx3 = context.getAttribute( "", "subscription" );
                        if( attIdx3 >= 0 )
                        {
                            setSubscription( context.eatAttribute( attIdx3 ) );
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;

                    case 12:
                        state = 15;
                        continue;

                    // Value states are entered only from enterAttribute, so this text is the
                    // attribute's value; each takes one text call, then waits for leaveAttribute.
                    case 10:
                        setSubscription( value );
                        state = 11;
                        return;

                    case 7:
                        setName( value );
                        state = 8;
                        return;

                    case 4:
                        setJid( value );
                        state = 5;
                        return;

                    case 1:
                        setAsk( value );
                        state = 2;
                        return;

                    // Text outside any group after the attributes, such as whitespace between
                    // group elements, is handed to appendText.
                    case 15:
                        appendText( value );
                        return;

                    // Each group element's text becomes one entry. The state then moves to 14,
                    // where further text is ignored until the group end tag.
                    case 13:
                        addGroup( value );
                        state = 14;
                        return;
                }
                // States with no case, such as 2, 5, 8, 11 and 14, ignore the text.
                return;
            }
        }
        catch( RuntimeException e )
        {
            handleTextFailure( value, e );
        }
    }

    /**
     * Adds the text to the collection returned by getGroups; any exception is passed to
     * handleError, as in the setters.
     */
    private void addGroup( String value )
        throws SAXException
    {
        try
        {
            item.getGroups().add( value );
        }
        catch( Exception e )
        {
            handleError( e );
        }
    }
}
