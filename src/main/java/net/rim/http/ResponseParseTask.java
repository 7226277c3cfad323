/*
 * Sink that hands the write buffer's remaining bytes to a body parser. When the sink is resumed
 * and the owner's current response state is done, the parser becomes the response state and the
 * secure connection is resumed. The constructor registers the sink with the parser so the parser
 * can reach it from the start.
 */
package net.rim.http;

import net.rim.http.parse.BodyState;
import net.rim.http.parse.ErrorState;
import net.rim.transport2.TransportException;
import net.rim.utility.buffer2.AbstractSink;

/**
 * Schedule a parser state to consume remaining bytes in a write buffer.
 *
 */
public class ResponseParseTask extends AbstractSink
{
	final ExchangeStateMachine owner;
	BodyState parser;
		
	public ResponseParseTask(ExchangeStateMachine o, BodyState p)
	{
		super();
		owner = o;
		parser = p;
		
		//attach this sink to the parser
		parser.setConnection(this);
	}
	
	@Override
	protected void onSuspend()
	{
	}

	@Override
	protected void onResume()
	{
		if(owner.responseState.isDone())
		{
			try
			{
				owner.responseState = parser; 
				
				// An inactive connection, or a resume that fails, leaves the response state
				// wrapped in an ErrorState.
				if(owner.securityInfo.isActive())
					owner.securityInfo.resume();
				else
					owner.responseState = new ErrorState(owner.responseState);
			
			} catch (TransportException e)
			{
				owner.responseState = new ErrorState(owner.responseState);
			}	
		}
	}

	@Override
	public boolean isReady()
	{
		// Always ready, with capacity equal to the owner's write buffer size.
		return true;
	}

	@Override
	public int size()
	{
		return owner.writeBufferSize;
	}

	@Override
	public boolean isSuspended()
	{
		return super.isSuspended();
	}
}
