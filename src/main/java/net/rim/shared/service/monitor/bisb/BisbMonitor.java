/*
 * Declares the byte codes under which the BISB service reports its monitored values, and gives
 * each one a display name through the AbstractMonitor superclass. Instances come only from
 * create(), which builds one through the private constructor and then calls register().
 * registerVariables() holds the name-to-code pairs: one addByteVariable call for each of the 35
 * codes not named RESERVED. The reserved codes are declared but never registered.
 */
package net.rim.shared.service.monitor.bisb;

import net.rim.shared.service.monitor.MonitorSink;

public class BisbMonitor extends AbstractMonitor implements MonitorSink
{
	/**
	 * Private, so every instance goes through create() and is registered there; the superclass
	 * receives 128 and SERVICE_NAME.
	 */
	private BisbMonitor()
	{
		super( 128, SERVICE_NAME );
	}

	public static BisbMonitor create()
	{
		BisbMonitor instance = new BisbMonitor();
		// register() is called only after the constructor chain has finished, so any superclass
		// code it reaches sees a fully built BisbMonitor, including this class's
		// registerVariables() override.
		instance.register();

		return instance;
	}

	/**
	 * Each call pairs a reported name with its code constant. The order here does not follow code
	 * order: ConnectionsTruncated (1) comes before ConnectionTimeout (0), and
	 * PushConnectionsInstant (25) sits between codes 13 and 14.
	 */
	@Override
	protected void registerVariables()
	{
		addByteVariable( "ConnectionsTruncated", CONNECTIONS_TRUNCATED );
		addByteVariable( "ConnectionTimeout", CONNECTION_TIMEOUT );
		addByteVariable( "DeviceAuthenticationFailures", DEVICE_AUTHENTICATION_FAILURES );
		addByteVariable( "DeviceConnections", DEVICE_CONNECTIONS );

		addByteVariable( "DeviceConnectionContentSize", DEVICE_CONNECTION_CONTENT_SIZE );

		addByteVariable( "DeviceConnectionLatency", DEVICE_CONNECTION_LATENCY );

		addByteVariable( "DeviceConnectionPacketCount", DEVICE_CONNECTION_PACKET_COUNT );
		addByteVariable( "HTTP_400_404_500_Errors", HTTP_400_404_500_ERRORS );
		addByteVariable( "ImageCacheHits", IMAGE_CACHE_HITS );
		addByteVariable( "ImageCacheMisses", IMAGE_CACHE_MISSES );

		addByteVariable( "PushConnections", PUSH_CONNECTIONS );
		addByteVariable( "PushConnectionsInstant", PUSH_CONNECTIONS_INSTANT );

		addByteVariable( "PushConnectionContentSize", PUSH_CONNECTION_CONTENT_SIZE );

		addByteVariable( "PushConnectionPacketCount", PUSH_CONNECTION_PACKET_COUNT );
		addByteVariable( "ReceivingQueueSize", RECEIVING_QUEUE_SIZE );

		addByteVariable( "SlipStreamImageClientfulSuccesses", SLIP_STREAM_IMAGE_CLIENTFUL_SUCCESSES );
		addByteVariable( "SlipStreamImageClientlessSuccesses", SLIP_STREAM_IMAGE_CLIENTLESS_SUCCESSES );
		addByteVariable( "SlipStreamImageFailures", SLIP_STREAM_IMAGE_FAILURES );
		addByteVariable( "SlipStreamImageProgressiveSuccesses", SLIP_STREAM_IMAGE_PROGRESSIVE_SUCCESSES );

		addByteVariable( "SlipStreamTextCompressionInBytes", SLIP_STREAM_TEXT_COMPRESSION_IN_BYTES );

		addByteVariable( "SlipStreamTextCompressionOutBytes", SLIP_STREAM_TEXT_COMPRESSION_OUT_BYTES );

		addByteVariable( "SlipStreamTextCompressionPassBytes", SLIP_STREAM_TEXT_COMPRESSION_PASS_BYTES );

		addByteVariable( "PushCancelRequests", PUSH_CANCEL_REQUESTS );
		addByteVariable( "PushPinsCancelled", PUSH_PINS_CANCELLED );
		addByteVariable( "PushPinsConfirmed", PUSH_PINS_CONFIRMED );
		addByteVariable( "PushPinsExpired", PUSH_PINS_EXPIRED );
		addByteVariable( "PushPinsFailed", PUSH_PINS_FAILED );
		addByteVariable( "PushPinsPortClosed", PUSH_PINS_PORT_CLOSED );
		addByteVariable( "PushPinsRetry", PUSH_PINS_RETRY );
		addByteVariable( "PushPinsReturned", PUSH_PINS_RETURNED );
		addByteVariable( "PushRequestsApplication", PUSH_REQUESTS_APPLICATION );
		addByteVariable( "PushRequestsTransport", PUSH_REQUESTS_TRANSPORT );
		addByteVariable( "ENABLED_USERS", ENABLED_USERS );
		addByteVariable( "SRPConnectionSuccesses", SRP_CONNECTION_SUCCESSES );
		addByteVariable( "SRPConnectionFailures", SRP_CONNECTION_FAILURES );
	}

