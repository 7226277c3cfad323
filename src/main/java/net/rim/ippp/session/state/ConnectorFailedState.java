package net.rim.ippp.session.state;

import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import net.rim.utility.statemachine.State;
import net.rim.ippp.proxy.errors.ServerException;

/**
 * Reports code 302, drops the session from its factory, then moves to FailedState and advances. A
 * failed send on the way moves to ServerFailedState without advancing.
 */
public class ConnectorFailedState extends State
{

	@Override
	public void enter()
	{
		try
		{
			JabberImSession session = (JabberImSession)machine.getContext();
			session.getServerListener().sendToUser( 302, null, null, null );

			session.getFactory().removeSession( session.getDeviceIdentificationString() );
			machine.transitionTo(new FailedState());
			machine.prepare();
		}
		catch ( RuntimeException e )
		{
			machine.transitionTo(new ServerFailedState());
		}
	}

	@Override
	public String getName()
	{
		return "CONNECTOR_FAILED";
	}

	public State asBase()
	{
		return this;
	}
}
