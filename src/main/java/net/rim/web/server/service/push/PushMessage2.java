package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.DeviceId;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MdsConnection;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.web.server.service.pap.AddressParser;
import net.rim.web.server.service.push.exception.DeviceNotCoveredException;
import net.rim.web.server.service.push.exception.PushException;

/**
 * The PushMessage object is used to represent the PPG's internal message state.
 */
public class PushMessage2
{
    private String pushId;
    private boolean isNew = false;
    private String correlationId = null;
    private Date timestamp = null;
    private String senderId = null;
    private String errorDetail = null;
    private boolean requiresAck = false;
    /**
     * Starts as "unknown". merge ranks "unknown" below the failure states and above "pending".
     */
    private String messageState = "unknown";
    /**
     * Null until addSrpId or setSrpIds is called. merge, isMdsDestination and buildPinsBySrpId
     * iterate it without a null check.
     */
    private List srpIds = null;
    private Date deliveredTime = null;
    private String deliveryMethod = null;

    private boolean flagged = false;
    private String sourceName = null;
    private String destination = null;
    private String pushAddress = null;
    private List pins = null;
    private boolean active = false;
    private PushException failure = null;
    private boolean suspended = false;
    private boolean persisted = false;
    /**
     * Filled by buildPinsBySrpId. getPinsForSrpId throws NullPointerException if that has not run.
     */
    private HashMap pinsBySrpId = null;

    /**
     * This method generates a pushId by appending the destination address to the id.
     * @param id The base pushId
     * @param destination The destination for which the message is intended.
     * @return The pushId
     */
    public static String buildPushId(String id, String destination)
    {
        return id + " " + destination + PushService.PUSH_DOMAIN;
    }

    /**
     * This method strips the domain from the pushId
     * @param pushId The pushId provided by the client
     * @return The pushId without the domain portion
     */
    public static String stripDomain(String pushId)
    {
        if (pushId.endsWith(PushService.PUSH_DOMAIN))
        {
            int pos = pushId.lastIndexOf(' ');

            if (pos != -1)
                return pushId.substring(0, pos);
        }

        // A domain-suffixed id with no space at all is returned whole, domain included.
        return pushId;
    }

    /** 
     * This method merges a new instance of PushMessage with an existing instance.
     * @param msg The new instance of the message
     */
    public void merge(PushMessage2 msg)
    {
        // Differing states resolve to the first of these found on either side: rejected,
        // cancelled, undeliverable, timeout, expired, aborted, unknown, pending. If neither state
        // is listed, this message keeps its own.
        if (!this.getMessageState().equals(msg.getMessageState()))
        {
            if (this.messageState.equals("rejected") || msg.getMessageState().equals("rejected"))
            {
                this.messageState = "rejected";
            }
            else if (this.messageState.equals("cancelled") || msg.getMessageState().equals("cancelled"))
            {
                this.messageState = "cancelled";
            }
            else if (this.messageState.equals("undeliverable") || msg.getMessageState().equals("undeliverable"))
            {
                this.messageState = "undeliverable";
            }
            else if (this.messageState.equals("timeout") || msg.getMessageState().equals("timeout"))
            {
                this.messageState = "timeout";
            }
            else if (this.messageState.equals("expired") || msg.getMessageState().equals("expired"))
            {
                this.messageState = "expired";
            }
            else if (this.messageState.equals("aborted") || msg.getMessageState().equals("aborted"))
            {
                this.messageState = "aborted";
            }
            else if (this.messageState.equals("unknown") || msg.getMessageState().equals("unknown"))
            {
                this.messageState = "unknown";
            }
            else if (this.messageState.equals("pending") || msg.getMessageState().equals("pending"))
            {
                this.messageState = "pending";
            }
        }

        // Locks only this message; msg's list is read through its own synchronized getter. addAll
        // throws NullPointerException if either list is null.
        synchronized (this)
        {
            this.srpIds.addAll(msg.getSrpIds());
        }

        // The later delivery time wins. The method stays "confirmed" only if both sides were
        // confirmed. If either side has no delivery time, both fields are cleared.
        if ((this.deliveredTime != null) && (msg.getDeliveredTime() != null))
        {
            this.deliveredTime = (this.deliveredTime.getTime() > msg.getDeliveredTime().getTime()) ? this.deliveredTime : msg.getDeliveredTime();

            this.deliveryMethod = (this.deliveryMethod.equals("confirmed") && msg.getDeliveryMethod().equals("confirmed")) ? "confirmed"
                                    : "unconfirmed";
        }
        else
        {
            this.deliveredTime = null;
            this.deliveryMethod = null;
        }
    }