	//
	// Constants
	//
    public static final byte CONNECTION_TIMEOUT = (byte) 0;
    /**
     * Codes run from 0 to 41 and none is negative, so any of them passes the non-negative check
     * that DualMetric applies to its value and count codes.
     */
    public static final byte CONNECTIONS_TRUNCATED = (byte) 1;
    public static final byte DEVICE_AUTHENTICATION_FAILURES = (byte) 2;
    public static final byte DEVICE_CONNECTIONS = (byte) 3;
    public static final byte DEVICE_CONNECTION_CONTENT_SIZE = (byte) 4;
    /**
     * RESERVED_5, 7, 8, 15, 26 and 28 keep their values occupied but have no registerVariables
     * entry, and 27 is not declared at all.
     */
    public static final byte RESERVED_5 = (byte) 5;
    public static final byte DEVICE_CONNECTION_LATENCY = (byte) 6;
    public static final byte RESERVED_7 = (byte) 7;
    public static final byte RESERVED_8 = (byte) 8;
    public static final byte DEVICE_CONNECTION_PACKET_COUNT = (byte) 9;
    public static final byte HTTP_400_404_500_ERRORS = (byte) 10;
    public static final byte IMAGE_CACHE_HITS = (byte) 11;
    public static final byte IMAGE_CACHE_MISSES = (byte) 12;

    public static final byte PUSH_CONNECTIONS = (byte) 13;

    /**
     * Value 25 is declared here beside PUSH_CONNECTIONS, although in value it follows
     * SLIP_STREAM_TEXT_COMPRESSION_PASS_BYTES (24).
     */
    public static final byte PUSH_CONNECTIONS_INSTANT = (byte) 25;

    
    public static final byte PUSH_CONNECTION_CONTENT_SIZE = (byte) 14;
    public static final byte RESERVED_15 = (byte) 15;
    public static final byte PUSH_CONNECTION_PACKET_COUNT = (byte) 16;
    public static final byte RECEIVING_QUEUE_SIZE = (byte) 17;
    public static final byte SLIP_STREAM_IMAGE_CLIENTFUL_SUCCESSES = (byte) 18;
    public static final byte SLIP_STREAM_IMAGE_CLIENTLESS_SUCCESSES = (byte) 19;
    public static final byte SLIP_STREAM_IMAGE_FAILURES = (byte) 20;
    public static final byte SLIP_STREAM_IMAGE_PROGRESSIVE_SUCCESSES = (byte) 21;
    public static final byte SLIP_STREAM_TEXT_COMPRESSION_IN_BYTES = (byte) 22;
    public static final byte SLIP_STREAM_TEXT_COMPRESSION_OUT_BYTES = (byte) 23;
    public static final byte SLIP_STREAM_TEXT_COMPRESSION_PASS_BYTES = (byte) 24;
    
    public static final byte RESERVED_26 = (byte) 26;
    public static final byte RESERVED_28 = (byte) 28;
    
    public static final byte PUSH_REQUESTS_APPLICATION = (byte) 29;
    public static final byte PUSH_REQUESTS_TRANSPORT = (byte) 30;
    public static final byte PUSH_CANCEL_REQUESTS = (byte) 31;

    public static final byte PUSH_PINS_RETURNED = (byte) 32;
    public static final byte PUSH_PINS_CONFIRMED = (byte) 33;
    public static final byte PUSH_PINS_RETRY = (byte) 34;
    public static final byte PUSH_PINS_EXPIRED = (byte) 35;
    public static final byte PUSH_PINS_FAILED = (byte) 36;
    public static final byte PUSH_PINS_PORT_CLOSED = (byte) 37;
    public static final byte PUSH_PINS_CANCELLED = (byte) 38;
    public static final byte ENABLED_USERS = (byte) 39;
    public static final byte SRP_CONNECTION_SUCCESSES = (byte) 40;
	public static final byte SRP_CONNECTION_FAILURES = (byte) 41;
	
    /**
     * Handed to the superclass constructor as the service name; package-private, so other classes
     * in this package can read it.
     */
    static final String SERVICE_NAME = "BISBMonitor";
}
