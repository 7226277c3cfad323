package net.rim.web.server.service.push;

import java.util.Date;

import net.rim.shared.service.admin.MappingRecord;

/**
 * State of one push. Most accessors lock the instance, but setAcknowledged and the recipient,
 * cancelled, sender and category accessors do not, so those fields are read and written without
 * the lock. Every catch block rethrows the same exception, so callers see exactly what the body
 * throws.
 */
public class PushRequest
{

	//* the identifier for the push
	private String pushId;
	
	//* the push's current activity state
	private boolean active;
	
	//* the acknowledgement URL (can be null)
	private String ackUrl = null;
	
	//* the MIME type of the push
	private String contentType = null;
	
	//* the URL to which the push is targeted (can be null)
	private String targetUrl = null;
	
	//* the reply URL (can be null)
	private String replyUrl = null;
	
	//* the date at which time this push is meant to be delivered
	private Date deliveryTime = null;
	
	//* the date at which this push expires
	private Date expiryTime = null;
	
	//* the type of delivery that will be attempted
	private String deliveryMethod = null;
	
	//* boolean if this push has been acknowledged
	private boolean acknowledged = false;
	
	//* the recipient of this push
	private String recipient = null;
	
	//* the category of this push
	private String category = null;
	
	//* the sender of this push
	private String sender = null;
	
	//* boolean if this push has been cancelled
	private boolean cancelled = false;
	
	/**
	 * Stays null until setMappingRecord is called; the constructor does not set it.
	 */
	private MappingRecord mappingRecord;

	/**
	 * Constructs a new push request.
	 *
	 * @param pushId the push identifier
	 * @param method the delivery method
	 * @param active the initial active status
	 */
	public PushRequest( String pushId, String method, boolean active )
	{
		// pushId and deliveryMethod have no setters, so they keep these values for the object's
		// lifetime. Every field not set here starts null or false.
		this.pushId = pushId;
		deliveryMethod = method;
		// Unlike acknowledged and cancelled, which always start false, active takes its initial
		// value from the caller.
		this.active = active;
	}

	/**
	 * Gets the push request's identifier.
	 *
	 * @return the identifier
	 */
	public synchronized String getPushId()
	{
		try
		{
			return this.pushId;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}		
	}
	