    /**
     * This method appends the destination and domain(PushService.PUSH_DOMAIN) to the pushId.
     */
    public synchronized void appendDomain()
    {
        // The suffix check keeps this idempotent, so a second call does not append the destination
        // again. The destination used is whatever is set when this is called.
        if ((pushId != null) && (!pushId.endsWith(PushService.PUSH_DOMAIN)))
            pushId = buildPushId(pushId, destination);
    }

    /**
     * This method determines if the destination is a valid PIN, Email Address or internal destination.
     * @return True if valid otherwise false
     */
    public boolean isValidDestination()
    {
        // Checks run in order: device id, then Internet address, then the "$" internal prefix.
        // Only NumberFormatException and AddressException fall through to the next check; any
        // other exception propagates.
        boolean valid = false;

        try
        {
            DeviceId.parse(destination);
            valid = true;
        }
        catch (NumberFormatException ex)
        {
            try
            {
                InternetAddress addr = new InternetAddress(destination);
                addr.validate();
                valid = true;
            }
            catch (AddressException ex2)
            {
                valid = isInternalDestination();
            }
        }

        return valid;
    }
    
    /**
     * Checks whether the destination is internal or not.
     * @return true is destination is Internal, otherwise false
     */
    public boolean isInternalDestination()
    {
        if (destination != null)
        {
            return destination.startsWith(PushService.DEVICE_PREFIX);
        }
        return false;
    }   

    /** 
     * Gets the base pushId associated with the message (without the push domain suffix
     * and without any appended destination). 
     * @return baseAddress
     */
    public synchronized String getBaseAddress()
    {
        return stripDomain(pushId);
    }

    /** 
     * Gets the timestamp associated with the push message.
     * @return timestamp
     */
    public synchronized Date getTimestamp()
    {
        return timestamp;
    }

    /** 
     * Sets the timestamp associated with the push message.
     * @param timestamp
     */
    public synchronized void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Gets the correlation ID associated with the message.
     * @return correlationId
     */
    public synchronized String getCorrelationId()
    {
        return correlationId;
    }

