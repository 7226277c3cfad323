/*
 * Collects a message body from an upstream transfer into one growing buffer. Once the source ends,
 * it hands the whole body to a Task callback and replays the same bytes into a fresh DataTransfer.
 * ProxyConnection.attachBody installs it as the sink of the original transfer and supplies that
 * DataTransfer, so the body is both seen by the callback and still readable further on.
 */
package net.rim.http;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

/**
 * this class transfers data into a callback fragment buffer
 *
 */
class BodyReadTask extends AbstractStage
{
	final Task callback;
	private final ExpandableBuffer buffer;
	final DataTransfer context;
	final ResponseHandler errorHandler;
	final BufferSource source2;

	BodyReadTask(Task c, ResponseHandler eHandler, DataTransfer t, BufferSource s2)
	{
		super();
		buffer = new ExpandableBuffer();
		callback = c;
		errorHandler = eHandler;
		context = t;
		source2 = s2;
	}

	
	@Override
	public void process()
	{
		Source2 source1 = requireSource();	
		MarkableByteSource input = source1.getBuffer();
		int available = input.remaining();
		
		if(available > 0)
		{
			// Each call drains everything currently readable, so the buffer holds all bytes
			// received so far.
			buffer.transferFrom(input, available);
		}

		// Delivery happens only after input has ended and nothing is left unread.
		if(source1.isEndOfInput() && input.remaining() == 0)
		{
			byte[] data = buffer.asByteArray();

			try
			{
				if( callback != null)
					callback.onBody(data);
			}
			catch (Exception e)
			{
				errorHandler.onError(e);
			}

			// The captured bytes are pumped into context so readers of the replacement transfer
			// still get the body; a callback error above does not stop this.
			TransferFactory.pump(Buffers.wrap(data), context);
			if( source2 instanceof BasicResponse)
				source2.setBuffer(context);
			
			try{
				if( callback != null)
					callback.perform();
				}
			catch(Exception e){
				errorHandler.onError(e);
			}
		}
	}	

	@Override
	public int maxSize()
	{
		return 4096;
	}
}
