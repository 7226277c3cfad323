package net.rim.ippp.session.state;

import net.rim.ippp.proxy.service.common.statemachine.Action;
import net.rim.ippp.proxy.service.common.statemachine.ConnectionState;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.session.ImRequestSender;

/**
 * Reports code 302, drops the session from its factory, then moves to FailedState and advances. A
 * ServerException on the way moves to ServerFailedState without advancing.
 */
public class ConnectorFailedState extends ConnectionState implements Action
{

	@Override
	public void enter()
	{
		try
		{
			AbstractJabberSession session = (AbstractJabberSession)context.getOwner();
			ImRequestSender listener = session.getListener();
			listener.sendAccountEntry( 302, null, null, null );

			JabberSessionFactory factory = session.getFactory();
			factory.removeSession( session.getSessionId() );
			context.setState( new FailedState() );
			context.advance();
		}
		catch ( ServerException e )
		{
			context.setState( new ServerFailedState() );
		}
	}

	@Override
	public String getName()
	{
		return "CONNECTOR_FAILED";
	}

	public ConnectionState asBase()
	{
		return this;
	}
}
