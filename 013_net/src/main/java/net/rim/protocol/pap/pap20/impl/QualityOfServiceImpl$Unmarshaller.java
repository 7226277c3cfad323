/*
 * Unmarshals a `quality-of-service` element with an empty namespace into a `QualityOfServiceImpl`
 * by running a state machine over element, attribute and text events. Opening the element pushes
 * its attributes onto the context. The handler then checks six attributes in a fixed order
 * (network-required, bearer-required, bearer, priority, network, delivery-method) and skips any
 * that are absent. Bearer and network are whitespace-replaced, while the other four are matched by
 * `enterAttribute`, validated in `handleText` and collapsed. The closing tag pops the attributes
 * and parks the machine in its final state, where later events go to the child handlers.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One instance fills one target object, and all handlers share the inherited `state`. Each public
 * handler loops over its switch, so a state with nothing to do can move on to the next state
 * within the same call.
 */
public class QualityOfServiceImpl$Unmarshaller
	extends AbstractUnmarshallingEventHandlerImpl
{
	
	/**
	 * Binds the handler to the object it fills; every field write below goes to `impl`.
	 */
	public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context) {
		super(context, "---------------------");
		_this = impl;
	}
	
	/**
	 * The state is assigned after delegating, so the given start state overrides whatever the main
	 * constructor leaves in place.
	 */
	protected QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context, int startState) {
		this(impl, context);
		state = startState;
	}
	
	/**
	 * Returns the object being filled, not this handler.
	 */
	public Object owner() {
		return _this;
	}
	
	/**
	 * Target of every assignment in the normalize and collapse methods.
	 */
	private final QualityOfServiceImpl _this;
	/**
	 * State 0 waits for the start tag and state 19 for the end tag; state 20 follows it. States 1,
	 * 4, 7, 10, 13 and 16 check for one attribute each. The next state after each check takes that
	 * attribute's value, and the one after that waits for the attribute to close.
	 */
	private static final int state0 = 0;
	private static final int state1 = 1;
	private static final int state2 = 2;
	private static final int state3 = 3;
	private static final int state4 = 4;
	private static final int state5 = 5;
	private static final int state6 = 6;
	private static final int state7 = 7;
	private static final int state8 = 8;
	private static final int state9 = 9;
	private static final int state10 = 10;
	private static final int state11 = 11;
	private static final int state12 = 12;
	private static final int state13 = 13;
	private static final int state14 = 14;
	private static final int state15 = 15;
	private static final int state16 = 16;
	private static final int state17 = 17;
	private static final int state18 = 18;
	private static final int state19 = 19;
	private static final int state20 = 20;
	
	public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
		throws SAXException
	{
		// Receives the index returned by `getAttribute`; a negative value means the attribute is
		// not in the pushed set.
		int attIdx;
		// `continue outer` reruns the switch with the new state, so one event can skip several
		// absent attributes. For example, with only priority present, the state goes 1→4→7→10 in a
		// single call.
		outer : 
			while (true)
				{
					switch (state)
						{
							case state0 :
								// The identity comparison requires the exact local name and an
								// empty URI; any other element in state 0 falls through to
								// `super.enterElement`.
								if (("quality-of-service" == ___local) && ("" == ___uri))
									{
										// These pushed attributes are what every later
										// `getAttribute` call searches; `leaveElement` pops them
										// in state 19.
										context.pushAttributes(__atts, false);
										state = state1;
										return ;
									}
								break;
							case state1 :
								// If the attribute is present, it is consumed and the same
								// start-tag event is handed to the context's current handler, and
								// this call returns without changing state.
								if ((attIdx = context.getAttribute("", "network-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
										return ;
									}
								// Absent: go straight to the next attribute check without
								// returning.
								state = state4;
								continue outer;
							case state4 :
								if ((attIdx = context.getAttribute("", "bearer-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
										return ;
									}
								state = state7;
								continue outer;
							case state7 :
								// Bearer is read directly with `eatAttribute` rather than through
								// attribute events, and is stored via `normalizeBearer`.
								if ((attIdx = context.getAttribute("", "bearer")) >= 0)
									{
										String value = (context.eatAttribute(attIdx));
										
										normalizeBearer(value);
										state = state10;
									}
								state = state10;
								continue outer;
							case state10 :
								if ((attIdx = context.getAttribute("", "priority")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
										return ;
									}
								state = state13;
								continue outer;
							case state13 :
								// Network is taken the same way as bearer: read straight from the
								// attribute list and stored via `normalizeNetwork`.
								if ((attIdx = context.getAttribute("", "network")) >= 0)
									{
										String value_0 = (context.eatAttribute(attIdx));
										
										normalizeNetwork(value_0);
										state = state16;
									}
								state = state16;
								continue outer;
							// Delivery-method is the last check; when it is absent, state 19 has
							// no case in this method, so the start tag goes to
							// `super.enterElement`.
							case state16 :
								if ((attIdx = context.getAttribute("", "delivery-method")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
										return ;
									}
								state = state19;
								continue outer;
							case state20 :
								// After the end tag, child start tags are delegated instead of
								// being matched here.
								enterChildElement(___uri, ___local, ___qname, __atts);
								return ;
						}
					// Reached through `break` when no case accepts the event, such as a wrong
					// element name in state 0 or any element in state 19.
					super.enterElement(___uri, ___local, ___qname, __atts);
					break;
				}
	}
	
	/**
	 * `replace` changes each tab, carriage return and line feed to a space but keeps runs and
	 * edges: "a\tb " becomes "a b ". Any exception goes to `handleCollapseFailure`.
	 */
	private void normalizeNetwork(String value)
		throws SAXException
	{
		try {
			_this.network = (WhiteSpaceProcessor.replace((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * Same replace rule as `normalizeNetwork`, writing the target's bearer field.
	 */
	private void normalizeBearer(String value)
		throws SAXException
	{
		try {
			_this.bearer = (WhiteSpaceProcessor.replace((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * An end tag also walks the remaining attribute checks, so any of the six still in the pushed
	 * set are dealt with before the end tag is matched in state 19.
	 */
	public void leaveElement(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		int attIdx;
		outer : 
			while (true)
				{
					switch (state)
						{
							case state1 :
								if ((attIdx = context.getAttribute("", "network-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
										return ;
									}
								state = state4;
								continue outer;
							case state4 :
								if ((attIdx = context.getAttribute("", "bearer-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
										return ;
									}
								state = state7;
								continue outer;
							case state7 :
								if ((attIdx = context.getAttribute("", "bearer")) >= 0)
									{
										String value = (context.eatAttribute(attIdx));
										
										normalizeBearer(value);
										state = state10;
									}
								state = state10;
								continue outer;
							case state10 :
								if ((attIdx = context.getAttribute("", "priority")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
										return ;
									}
								state = state13;
								continue outer;
							case state13 :
								if ((attIdx = context.getAttribute("", "network")) >= 0)
									{
										String value_0 = (context.eatAttribute(attIdx));
										
										normalizeNetwork(value_0);
										state = state16;
									}
								state = state16;
								continue outer;
							case state16 :
								if ((attIdx = context.getAttribute("", "delivery-method")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
										return ;
									}
								state = state19;
								continue outer;
							case state19 :
								// Only the matching end tag completes the element; any other name
								// falls through to `super.leaveElement`.
								if (("quality-of-service" == ___local) && ("" == ___uri))
									{
										// Pops the attribute set that state 0 pushed, which keeps
										// the context's stack balanced.
										context.popAttributes();
										state = state20;
										return ;
									}
								break;
							case state20 :
								// After the end tag, further end tags go to the child handler.
								leaveChildElement(___uri, ___local, ___qname);
								return ;
						}
					super.leaveElement(___uri, ___local, ___qname);
					break;
				}
	}
	
	/**
	 * In a check state, a matching attribute name moves to that attribute's value state, one above
	 * the check state. A name that does not match skips the check. For example, `enterAttribute`
	 * for "priority" in state 1 passes 4, 7 and 10 and lands in 11.
	 */
	public void enterAttribute(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		outer : 
			while (true)
				{
					switch (state)
						{
							case state1 :
								if (("network-required" == ___local) && ("" == ___uri))
									{
										state = state2;
										return ;
									}
								state = state4;
								continue outer;
							case state4 :
								if (("bearer-required" == ___local) && ("" == ___uri))
									{
										state = state5;
										return ;
									}
								state = state7;
								continue outer;
							case state7 :
								if (("bearer" == ___local) && ("" == ___uri))
									{
										state = state8;
										return ;
									}
								state = state10;
								continue outer;
							case state10 :
								if (("priority" == ___local) && ("" == ___uri))
									{
										state = state11;
										return ;
									}
								state = state13;
								continue outer;
							case state13 :
								if (("network" == ___local) && ("" == ___uri))
									{
										state = state14;
										return ;
									}
								state = state16;
								continue outer;
							case state16 :
								if (("delivery-method" == ___local) && ("" == ___uri))
									{
										state = state17;
										return ;
									}
								state = state19;
								continue outer;
							case state20 :
								// Attributes seen after the end tag are delegated to the child
								// handler.
								enterChildAttribute(___uri, ___local, ___qname);
								return ;
						}
					super.enterAttribute(___uri, ___local, ___qname);
					break;
				}
	}
	
	/**
	 * Check states forward as in the other handlers. States 3, 6, 9, 12, 15 and 18 accept only the
	 * close of the attribute just read and then move to the next check. A different name falls
	 * through to `super.leaveAttribute`.
	 */
	public void leaveAttribute(String ___uri, String ___local, String ___qname)
		throws SAXException
	{
		int attIdx;
		outer : 
			while (true)
				{
					switch (state)
						{
							case state1 :
								if ((attIdx = context.getAttribute("", "network-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
										return ;
									}
								state = state4;
								continue outer;
							case state3 :
								// Closing network-required resumes at the bearer-required check.
								if (("network-required" == ___local) && ("" == ___uri))
									{
										state = state4;
										return ;
									}
								break;
							case state4 :
								if ((attIdx = context.getAttribute("", "bearer-required")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
										return ;
									}
								state = state7;
								continue outer;
							case state6 :
								if (("bearer-required" == ___local) && ("" == ___uri))
									{
										state = state7;
										return ;
									}
								break;
							case state7 :
								if ((attIdx = context.getAttribute("", "bearer")) >= 0)
									{
										String value = (context.eatAttribute(attIdx));
										
										normalizeBearer(value);
										state = state10;
									}
								state = state10;
								continue outer;
							case state9 :
								if (("bearer" == ___local) && ("" == ___uri))
									{
										state = state10;
										return ;
									}
								break;
							case state10 :
								if ((attIdx = context.getAttribute("", "priority")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
										return ;
									}
								state = state13;
								continue outer;
							case state12 :
								if (("priority" == ___local) && ("" == ___uri))
									{
										state = state13;
										return ;
									}
								break;
							case state13 :
								if ((attIdx = context.getAttribute("", "network")) >= 0)
									{
										String value_0 = (context.eatAttribute(attIdx));
										
										normalizeNetwork(value_0);
										state = state16;
									}
								state = state16;
								continue outer;
							case state15 :
								if (("network" == ___local) && ("" == ___uri))
									{
										state = state16;
										return ;
									}
								break;
							case state16 :
								if ((attIdx = context.getAttribute("", "delivery-method")) >= 0)
									{
										context.consumeAttribute(attIdx);
										context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
										return ;
									}
								state = state19;
								continue outer;
							case state18 :
								if (("delivery-method" == ___local) && ("" == ___uri))
									{
										state = state19;
										return ;
									}
								break;
							case state20 :
								leaveChildAttribute(___uri, ___local, ___qname);
								return ;
						}
					super.leaveAttribute(___uri, ___local, ___qname);
					break;
				}
	}
	
	/**
	 * In value states the text is validated and stored; check states forward it the same way the
	 * element handlers do. States with no case leave the loop through `break` without storing
	 * anything.
	 */
	public void handleText(String value)
		throws SAXException
	{
		int attIdx;
		try {
			outer : 
				while (true)
					{
						switch (state)
							{
								case state1 :
									if ((attIdx = context.getAttribute("", "network-required")) >= 0)
										{
											context.consumeAttribute(attIdx);
											context.getCurrentHandler().text(value);
											return ;
										}
									state = state4;
									continue outer;
								case state2 :
									// Candidate types are tried in order and the first one that
									// accepts the text wins. Both branches collapse the same
									// field, so the order only picks which helper runs. If no type
									// accepts the text, `break` leaves the state at 2 and nothing
									// is stored.
									if (QualityOfServiceImpl.networkRequiredType().isValid(value, null))
										{
											collapseNetworkRequired(value);
											state = state3;
											return ;
										}
									if (QualityOfServiceImpl.networkRequiredTypeAlt().isValid(value, null))
										{
											collapseNetworkRequiredAlt(value);
											state = state3;
											return ;
										}
									break;
								case state4 :
									if ((attIdx = context.getAttribute("", "bearer-required")) >= 0)
										{
											context.consumeAttribute(attIdx);
											context.getCurrentHandler().text(value);
											return ;
										}
									state = state7;
									continue outer;
								case state5 :
									// Bearer-required follows the same two-type check as
									// network-required and moves to state 6 on success.
									if (QualityOfServiceImpl.bearerRequiredType().isValid(value, null))
										{
											collapseBearerRequired(value);
											state = state6;
											return ;
										}
									if (QualityOfServiceImpl.bearerRequiredTypeAlt().isValid(value, null))
										{
											collapseBearerRequiredAlt(value);
											state = state6;
											return ;
										}
									break;
								case state7 :
									if ((attIdx = context.getAttribute("", "bearer")) >= 0)
										{
											String value_0 = (context.eatAttribute(attIdx));
											
											normalizeBearer(value_0);
											state = state10;
										}
									state = state10;
									continue outer;
								case state8 :
									// Bearer text is stored with no datatype check, using replace
									// rather than collapse.
									normalizeBearer(value);
									state = state9;
									return ;
								case state10 :
									if ((attIdx = context.getAttribute("", "priority")) >= 0)
										{
											context.consumeAttribute(attIdx);
											context.getCurrentHandler().text(value);
											return ;
										}
									state = state13;
									continue outer;
								case state11 :
									// Priority has three candidate types; each one stores into the
									// same field.
									if (QualityOfServiceImpl.priorityType().isValid(value, null))
										{
											collapsePriority(value);
											state = state12;
											return ;
										}
									if (QualityOfServiceImpl.priorityTypeAlt().isValid(value, null))
										{
											collapsePriorityAlt(value);
											state = state12;
											return ;
										}
									if (QualityOfServiceImpl.priorityTypeFallback().isValid(value, null))
										{
											collapsePriorityFallback(value);
											state = state12;
											return ;
										}
									break;
								case state13 :
									if ((attIdx = context.getAttribute("", "network")) >= 0)
										{
											String value_1 = (context.eatAttribute(attIdx));
											
											normalizeNetwork(value_1);
											state = state16;
										}
									state = state16;
									continue outer;
								case state14 :
									// Network text, like bearer, is stored unvalidated via replace
									// and moves to state 15 to await the attribute's close.
									normalizeNetwork(value);
									state = state15;
									return ;
								case state16 :
									if ((attIdx = context.getAttribute("", "delivery-method")) >= 0)
										{
											context.consumeAttribute(attIdx);
											context.getCurrentHandler().text(value);
											return ;
										}
									state = state19;
									continue outer;
								case state17 :
									// Delivery-method has four candidate types; any match stores
									// the collapsed text and moves to state 18.
									if (QualityOfServiceImpl.deliveryMethodType().isValid(value, null))
										{
											collapseDeliveryMethod(value);
											state = state18;
											return ;
										}
									if (QualityOfServiceImpl.deliveryMethodTypeAlt().isValid(value, null))
										{
											collapseDeliveryMethodAlt(value);
											state = state18;
											return ;
										}
									if (QualityOfServiceImpl.deliveryMethodTypeTwo().isValid(value, null))
										{
											collapseDeliveryMethodTwo(value);
											state = state18;
											return ;
										}
									if (QualityOfServiceImpl.deliveryMethodTypeThree().isValid(value, null))
										{
											collapseDeliveryMethodThree(value);
											state = state18;
											return ;
										}
									break;
								case state20 :
									// Text after the end tag is delegated to the child handler.
									handleChildText(value);
									return ;
							}
						// Unlike the other handlers, unmatched text does not reach the superclass
						// here; the loop simply exits.
						break;
					}
		} catch (RuntimeException e) {
			// Runtime failures from validation or forwarding are passed to `handleTextFailure`
			// along with the text. Checked failures from the store helpers are already caught
			// inside them.
			handleTextFailure(value, e);
		}
	}
	
	/**
	 * `collapse` trims the ends and turns each whitespace run into one space: "  a \n b " becomes
	 * "a b". Any exception goes to `handleCollapseFailure`.
	 */
	private void collapseNetworkRequired(String value)
		throws SAXException
	{
		try {
			_this.networkRequired = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * Same body as `collapseNetworkRequired`; it is reached when only the second datatype accepts
	 * the text.
	 */
	private void collapseNetworkRequiredAlt(String value)
		throws SAXException
	{
		try {
			_this.networkRequired = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * Used when the first priority type accepts the text; it collapses as in
	 * `collapseNetworkRequired`.
	 */
	private void collapsePriority(String value)
		throws SAXException
	{
		try {
			_this.priority = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	private void collapsePriorityAlt(String value)
		throws SAXException
	{
		try {
			_this.priority = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * Third priority candidate; it stores the same collapsed text into the same field.
	 */
	private void collapsePriorityFallback(String value)
		throws SAXException
	{
		try {
			_this.priority = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * Bearer-required is stored collapsed, like network-required; the Alt variant below is
	 * identical.
	 */
	private void collapseBearerRequired(String value)
		throws SAXException
	{
		try {
			_this.bearerRequired = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	private void collapseBearerRequiredAlt(String value)
		throws SAXException
	{
		try {
			_this.bearerRequired = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	/**
	 * First of four delivery-method helpers; all four write the same collapsed value, so which
	 * type matched never changes the stored result.
	 */
	private void collapseDeliveryMethod(String value)
		throws SAXException
	{
		try {
			_this.deliveryMethod = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	private void collapseDeliveryMethodAlt(String value)
		throws SAXException
	{
		try {
			_this.deliveryMethod = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	private void collapseDeliveryMethodTwo(String value)
		throws SAXException
	{
		try {
			_this.deliveryMethod = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
	private void collapseDeliveryMethodThree(String value)
		throws SAXException
	{
		try {
			_this.deliveryMethod = (WhiteSpaceProcessor.collapse((value)));
		} catch (Exception e) {
			handleCollapseFailure(e);
		}
	}
	
}
