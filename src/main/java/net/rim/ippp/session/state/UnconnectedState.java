/*
 * On entry, moves the machine to a new NoStreamState and then calls prepare on it.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

public class UnconnectedState extends State
{
	@Override
	public void enter()
	{
		machine.transitionTo(new NoStreamState());
		machine.prepare();
	}

	@Override
	public String getName()
	{
		return "UNCONNECTED";
	}

	public State asBase()
	{
		return this;
	}
}
