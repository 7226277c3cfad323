/*
 * Pipeline stage that feeds each chunk of request body data into the exchange's WriteState. Once
 * the current request state is done, it makes that body state current on the owning
 * ExchangeStateMachine and resumes the secure connection. Parse or transport failures replace the
 * request state with an ErrorState.
 */
package net.rim.http;

import net.rim.transport2.TransportException;
import net.rim.http.parse.ErrorState;
import net.rim.http.parse.WriteState;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.Source2;

/**
 *
 * process the write buffer data through the request state for a POST or PUT.
 *
 */
class RequestBodyTask extends AbstractStage
{
	final ExchangeStateMachine owner;
	WriteState bodyReader;
	DataTransfer readSource;
	
	public RequestBodyTask(ExchangeStateMachine o, DataTransfer s, WriteState state)
	{
		super();
		owner = o;
		readSource = s;
		bodyReader = state;
	}
	
	@Override
	public synchronized void process()
	{
		Source2 source1 = requireSource();
		MarkableByteSource input = source1.getBuffer();

		//Read buffer contains next data, mutate mainline write state to system state.
		if(bodyReader.setPendingChunk(input, source1.isEndOfInput()))
		{
			// A true result from setPendingChunk is treated as failure.
			owner.requestState = new ErrorState(owner.requestState);
		}
		else if(owner.requestState.isDone())
		{
			owner.requestState = bodyReader;
			// bodyConsumed selects between the REQUEST_BODY and REQUEST_CONSUME_BODY states.
			if(!owner.bodyConsumed)
				owner.state = ExchangeState.REQUEST_BODY;
			else
				owner.state = ExchangeState.REQUEST_CONSUME_BODY;

			try
			{
				owner.setNextHandler(owner.next);
				if(owner.securityInfo.isActive())
					owner.securityInfo.resume();
				else
					owner.requestState = new ErrorState(owner.requestState);

			} catch (TransportException e)
			{
				owner.requestState = new ErrorState(owner.requestState);
			}
		}
		// Reading stops after every chunk and must be resumed elsewhere before the next chunk
		// arrives.
		readSource.suspendRead();
	}

	@Override
	public int maxSize()
	{
		// Both sizes equal the owner's read buffer size, so the stage always reports full
		// capacity.
		return owner.readBufferSize;
	}

	@Override
	public int availableSize()
	{
		return maxSize();
	}	
}
