package net.rim.server.service.push.model;

/**
 * Enumerates the status values applicable to a push request delivery.
 */
public enum PushDeliveryStatus
{

	/**
	 * Indicates that the request was dispatched, but a confirmation of delivery to the device has not yet been received.
	 */
	SENT(1),
	
	/**
	 * Indicates that the request was returned.
	 */
	RETURNED(2),
	
	/**
	 * Indicates that the request was delivered to the device successfully.
	 */
	CONFIRMED(3),
	
	/**
	 * Indicates that the request is being retried.
	 */
	RETRY(4),

	/**
	 * Indicates that the request has expired.
	 */  
	EXPIRED(5),
	
	/**
	 * Indicates that the request has been accepted but not yet processed.
	 */
	DELAYED(6),

	/**
	 * Indicates that the request has failed.
	 */
	FAILED(7),

	/**
	 * Indicates that the request is cancelled.
	 */
	CANCELLED(8),

	/**
	 * Indicates that the destination port is closed on the receiving device.
	 */
	PORT_CLOSED(9);

	/**
	 * Returns the <code>PushDeliveryStatus</code> that corresponds to the specified
	 * name.<br>
	 * <br>
	 *
	 * @param name a <code>String</code> representing a <code>PushDeliveryStatus</code>
	 * @return a the corresponding <code>PushDeliveryStatus</code>
	 */
	public static PushDeliveryStatus fromName(final String name)
	{
		// Takes the constant name, such as "FAILED", not the int code. An unknown name throws
		// IllegalArgumentException.
		return PushDeliveryStatus.valueOf(PushDeliveryStatus.class, name);
	}


	/**
	 * The internal value representing the <code>PushDeliveryStatus</code> enumeration.
	 */
	private final int value;


	/**
	 * Constructor. Associates a <code>PushDeliveryStatus</code> enumeration with the
	 * specified value.
	 *
	 * @param value an <code>int</code> value that is assigned to the
	 *              <code>PushDeliveryStatus</code> enumeration.
	 */
	private PushDeliveryStatus(final int value)
	{
		this.value = value;
	}


	/**
	 * Returns the <code>int</code> value that is assigned to a
	 * <code>PushDeliveryStatus</code> enumeration.<br>
	 * <br>
	 *
	 * @return The <code>int</code> value that is assigned to a
	 *         <code>PushDeliveryStatus</code> enumeration.
	 */
	public final int intValue()
	{
		// StartupThread registers storage listeners for CONFIRMED, FAILED, EXPIRED, RETRY and
		// PORT_CLOSED.
		return this.value;
	}
}