    /**
     * Sets the correlation ID associated with the message.
     * @param correlationId
     */
    public synchronized void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }

    /**
     * Set whether or not this is a new message.
     * @param isNew
     */
    public synchronized void setNew( boolean isNew )
    {
        this.isNew = isNew;
    }    

    /**
     * Gets whether or not this is a new message.
     * @return boolean
     */
    public synchronized boolean isNew()
    {
        return isNew;
    }

    /** 
     * Sets the UserId of the message sender.
     * @param senderId
     */
    public synchronized void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    /** 
     * Gets the UserId of the message sender.  
     * @return senderId
     */
    public synchronized String getSenderId()
    {
        return senderId;
    }

    /** 
     * Sets whether or not an acknowledgment message is enabled.
     * @param requiresAck
     */
    public void setRequiresAck(boolean requiresAck)
    {
        this.requiresAck = requiresAck;
    }

    /** 
     * Gets an indication of whether or not an acknowledgment message is enabled.
     * @return requiresAck
     */
    public boolean isRequiresAck()
    {
        return requiresAck;
    }

    /** 
     * Sets the error detail message associated with the push message.
     * @param errorDetail
     */
    public void setErrorDetail(String errorDetail)
    {
        this.errorDetail = errorDetail;
    }

    /** 
     * Gets the error detail message associated with the push message.
     * @return errorDetail
     */
    public String getErrorDetail()
    {
        return errorDetail;
    }

    /** 
     * Sets the pushId associated with the message.
     * @param pushId
     */
    public synchronized void setPushId(String pushId)
    {
        this.pushId = pushId;
    }

    /** 
     * Gets the pushId associated with the message.
     * @return pushId
     */
    public synchronized String getPushId()
    {
        return pushId;
    }

    /** 
     * Sets the destination PIN or Email Address for the message.
     * @param destination
     */
    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    /** 
     * Gets the destination PIN or Email Address for the message.
     * @return destination
     */
    public String getDestination()
    {
        return destination;
    }

    /** 
     * Gets the message state.
     * @return messageState
     */
    public synchronized String getMessageState()
    {
        return messageState;
    }

    /** 
     * Sets the message state.
     * @param messageState
     */
    public synchronized void setMessageState(String messageState)
    {
        this.messageState = messageState;
    }

    /** 
     * Gets the destination SRP IDs associated with the PushMessage.
     * @return srpIds
     */
    public synchronized List getSrpIds()
    {
        return srpIds;
    }

    /** 
     * Adds an SRP ID to the list of SRP IDs associated with the PushMessage.
     * @param srpId
     */
    public synchronized void addSrpId(String srpId)
    {
        if (srpIds == null)
            srpIds = new ArrayList();

        srpIds.add(srpId);
    }

    /** 
     * Sets the SRP IDs associated with the PushMessage.
     * @param srpIds
     */
    public synchronized void setSrpIds(List srpIds)
    {
        this.srpIds = srpIds;
    }

    /**
     * Is any SRP ID of this message connected to this MDS server?
     * @return True if it is, otherwise false
     */
    public synchronized boolean isMdsDestination()
    {
        // Read on every call. Iterating throws NullPointerException if srpIds is null.
        String mdsServerName = RimPublicProperties.getInstance().getProperty("MDSName");

        for (Iterator it = srpIds.iterator(); it.hasNext();)
        {
            MdsConnection conn = MdsConnectionRegistry.getInstance().getPrimaryConnection((String)it.next());
            // Only primary connections are considered, and names compare case-insensitively. An
            // SRP ID with no primary connection is skipped.
            if (conn != null && mdsServerName.equalsIgnoreCase(conn.getMDSName()))
                return true;
        }

        return false;
    }

    /** 
     * Gets the delivery time associated with the message.
     * @return deliveredTime
     */
    public synchronized Date getDeliveredTime()
    {
        return deliveredTime;
    }

    /** 
     * Sets the delivery time associated with the message.
     * @param deliveredTime
     */
    public synchronized void setDeliveredTime(Date deliveredTime)
    {
        this.deliveredTime = deliveredTime;
    }

    /** 
     * Sets whether this PushMessage is flagged.
     * @param flagged
     */
    public synchronized void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    /** 
     * Gets whether this PushMessage is flagged.
     * @return flagged
     */
    public synchronized boolean isFlagged()
    {
        return flagged;
    }

    /** 
     * Sets the source name associated with the message.
     * @param sourceName
     */
    public synchronized void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    /** 
     * Gets the source name associated with the message.
     * @return sourceName
     */
    public synchronized String getSourceName()
    {
        return sourceName;
    }

    /** 
     * Sets the push address (XML form) associated with the message.
     * @param pushAddress
     */
    public synchronized void setPushAddress(String pushAddress)
    {
        this.pushAddress = pushAddress;
    }

    /** 
     * Derives the destination from the push address.
     */
    public synchronized void resolveDestination() throws DeviceNotCoveredException
    {
        // Without a push address, the destination is cleared rather than kept.
        if (pushAddress != null)
        {
            AddressParser parser = new AddressParser(pushAddress);
            setDestination(parser.getDestination());
        }
        else
        {
            setDestination(null);
        }
    }

    /** 
     * Gets push address (XML form) associated with the message.
     * @return pushAddress
     */
    public synchronized String getPushAddress()
    {
        return pushAddress;
    }

    /** 
     * Gets the list of PIN destination addresses associated with the PushMessage.
     * @return pins
     */
    public synchronized List getPins()
    {
        return pins;
    }

    /** 
     * Sets the list of PIN destination addresses associated with the PushMessage.
     * @param pins
     */
    public synchronized void setPins(List pins)
    {
        this.pins = pins;
    }

    /**  
     * Gets the first PIN destination address for the PushMessage.
     * @return pin, or null if there is none
     */
    public synchronized String getPIN()
    {
        // A null list and an empty list both give null.
        if (pins == null || pins.size() == 0)
            return null;

        return (String)pins.get(0);
    }

    /** 
     * Adds a PIN destination to the list of destinations associated with the PushMessage.
     * @param pin
     */
    public synchronized void addPin(String pin)
    {
        if (pins == null)
            pins = new ArrayList(1);

        pins.add(pin);
    }

    /** 
     * Gets the delivery method for the PushMessage.
     * @return delivery method
     */
    public synchronized String getDeliveryMethod()
    {
        return deliveryMethod;
    }

    /** 
     * Sets the delivery method for the PushMessage.
     * @param method
     */
    public synchronized void setDeliveryMethod(String method)
    {
        this.deliveryMethod = method;
    }

    /** 
     * Sets whether this PushMessage is being actively processed.  Active
     * messages are not evicted from the PushMessageStore cache.
     * @param active
     */
    public synchronized void setActive(boolean active)
    {
        this.active = active;
    }

    /** 
     * Gets whether this PushMessage is being actively processed.
     * @return active
     */
    public synchronized boolean isActive()
    {
        return active;
    }

    /**
     * Sets the cause for a delivery failure and takes over its message state.
     * @param cause The cause of the failure, or null to clear it
     */
    public synchronized void setFailure(Throwable cause)
    {
        // A non-null cause also overwrites messageState with the state PushException derives from
        // it. Clearing with null leaves the state unchanged.
        if (cause != null)
        {
            this.failure = new PushException(cause);
            this.messageState = this.failure.getMessageState();
        }
        else
        {
            this.failure = null;
        }
    }

    /**
     * Returns the cause of a delivery failure encapsulated in a PushException object.
     * @return PushException
     */
    public synchronized PushException getFailure()
    {
        return failure;
    }

    /**
     * Sets whether or not this message is suspended.
     * @param suspended The new value of "suspended"
     */
    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    /**
     * Returns whether or not this message is suspended.
     * @return boolean
     */
    public boolean isSuspended()
    {
        return suspended;
    }

    /**
     * Returns whether or not this message has been persisted.
     * @return boolean
     */
    public boolean isPersisted()
    {
        return persisted;
    }

    /**
     * Sets the persisted status to true or false.
     * @param persisted
     */
    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
        SharedLogger.log(LogService.LEVEL_DEBUG,"---------  setPersisted,persisted =  "+this.persisted);
        
    }

    /**
     * Builds a map of the pin addresses corresponding to each SRP ID.
     */
    public void buildPinsBySrpId()
    {
        // Entries for SRP IDs not in the current list are kept. Each listed SRP ID gets a freshly
        // built list.
        if (pinsBySrpId == null)
            pinsBySrpId = new HashMap();
        
        DeviceMappings mappings = DeviceMappings.getInstance();

        for (Iterator it = srpIds.iterator(); it.hasNext();)
        {
            String id = (String)it.next();
            ArrayList pinsLocal = new ArrayList();

            for (Iterator it2 = pins.iterator(); it2.hasNext();)
            {
                String pin = (String)it2.next();                

                // SRP IDs compare case-insensitively against each PIN's mapping record.
                if (mappings.getMappingRecord(pin,false).getSrpId().equalsIgnoreCase(id))
                    pinsLocal.add(pin);

                // The put sits inside the PIN loop, so an SRP ID gets an entry only when pins is
                // non-empty.
                pinsBySrpId.put(id, pinsLocal);
            }
        }
    }
    
    /**
     * Gets the pin list for a given SRP ID.
     * @param srpId 
     * @return pins
     */
    public synchronized List getPinsForSrpId(String srpId)
    {
        // Null for an SRP ID that buildPinsBySrpId did not cover.
        return (List)pinsBySrpId.get(srpId);
    }
}
