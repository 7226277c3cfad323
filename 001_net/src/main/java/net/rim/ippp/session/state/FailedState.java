package net.rim.ippp.session.state;

import net.rim.ippp.proxy.service.common.statemachine.Action;
import net.rim.ippp.proxy.service.common.statemachine.ConnectionState;

public class FailedState extends ConnectionState implements Action
{
	@Override
	public void enter()
	{
		// Hands over to FinishStage. The context is not advanced here.
		context.setState( new FinishStage() );
	}

	@Override
	public String getName()
	{
		return "FAILED";
	}

	public ConnectionState asBase()
	{
		return this;
	}
}
