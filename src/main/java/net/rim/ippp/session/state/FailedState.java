/*
 * On entry, hands the state machine straight to a new FinishStage and does nothing else.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

public class FailedState extends State
{
	@Override
	public void enter()
	{
		machine.transitionTo(new FinishStage());
	}

	@Override
	public String getName()
	{
		return "FAILED";
	}

	public State asBase()
	{
		return this;
	}
}
