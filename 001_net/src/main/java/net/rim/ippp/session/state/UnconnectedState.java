package net.rim.ippp.session.state;

import net.rim.ippp.proxy.service.common.statemachine.Action;
import net.rim.ippp.proxy.service.common.statemachine.ConnectionState;

public class UnconnectedState extends ConnectionState implements Action
{
	@Override
	public void enter()
	{
		// Moves to NoStreamState and advances the context at once.
		context.setState( new NoStreamState() );
		context.advance();
	}

	@Override
	public String getName()
	{
		return "UNCONNECTED";
	}

	public ConnectionState asBase()
	{
		return this;
	}
}