	/**
	 * Get the URL to return the ACK message.
	 * 
	 * @return the ackUrl value.
	 */	
	public synchronized String getAckUrl()
	{
		try
		{
			return this.ackUrl;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
	}
	
	/**
	 * Set the URL to return the ACK message.
	 * 
	 * @param newValue - new value.
	 */	
	public synchronized void setAckUrl( String newValue )
	{
		try
		{
			this.ackUrl = newValue;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
		
	}

	/**
	 * Get the content type.
	 * 
	 * @return the content type value.
	 */	
	public synchronized String getContentType()
	{
		try
		{
			return this.contentType;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}

	/**
	 * Set the content type.
	 * 
	 * @param newValue - new value.
	 */	
	public synchronized void setContentType( String newValue )
	{
		try
		{
			this.contentType = newValue;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
		
	}
	
	/**
	 * Get the delivery time for this push request
	 * 
	 * @return the delivery time
	 */	
	public synchronized Date getDeliveryTime()
	{
		try 
		{
			// Returns the stored Date itself, not a copy, so a caller that changes it changes this
			// request's delivery time.
			return this.deliveryTime;
		} 
		catch ( IllegalArgumentException ia ) 
		{
			throw ia;
		}
		catch ( NullPointerException npe ) 
		{
			throw npe;
		}
	}
	
	/**
	 * Set the delivery time for this push request
	 * 
	 * @param newValue - new time to set
	 */	
	public synchronized void setDeliveryTime( Date newValue )
	{
		try 
		{
			// Keeps the caller's Date reference; later changes to that object show up here. Null
			// clears the time.
			this.deliveryTime = newValue;
		} 
		catch ( NullPointerException npe ) 
		{
			throw npe;
		}
		catch ( IndexOutOfBoundsException iob ) 
		{
			throw iob;
		}
	}	
	
	/**
	 * Get the expiry time for this push request
	 * 
	 * @return the expiry time
	 */	
	public synchronized Date getExpiryTime()
	{
		try 
		{
			// Returns the stored Date itself, so changing it changes this request's expiry.
			return this.expiryTime;
		} 
		catch ( IllegalArgumentException ia ) 
		{
			throw ia;
		}
		catch ( NullPointerException npe ) 
		{
			throw npe;
		}
	}
	
	/**
	 * Set the expiry time for this push request
	 * 
	 * @param newValue - new time to set
	 */	
	public synchronized void setExpiryTime( Date newValue )
	{
		try 
		{
			// Keeps the caller's Date reference; null clears the expiry.
			this.expiryTime = newValue;
		} 
		catch ( NullPointerException npe ) 
		{
			throw npe;
		}
		catch ( IndexOutOfBoundsException iob ) 
		{
			throw iob;
		}
	}
		
	/**
	 * Get the reply URL.
	 * 
	 * @return the reply URL.
	 */	
	public synchronized String getReplyUrl()
	{
		try
		{
			return this.replyUrl;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}

	/**
	 * Set the reply URL.
	 * 
	 * @param newValue the new value.
	 */	
	public synchronized void setReplyUrl( String newValue )
	{
		try
		{
			this.replyUrl = newValue;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
		
	}
	
	/**
	 * Get the target URL.
	 * 
	 * @return the target URL.
	 */	
	public synchronized String getTargetUrl()
	{
		try
		{
			return this.targetUrl;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}
	
	/**
	 * Set the target URL.
	 * 
	 * @param url the new value.
	 */	
	public synchronized void setTargetUrl( String url )
	{
		try
		{
			this.targetUrl = url;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}	
	
	/**
	 * Get the mapping record
	 * 
	 * @return the mapping record.
	 */	
	public synchronized MappingRecord getMappingRecord()
	{
		try
		{
			return this.mappingRecord;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}
	
	public synchronized void setMappingRecord( MappingRecord record )
	{
		try
		{
			// Null is accepted and clears the record.
			this.mappingRecord = record;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}
	
	/**
	 * Set the active status.
	 * 
	 * @param active the status
	 */	
	public synchronized void setActive( boolean active )
	{
		try
		{
			this.active = active;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}

	/**
	 * Check the active status
	 *
	 * @return the active flag
	 */	
	public synchronized boolean isActive()
	{
		try
		{
			return this.active;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}
	
	/**
	 * Get the delivery method that will be used by the push service to complete this delivery.
	 * 
	 * @return the delivery method
	 */	
	public synchronized String getDeliveryMethod()
	{
		try
		{
			return this.deliveryMethod;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}		
	}	
	
	/**
	 * Set the acknowledged status
	 * 
	 * @param acknowledged the status
	 */	
	public void setAcknowledged( boolean acknowledged )
	{
		try
		{
			// Unlike isAcknowledged, this setter takes no lock.
			this.acknowledged = acknowledged;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}

	/**
	 * Check the acknowledged status
	 *
	 * @return the acknowledged flag
	 */	
	public synchronized boolean isAcknowledged()
	{
		try
		{
			return this.acknowledged;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}
	
	/**
	 * Set the intended recipient of this push request
	 * 
	 * @param recipient the intended device
	 */	
	public void setRecipient( String recipient )
	{
		try
		{
			this.recipient = recipient;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}

	/**
	 * Get the intended recipient 
	 *
	 * @return the intended recipient
	 */	
	public String getRecipient()
	{
		try
		{
			return this.recipient;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
	}
	
	/**
	 * Set the cancelled status.
	 * 
	 * @param cancelled the status
	 */	
	public void setCancelled( boolean cancelled )
	{
		try
		{
			this.cancelled = cancelled;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}	
	}

	/**
	 * Check the cancelled status
	 *
	 * @return the cancelled flag
	 */	
	public boolean isCancelled()
	{
		try
		{
			return this.cancelled;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		
	}
	
	/**
	 * Set the sender
	 * 
	 * @param sender the sender
	 */	
	public void setSender( String sender )
	{
		try
		{
			this.sender = sender;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}

	/**
	 * Get the sender 
	 *
	 * @return the sender
	 */	
	public String getSender()
	{
		try
		{
			return this.sender;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
	}
	
	/**
	 * Set the category
	 * 
	 * @param category the new category
	 */	
	public void setCategory( String category )
	{
		try
		{
			this.category = category;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
		catch( IndexOutOfBoundsException iob )
		{
			throw iob;
		}
	}

	/**
	 * Get the category 
	 *
	 * @return the category
	 */	
	public String getCategory()
	{
		try
		{
			return this.category;
		}
		catch( IllegalArgumentException ia )
		{
			throw ia;
		}
		catch( NullPointerException npe )
		{
			throw npe;
		}
	}
}
