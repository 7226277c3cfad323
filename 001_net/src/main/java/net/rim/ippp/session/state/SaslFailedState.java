package net.rim.ippp.session.state;

import net.rim.ippp.proxy.service.common.statemachine.Action;
import net.rim.ippp.proxy.service.common.statemachine.ConnectionState;

public class SaslFailedState extends ConnectionState implements Action
{
	@Override
	public int getMaxRetries()
	{
		return 1;
	}

	@Override
	public void enter()
	{
		// Goes straight to FailedState without advancing the context.
		context.setState( new FailedState() );
	}

	@Override
	public String getName()
	{
		return "SASL_FAILED";
	}

	public ConnectionState asBase()
	{
		return this;
	}
}
