/*
 * Unmarshals a streams "stream" element into a StreamsstreamTypeImpl by running one integer state
 * machine across the SAX-style callbacks enterElement, leaveElement, enterAttribute,
 * leaveAttribute and handleText. The machine first consumes the optional attributes in a fixed
 * order: from, id, to, version, then xml:lang. It then accepts any number of jabber:client
 * message, presence and iq children, which go into impl's content list, or a streams error child
 * stored in impl.error. Each child is unmarshalled by a spawned handler that returns control here
 * in a chosen state. Every callback shares the inherited state and context fields, so one event
 * moves the machine on for the next.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the unmarshaller for element StreamsstreamTypeImpl.
 */
public class StreamsstreamTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
	/**
	 * Target object that every setter and child spawn writes into; owner() returns it.
	 */
	private final StreamsstreamTypeImpl impl;
	
	/**
	 * Builds a handler that starts in state 0, so parsing begins with the "from" attribute check.
	 */
	public StreamsstreamTypeImpl$Unmarshaller( final StreamsstreamTypeImpl _impl, final UnmarshallingContext context  )
	{
		super( context, "--------------------" );
		impl = _impl;
	}
	
	/**
	 * Lets a caller resume the machine partway, for example at 16 to accept further children
	 * without re-reading attributes.
	 */
	protected StreamsstreamTypeImpl$Unmarshaller( final StreamsstreamTypeImpl _impl, final UnmarshallingContext context, final int startState )
	{
		this(_impl,context);
		this.state = startState;
	}
	
	public Object owner()
	{
		return impl;
	}
	
	
	/**
	 * Handles a start tag. States 0 to 12 take each attribute from the context in turn, so
	 * attributes are applied before any child element is considered, whatever state the handler
	 * was left in.
	 */
	public void enterElement( final String ___uri, final String ___local, final String ___qname, final Attributes __atts )
		throws SAXException
	{
		int attIdx;
		// Each case either returns after handling the event or sets a new state and loops, so one
		// call can pass through several attribute states before reaching the child-element states.
		outer:
		while( true ) {
			switch( state ) {
			// getAttribute returns a negative index when the attribute is absent. The state
			// advances either way, so every attribute is optional. Example: with only from="a" and
			// version="1.0", the machine goes 0 to 3 after setting from, skips id and to through 6
			// and 9, parses version at 9, and reaches 12.
			case 0:
				attIdx = context.getAttribute("","from");
				if((attIdx>=0)) {
					setFrom(context.eatAttribute(attIdx));
					state = 3;
					continue outer;
				}
				state = 3;
				continue outer;
			case 3:
				attIdx = context.getAttribute("","id");
				if((attIdx>=0)) {
					setId(context.eatAttribute(attIdx));
					state = 6;
					continue outer;
				}
				state = 6;
				continue outer;
			case 6:
				attIdx = context.getAttribute("","to");
				if((attIdx>=0)) {
					setTo(context.eatAttribute(attIdx));
					state = 9;
					continue outer;
				}
				state = 9;
				continue outer;
			case 9:
				attIdx = context.getAttribute("","version");
				if((attIdx>=0)) {
					setVersion(context.eatAttribute(attIdx));
					state = 12;
					continue outer;
				}
				state = 12;
				continue outer;
			case 12:
				// xml:lang is looked up by the XML namespace URI, not by a prefix.
				attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace","lang");
				if((attIdx>=0)) {
					setLang(context.eatAttribute(attIdx));
					state = 15;
					continue outer;
				}
				state = 15;
				continue outer;
			// State 15 is the first child position. A matching stanza is spawned, and anything
			// else falls through to 16, which also allows the error child or the end of the
			// element.
			case 15:
				// Names are compared with ==, so a match needs the very same String instances as
				// these literals. The callers must pass interned strings for these branches to
				// fire.
				if((("message"==___local)&&("jabber:client"==___uri))) {
					// The spawned child handler takes over the events and returns to state 16 when
					// its element ends. This return state is what lets message, presence and iq
					// repeat in any order.
					impl.getContent().add((ClientmessageImpl) spawnChildFromEnterElement(ClientmessageImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				if((("presence"==___local)&&("jabber:client"==___uri))) {
					impl.getContent().add((ClientpresenceImpl) spawnChildFromEnterElement(ClientpresenceImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				if((("iq"==___local)&&("jabber:client"==___uri))) {
					impl.getContent().add((ClientiqImpl) spawnChildFromEnterElement(ClientiqImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				state = 16;
				continue outer;
			// State 16 loops back to itself after each stanza child. The streams error child uses
			// return state 19, so after an error only the end of the stream element is accepted
			// here.
			case 16:
				if((("message"==___local)&&("jabber:client"==___uri))) {
					impl.getContent().add((ClientmessageImpl) spawnChildFromEnterElement(ClientmessageImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				if((("presence"==___local)&&("jabber:client"==___uri))) {
					impl.getContent().add((ClientpresenceImpl) spawnChildFromEnterElement(ClientpresenceImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				if((("iq"==___local)&&("jabber:client"==___uri))) {
					impl.getContent().add((ClientiqImpl) spawnChildFromEnterElement(ClientiqImpl.class, 16, ___uri,___local,___qname,__atts));
					return;
				}
				if((("error"==___local)&&("http://etherx.jabber.org/streams"==___uri))) {
					impl.error = (StreamserrorImpl) spawnChildFromEnterElement(StreamserrorImpl.class, 19, ___uri,___local,___qname,__atts);
					return;
				}
				if((("error"==___local)&&("http://etherx.jabber.org/streams"==___uri))) {
					context.pushAttributes(__atts,false);
					state = 17;
					return;
				}
				// An unmatched element moves on to 19, where it is handed back to the parent
				// handler.
				state = 19;
				continue outer;
			// Each defined condition element in the xmpp-streams namespace is spawned as a
			// StreamserrorTypeImpl, with return state 18, where leaveElement waits for the
			// enclosing error end tag.
			case 17:
				if((("bad-format"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("bad-namespace-prefix"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("conflict"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("connection-timeout"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("host-gone"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("host-unknown"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("improper-addressing"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("internal-server-error"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("invalid-from"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("invalid-id"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("invalid-namespace"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("invalid-xml"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("not-authorized"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("policy-violation"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("remote-connection-failed"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("resource-constraint"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("restricted-xml"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("see-other-host"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("system-shutdown"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("undefined-condition"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("unsupported-encoding"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("unsupported-stanza-type"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("unsupported-version"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				if((("xml-not-well-formed"==___local)&&("urn:ietf:params:xml:ns:xmpp-streams"==___uri))) {
					impl.error = (StreamserrorTypeImpl) spawnChildFromEnterElement(StreamserrorTypeImpl.class, 18, ___uri,___local,___qname,__atts);
					return;
				}
				break;
			// In state 19 this element has nothing more to accept, so the start tag is passed to
			// the parent handler for it to process.
			case 19:
				revertToParentFromEnterElement(___uri,___local,___qname,__atts);
				return;
			}
			break;
		}
		// Reached only through a break, when the current state has no branch for this start tag;
		// the base class then decides how to treat the unexpected element.
		super.enterElement(___uri,___local,___qname,__atts);
	}
	
	/**
	 * Stores the value as given, with no whitespace collapsing, unlike id and lang. A failure is
	 * passed to handleFailure rather than thrown directly.
	 */
	private void setFrom( final String value )
		throws SAXException
	{
		try {
			impl.from = value;
		} catch( Exception e ) {
			handleFailure(e);
		}
	}
	
	
	/**
	 * Whitespace is collapsed before parsing, so " 1.0 " becomes the BigDecimal 1.0. Any exception
	 * from parsing, such as one caused by non-numeric text, goes to handleFailure, and
	 * impl.version is left unchanged.
	 */
	private void setVersion( final String value )
		throws SAXException
	{
		try {
			impl.version = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(value));
		} catch( Exception e ) {
			handleFailure(e);
		}
	}
	
	
	/**
	 * Keeps the raw value, surrounding whitespace included.
	 */
	private void setTo( final String value )
		throws SAXException
	{
		try {
			impl.to = value;
		} catch( Exception e ) {
			handleFailure(e);
		}
	}
	
	
	/**
	 * Collapsing trims the ends and folds inner runs of whitespace into single spaces, so " a  b "
	 * is stored as "a b".
	 */
	private void setId( final String value )
		throws SAXException
	{
		try {
			impl.id = WhiteSpaceProcessor.collapse(value);
		} catch( Exception e ) {
			handleFailure(e);
		}
	}
	
	
	/**
	 * Applies the same whitespace collapsing as the id attribute before storing the language tag.
	 */
	private void setLang( final String value )
		throws SAXException
	{
		try {
			impl.lang = WhiteSpaceProcessor.collapse(value);
		} catch( Exception e ) {
			handleFailure(e);
		}
	}
	
	
	/**
	 * Handles an end tag. It first drains any attributes still waiting in the context, as
	 * enterElement does, so an element with no children still gets its attributes set before it
	 * closes.
	 */
	public void leaveElement( final String ___uri, final String ___local, final String ___qname )
		throws SAXException
	{
		int attIdx;
		outer:
		while( true ) {
			switch( state ) {
			case 0:
				attIdx = context.getAttribute("","from");
				if((attIdx>=0)) {
					setFrom(context.eatAttribute(attIdx));
					state = 3;
					continue outer;
				}
				state = 3;
				continue outer;
			case 3:
				attIdx = context.getAttribute("","id");
				if((attIdx>=0)) {
					setId(context.eatAttribute(attIdx));
					state = 6;
					continue outer;
				}
				state = 6;
				continue outer;
			case 6:
				attIdx = context.getAttribute("","to");
				if((attIdx>=0)) {
					setTo(context.eatAttribute(attIdx));
					state = 9;
					continue outer;
				}
				state = 9;
				continue outer;
			case 9:
				attIdx = context.getAttribute("","version");
				if((attIdx>=0)) {
					setVersion(context.eatAttribute(attIdx));
					state = 12;
					continue outer;
				}
				state = 12;
				continue outer;
			case 12:
				attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace","lang");
				if((attIdx>=0)) {
					setLang(context.eatAttribute(attIdx));
					state = 15;
					continue outer;
				}
				state = 15;
				continue outer;
			// An end tag in 15 or 16 means no more children, so the machine moves straight on to
			// 19.
			case 15:
				state = 16;
				continue outer;
			case 16:
				state = 19;
				continue outer;
			// State 18 follows a condition child inside the error wrapper. The wrapper's own end
			// tag pops the attribute frame pushed when it was entered, and the stream then waits
			// for its own end in 19.
			case 18:
				if((("error"==___local)&&("http://etherx.jabber.org/streams"==___uri))) {
					context.popAttributes();
					state = 19;
					return;
				}
				break;
			// The stream element's end tag finishes this handler by way of leaveStreamElement.
			case 19:
				leaveStreamElement(___uri,___local,___qname);
				return;
			}
			break;
		}
		super.leaveElement(___uri,___local,___qname);
	}
	
	/**
	 * Handles attributes delivered as separate events. A name that matches the current attribute
	 * state moves the machine into its value state (1, 4, 7, 10 or 13), where handleText will
	 * receive the value.
	 */
	public void enterAttribute( final String ___uri, final String ___local, final String ___qname )
		throws SAXException
	{
		outer:
		while( true ) {
			switch( state ) {
			case 0:
				// A name that does not match skips this attribute state, so "to" arriving in state
				// 0 passes through 3 and 6 and is picked up there.
				if((("from"==___local)&&(""==___uri))) {
					state = 1;
					return;
				}
				state = 3;
				continue outer;
			case 3:
				if((("id"==___local)&&(""==___uri))) {
					state = 4;
					return;
				}
				state = 6;
				continue outer;
			case 6:
				if((("to"==___local)&&(""==___uri))) {
					state = 7;
					return;
				}
				state = 9;
				continue outer;
			case 9:
				if((("version"==___local)&&(""==___uri))) {
					state = 10;
					return;
				}
				state = 12;
				continue outer;
			case 12:
				if((("lang"==___local)&&("http://www.w3.org/XML/1998/namespace"==___uri))) {
					state = 13;
					return;
				}
				state = 15;
				continue outer;
			// Attribute events after all known attributes move through to 19 and are handed to
			// enterAttributeValue.
			case 15:
				state = 16;
				continue outer;
			case 16:
				state = 19;
				continue outer;
			case 19:
				enterAttributeValue(___uri,___local,___qname);
				return;
			}
			break;
		}
		super.enterAttribute(___uri,___local,___qname);
	}
	
	/**
	 * Closes an attribute event. States 2, 5, 8, 11 and 14 are reached only after handleText has
	 * stored a value, and the matching end moves the machine to the next attribute's check state.
	 */
	public void leaveAttribute( final String ___uri, final String ___local, final String ___qname )
		throws SAXException
	{
		int attIdx;
		outer:
		while( true ) {
			switch( state ) {
			case 0:
				attIdx = context.getAttribute("","from");
				if((attIdx>=0)) {
					setFrom(context.eatAttribute(attIdx));
					state = 3;
					continue outer;
				}
				state = 3;
				continue outer;
			// After the from value has been stored, only the end of the from attribute is
			// accepted. Any other name falls to the base class.
			case 2:
				if((("from"==___local)&&(""==___uri))) {
					state = 3;
					return;
				}
				break;
			case 3:
				attIdx = context.getAttribute("","id");
				if((attIdx>=0)) {
					setId(context.eatAttribute(attIdx));
					state = 6;
					continue outer;
				}
				state = 6;
				continue outer;
			case 5:
				if((("id"==___local)&&(""==___uri))) {
					state = 6;
					return;
				}
				break;
			case 6:
				attIdx = context.getAttribute("","to");
				if((attIdx>=0)) {
					setTo(context.eatAttribute(attIdx));
					state = 9;
					continue outer;
				}
				state = 9;
				continue outer;
			case 8:
				if((("to"==___local)&&(""==___uri))) {
					state = 9;
					return;
				}
				break;
			case 9:
				attIdx = context.getAttribute("","version");
				if((attIdx>=0)) {
					setVersion(context.eatAttribute(attIdx));
					state = 12;
					continue outer;
				}
				state = 12;
				continue outer;
			case 11:
				if((("version"==___local)&&(""==___uri))) {
					state = 12;
					return;
				}
				break;
			case 12:
				attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace","lang");
				if((attIdx>=0)) {
					setLang(context.eatAttribute(attIdx));
					state = 15;
					continue outer;
				}
				state = 15;
				continue outer;
			case 14:
				if((("lang"==___local)&&("http://www.w3.org/XML/1998/namespace"==___uri))) {
					state = 15;
					return;
				}
				break;
			// As in the other handlers, 15 and 16 move straight on to 19 so that attribute events
			// there reach leaveAttributeValue.
			case 15:
				state = 16;
				continue outer;
			case 16:
				state = 19;
				continue outer;
			case 19:
				leaveAttributeValue(___uri,___local,___qname);
				return;
			}
			break;
		}
		super.leaveAttribute(___uri,___local,___qname);
	}
	
	/**
	 * Handles character data. In the value states the text is the attribute value, and it is
	 * routed to the matching setter. Text still pending in the context is drained first, by the
	 * same attribute states used elsewhere.
	 */
	public void handleText( final String value )
		throws SAXException
	{
		int attIdx;
		try {
			outer:
			while( true ) {
				switch( state ) {
				case 0:
					attIdx = context.getAttribute("","from");
					if((attIdx>=0)) {
						setFrom(context.eatAttribute(attIdx));
						state = 3;
						continue outer;
					}
					state = 3;
					continue outer;
				// Storing the value moves the machine to 2, which leaveAttribute requires before
				// it will move on to the id check.
				case 1:
					setFrom(value);
					state = 2;
					return;
				case 3:
					attIdx = context.getAttribute("","id");
					if((attIdx>=0)) {
						setId(context.eatAttribute(attIdx));
						state = 6;
						continue outer;
					}
					state = 6;
					continue outer;
				case 4:
					setId(value);
					state = 5;
					return;
				case 6:
					attIdx = context.getAttribute("","to");
					if((attIdx>=0)) {
						setTo(context.eatAttribute(attIdx));
						state = 9;
						continue outer;
					}
					state = 9;
					continue outer;
				case 7:
					setTo(value);
					state = 8;
					return;
				case 9:
					attIdx = context.getAttribute("","version");
					if((attIdx>=0)) {
						setVersion(context.eatAttribute(attIdx));
						state = 12;
						continue outer;
					}
					state = 12;
					continue outer;
				case 10:
					setVersion(value);
					state = 11;
					return;
				case 12:
					attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace","lang");
					if((attIdx>=0)) {
						setLang(context.eatAttribute(attIdx));
						state = 15;
						continue outer;
					}
					state = 15;
					continue outer;
				case 13:
					setLang(value);
					state = 14;
					return;
				case 15:
					state = 16;
					continue outer;
				case 16:
					state = 19;
					continue outer;
				// Once past all attributes and child positions, text is passed to appendText.
				case 19:
					appendText(value);
					return;
				}
				break;
			}
		} catch( RuntimeException e ) {
			handleTextFailure(value,e);
		}
	}
	
}
