/*
 * Links each child connection of a multi-get back to the parent MultiGetHandler. attachReader
 * sends a child's bytes through the parent's responseWriter. scheduleReadTimeout arms or postpones
 * a ConnectionTimeoutTask, which calls reportError to write a 500 response prefixed by the child
 * index. cancelTasks removes the child from the parent's outstanding count and queues a ResumeTask
 * to dispatch more parts. Ping, handshake and write scheduling do nothing.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.thread.ResponseCallback;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.executor.Cancellable;
import net.rim.utility.executor.ChainableFuture;
import net.rim.utility.executor.ManagedExecutor;
import net.rim.utility.executor.TimeSpan;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

class MultiGetChildListener implements ResponseCallback
{
	private final ManagedExecutor scheduler;
	
	/**
	 * Set once this child is subtracted from multiGet.outstandingRequests, so a repeated
	 * cancelTasks decrements only once.
	 */
	boolean childDone;
	final MultiGetHandler multiGet;

	MultiGetChildListener(MultiGetHandler multiGet, ManagedExecutor scheduler)
	{
		this.multiGet = multiGet;
		this.scheduler = scheduler;
	}
	
	@Override
	public void startConnection(AbstractConnection connection)
	{
		if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
		{
			LogHelper.log(LogService.LEVEL_ALL, "Starting child of MultiGet parent=" + multiGet.parentConnection.getLowerLayerName() + ",child=" + connection.getLowerLayerName());
		}
	}

	@Override
	public void cancelTasks(AbstractConnection connection)
	{
		// A child's request is its ConnectionChannel. Its read timeout is cancelled first so the
		// timeout can't fire after the child stops.
		ConnectionChannel channel = (ConnectionChannel)connection.getRequest();
		if(channel != null) channel.cancelReadTask();
		
		if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
		{
			LogHelper.log(LogService.LEVEL_ALL, "Stopping child of MultiGet parent=" + multiGet.parentConnection.getLowerLayerName() + ",child=" + connection.getLowerLayerName());
		}

		synchronized (multiGet.pendingParts)
		{
			if(!childDone)
			{
				multiGet.outstandingRequests--;
				childDone = true;
			}

			// A ResumeTask is queued on every call, even when the child was already counted. If
			// tryExecute returns false, the pool refused the job and only an error is logged.
			ResumeTask dispatchParts = new ResumeTask(this);
			if (!JobPool.getDefault().tryExecute(dispatchParts))
			{
				// log when the JobPool is busy and we can't dispatch parts
				LogHelper.log(LogService.LEVEL_ERROR, "Could not spawn child of MultiGet parent=" + multiGet.parentConnection.getLowerLayerName());
			}
		}
	}

	@Override
	public void scheduleWrite(ConnectionChannel channel)
	{
		// ignore
	}

	@Override
	public void attachReader(Source2 bytes, AbstractConnection connection)
	{
		ConnectionChannel channel = (ConnectionChannel)connection.getRequest();
		// ChildCompletionListener hands the byte source to the parent's scheduler on its first
		// event.
		channel.setWorker(multiGet.responseWriter);
		bytes.addListener(new ChildCompletionListener(this, bytes));
	}

	@Override
	public void schedulePingTimeout(DeviceConnection device)
	{
		// ignore
	}

	@Override
	public void cancelPing(ConnectionChannel deviceChannel)
	{
		// ignore
	}

	@Override
	public void scheduleHandshakeTimeout(DeviceConnection deviceConnection)
	{
		// ignore
	}

	@Override
	public void scheduleReadTimeout(AbstractConnection connection, long timeout)
	{
		// time out the connections that don't finish in the allotted idle time

		if (timeout <= 0)
		{
			return;
		}

		// first set / reset the channel's read timeout
		ConnectionChannel channel = (ConnectionChannel)connection.getRequest();
		Cancellable task = channel.getReadTask();
		// An existing read task is rescheduled rather than adding a second timer. Otherwise a new
		// task runs after timeout milliseconds and is stored on the channel so cancelTasks can
		// cancel it.
		if (task != null)
		{
			// postpone the timeout to timeout milliseconds from now.
			((ChainableFuture) task).reschedule();
		}
		else
		{
			ConnectionTimeoutTask timeoutTask = new ConnectionTimeoutTask(this, connection, channel);

			ChainableFuture future = scheduler.scheduleTask(timeoutTask, new TimeSpan(timeout, TimeUnit.MILLISECONDS));
			future.reschedule();
            channel.setReadTask(future);
            
		}
	}

	@Override
	public void reportError(IOException error, ConnectionChannel deviceChannel, AbstractConnection connection)
	{
		HttpResponse response = multiGet.deviceConnection.getResponse();
		response.setVersion("HTTP/1.0");
		response.setStatus(500);
		response.setContentType("text/plain");

		// The body is the error's message, or its description when it has none. The body length
		// counts bytes in the default charset, not characters.
		byte[] msgBytes = (error.getMessage() != null ? error.getMessage() : error.toString()).getBytes();
		response.setContentLength(msgBytes.length);
		response.setContent(msgBytes);

		// write the response, prefixed with the child index, to the channel
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream deviceOutputStream = new DataOutputStream(bufStream);
		try
		{
			// The child index goes first as a four-byte big-endian int, marking which child the
			// error belongs to.
			deviceOutputStream.writeInt(connection.getChildIndex());
			response.setDeviceOutputStream(deviceOutputStream);
			response.sendHeaders();
			response.sendContent();
			// Headers and content are buffered in memory and written to the channel as one array.
			// An IOException is only logged.
			deviceChannel.write(bufStream.toByteArray());
		}
		catch (IOException e)
		{
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
		}
	}
}
