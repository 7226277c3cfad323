/*
 * A PushCancelResult that carries a destination and a nullable device-coverage flag, together with
 * state constants 1 to 7 and stubbed notification accessors. getPriority always reports 0 and
 * setPriority ignores its argument. The timestamp, payload, connection and route accessors each
 * throw UnsupportedOperationException with the NOT_SUPPORTED_MDS_PROTO resource text, so callers
 * must not use them.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.task;

import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.shared.SharedLogger;

public class UnsupportedMdsNotification extends PushCancelResult
{
	private String destination = null;

	/**
	 * A Boolean wrapper, so null can mean coverage was never set, separate from true or false.
	 */
	private Boolean deviceCovered = null;

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public Boolean getDeviceCovered()
	{
		return deviceCovered;
	}

	public void setDeviceCovered(Boolean deviceCovered)
	{
		this.deviceCovered = deviceCovered;
	}

	/*
	 * Public state definitions
	 */
	public static final int STATE_PENDING = 1;

	public static final int STATE_SENT = 2;

	public static final int STATE_DELIVERED = 3;

	public static final int STATE_FAILED = 4;

	public static final int STATE_EXPIRED = 5;

	public static final int STATE_CANCELLED = 6;

	public static final int STATE_TIMED_OUT = 7;

	//
	// unsupported push notification interface
	//
	public int getPriority()
	{
		// Always 0, whatever setPriority was given, since no priority is stored.
		return 0;
	}

	/**
	 * Does nothing on purpose, so the priority cannot change.
	 */
	public void setPriority(int priority)
	{

	}

	public java.util.Date getTimestamp()
	{
		// This getter, like each timestamp, payload, connection and route accessor below, throws
		// on every call, for setters as well as getters.
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setTimestamp(java.util.Date timestamp)
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public byte[] getPayload()
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setPayload(byte[] payload)
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public java.net.HttpURLConnection openConnection()
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setConnection(java.net.HttpURLConnection connection)
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public String getRoute()
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setRoute(String route)
	{
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}
}
