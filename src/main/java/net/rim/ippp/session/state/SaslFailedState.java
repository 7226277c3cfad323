/*
 * On entry, forwards the machine to a new FailedState; its getPriority override reports 1.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

public class SaslFailedState extends State
{
	@Override
	public int getPriority()
	{
		return 1;
	}

	@Override
	public void enter()
	{
		machine.transitionTo(new FailedState());
	}

	@Override
	public String getName()
	{
		return "SASL_FAILED";
	}

	public State asBase()
	{
		return this;
	}
}
