/*
 * Builds a PapImpl from SAX events by running a numbered state machine kept in the inherited state
 * field. State 0 waits for the pap start tag and pushes its attributes. State 1 reads the optional
 * product-name, either from the pushed attribute set or from an attribute, text and attribute-end
 * sequence through states 2 and 3. State 4 passes the child message element to a nested
 * unmarshaller and stores the result in papImpl.message. State 5 waits for the pap end tag, state
 * 6 sends later events to the unexpected-event handlers, and unmatched events go to the base
 * class.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PapImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

	public PapImpl$Unmarshaller( final PapImpl papImpl,
								 final UnmarshallingContext context ) {

		super(context,
				"-------"
				);
		this.papImpl = papImpl;
	}

	/**
	 * Lets a caller start partway through the machine. For example, startState 4 skips the pap tag
	 * and product-name handling, so the first start tag must be one of the child message elements.
	 */
	protected PapImpl$Unmarshaller( final PapImpl papImpl, final UnmarshallingContext context, final int startState )
	{

		this(papImpl, context);
		// Assigned after the chained constructor so the requested start state replaces the one
		// that constructor leaves.
		state = startState;
	}

	public Object owner() {

		return papImpl;
	}

	public void enterElement(
		String ___uri, String ___local, String ___qname, Attributes __atts)
		throws SAXException
	{
		int attIdx;
		outer:
		while (true) {
			switch( this.state ) {
				case (0) :
					// Names are compared by reference, so a match needs the context to supply the
					// same string instances as these literals.
					if ((("pap" == ___local)&&("" == ___uri))) {
						// The attributes stay pushed from here until the pap end tag in state 5
						// pops them, so state 1 can look up product-name by index in any handler.
						context.pushAttributes(__atts,false );
						state = 1;
						return;
					}
					break;
				case (1) :
					// consume the optional product-name attribute before the child message
					attIdx = context.getAttribute("", "product-name");
					if (attIdx >= 0) {
						this.storeProductName(context.eatAttribute(attIdx) );
						state = 4;
						// The loop re-dispatches the same start tag in state 4. For <pap
						// product-name="x"><push-message>, the push-message event first stores
						// "x", then matches the push-message branch in the same call.
						continue outer;
					}
					// Without the attribute the machine still moves to 4, and productName keeps
					// whatever value it had.
					state = 4;
					continue outer;
				case (4) :
					if ((("push-message" == ___local)&&("" == ___uri))) {
						// The child class is loaded on first use and cached in a static field of
						// PapImpl, so later documents skip the lookup. The 5 goes with the child
						// handler, and no code in this class sets state 5 in any other way.
						final net.rim.protocol.pap.pap10.impl.PushMessageImpl value = ((net.rim.protocol.pap.pap10.impl.PushMessageImpl) this.createUnmarshaller((PapImpl.pushMessageImplClass == null ? (PapImpl.pushMessageImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.PushMessageImpl")):PapImpl.pushMessageImplClass), 5, ___uri, ___local, ___qname, __atts));
						// Each branch writes the same field, so message holds whichever of the
						// eleven element kinds appeared.
						papImpl .message = value;
						return;
					}
					if ((("push-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.PushResponseImpl value = ((net.rim.protocol.pap.pap10.impl.PushResponseImpl) this.createUnmarshaller((PapImpl.pushResponseImplClass == null ? (PapImpl.pushResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.PushResponseImpl")):PapImpl.pushResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("cancel-message" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.CancelMessageImpl value = ((net.rim.protocol.pap.pap10.impl.CancelMessageImpl) this.createUnmarshaller((PapImpl.cancelMessageImplClass == null ? (PapImpl.cancelMessageImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.CancelMessageImpl")):PapImpl.cancelMessageImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("cancel-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.CancelResponseImpl value = ((net.rim.protocol.pap.pap10.impl.CancelResponseImpl) this.createUnmarshaller((PapImpl.cancelResponseImplClass == null ? (PapImpl.cancelResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.CancelResponseImpl")):PapImpl.cancelResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("resultnotification-message" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl value = ((net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl) this.createUnmarshaller((PapImpl.resultnotificationMessageImplClass == null ? (PapImpl.resultnotificationMessageImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl")):PapImpl.resultnotificationMessageImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("resultnotification-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl value = ((net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl) this.createUnmarshaller((PapImpl.resultnotificationResponseImplClass == null ? (PapImpl.resultnotificationResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl")):PapImpl.resultnotificationResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("statusquery-message" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.StatusqueryMessageImpl value = ((net.rim.protocol.pap.pap10.impl.StatusqueryMessageImpl) this.createUnmarshaller((PapImpl.statusqueryMessageImplClass == null ? (PapImpl.statusqueryMessageImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.StatusqueryMessageImpl")):PapImpl.statusqueryMessageImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("statusquery-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.StatusqueryResponseImpl value = ((net.rim.protocol.pap.pap10.impl.StatusqueryResponseImpl) this.createUnmarshaller((PapImpl.statusqueryResponseImplClass == null ? (PapImpl.statusqueryResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.StatusqueryResponseImpl")):PapImpl.statusqueryResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("ccq-message" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.CcqMessageImpl value = ((net.rim.protocol.pap.pap10.impl.CcqMessageImpl) this.createUnmarshaller((PapImpl.ccqMessageImplClass == null ? (PapImpl.ccqMessageImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.CcqMessageImpl")):PapImpl.ccqMessageImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("ccq-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.CcqResponseImpl value = ((net.rim.protocol.pap.pap10.impl.CcqResponseImpl) this.createUnmarshaller((PapImpl.ccqResponseImplClass == null ? (PapImpl.ccqResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.CcqResponseImpl")):PapImpl.ccqResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					if ((("badmessage-response" == ___local)&&("" == ___uri))) {
						final net.rim.protocol.pap.pap10.impl.BadmessageResponseImpl value = ((net.rim.protocol.pap.pap10.impl.BadmessageResponseImpl) this.createUnmarshaller((PapImpl.badmessageResponseImplClass == null ? (PapImpl.badmessageResponseImplClass = PapImpl.loadClass("net.rim.protocol.pap.pap10.impl.BadmessageResponseImpl")):PapImpl.badmessageResponseImplClass), 5, ___uri, ___local, ___qname, __atts));
						papImpl .message = value;
						return;
					}
					// An unrecognised child name leaves the switch and is handled by the base
					// class.
					break;
				case (6) :
					// Once pap has closed, every further start tag is reported as unexpected.
					this.enterUnexpectedElement(___uri, ___local, ___qname, __atts);
					return;
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
			return;
		}
	}

	/* assigns product name to the relative field. */
	private void storeProductName( final String value )
		throws SAXException
	{

		try {
			// The raw attribute text passes through WhiteSpaceProcessor.replace before it is
			// stored. Any exception from that step goes to handleParseError instead of leaving
			// this method directly.
			this.papImpl.productName = WhiteSpaceProcessor.replace(value);
		} catch (final Exception e) {
			handleParseError(e);
		}
	}

	public void leaveElement(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		int attIdx;
		outer:
		while (true) {
			switch( this.state ) {
				// Reached when pap closes with no child, as in <pap product-name="x"/>. The name
				// is stored and the loop moves to state 4, which this method does not match, so
				// the base class receives the end tag.
				case (1) :
					attIdx = context.getAttribute("", "product-name");
					if (attIdx >= 0) {
						this.storeProductName(context.eatAttribute(attIdx) );
						state = 4;
						continue outer;
					}
					state = 4;
					continue outer;
				case (5) :
					// State 5 is reached only after the child handler finishes. Popping here
					// balances the push made when pap opened.
					if ((("pap" == ___local)&&("" == ___uri))) {
						context.popAttributes();
						state = 6;
						return;
					}
					break;
				case (6) :
					// After the pap end tag, further end tags go to the nested-element handler.
					this.leaveNestedElement(___uri, ___local, ___qname);
					return;
			}
			super.leaveElement(___uri, ___local, ___qname);
			return;
		}
	}

	public void enterAttribute(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		outer:
		while (true) {
			switch( this.state ) {
				case (1) :
					// product-name arriving as an attribute event moves to state 2, where
					// handleText receives and stores its value.
					if ((("product-name" == ___local)&&("" == ___uri))) {
						this.state = 2;
						return;
					}
					// Any other attribute means product-name is absent. After moving to 4, the
					// loop finds no case, so the base class handles the attribute.
					this.state = 4;
					continue outer;
				case (6) :
					this.enterUnexpectedAttribute(___uri, ___local, ___qname);
					return;
			}
			super.enterAttribute(___uri, ___local, ___qname);
			return;
		}
	}

	public void leaveAttribute(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		int attIdx;
		outer:
		while (true) {
			switch( this.state ) {
				case (1) :
					// As in the other handlers, state 1 first tries to take product-name from the
					// pushed attributes before moving to 4.
					attIdx = context.getAttribute("", "product-name");
					if (attIdx >= 0) {
						this.storeProductName(context.eatAttribute(attIdx) );
						state = 4;
						continue outer;
					}
					state = 4;
					continue outer;
				case (3) :
					// Closes the attribute sequence started in enterAttribute, so the next start
					// tag is matched as a child message.
					if ((("product-name" == ___local)&&("" == ___uri))) {
						this.state = 4;
						return;
					}
					break;
				case (6) :
					// Attribute ends after pap has closed are passed to the unexpected-attribute
					// handler.
					this.leaveUnexpectedAttribute(___uri, ___local, ___qname);
					return;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
			return;
		}
	}

	public void handleText(final String value)
		throws SAXException
	{

		int attIdx;
		outer:
		while (true) {
			try {
				switch( this.state ) {
					case (1) :
						// Text directly after the pap start tag first settles product-name and
						// then retries in state 4.
						attIdx = context.getAttribute("", "product-name");
						if (attIdx >= 0) {
							this.storeProductName(context.eatAttribute(attIdx) );
							state = 4;
							continue outer;
						}
						state = 4;
						continue outer;
					case (2) :
						// State 2 is the text of the product-name attribute, so the value is
						// stored here and state 3 waits for the attribute end.
						this.storeProductName(value);
						this.state = 3;
						return;
					case (6) :
						this.handleTextAfterAttributes(value);
						return;
				}
			} catch (final RuntimeException e) {
				// Catches runtime failures from any branch, for example from the context lookups,
				// and passes them with the offending text to the error handler.
				this.handleTextError(value, e);
			}
			// Text in states 0, 3, 4 and 5, or after an error, leaves the loop with no call to the
			// base class.
			break;
		}
	}
	/**
	 * The object being unmarshalled.
	 */
	private final PapImpl papImpl;

}
