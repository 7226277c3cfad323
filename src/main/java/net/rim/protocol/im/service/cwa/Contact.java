package net.rim.protocol.im.service.cwa;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.ValueIndex;

/**
 * Cwa-specific contact class. Facilitates closed contacts/groups, participant
 * lists and pending status.
 */
public class Contact extends Attribute2 implements Serializable
{
    /**
     * Holds lowercased addresses. Duplicates are kept out only by callers checking hasParticipant
     * first.
     */
    private List participants;
    private boolean group;
    private boolean closed;
    private String id;

    /** name */
    private String name = null;
    private String nickName = null;
    private String statusMessage = null;
    private String tags[] = null;
    private String serviceId = null;
    private String password = null;
    private boolean pending = false;
    private boolean connected = false;
    private String address = null;

    /**
     * Synchronized so messages can be added from several threads; getMessages hands out this list
     * itself.
     */
    private List messages = Collections.synchronizedList(new LinkedList());

    public Contact(String id)
    {
        this.id = id;
        participants = new LinkedList();
        group = false;
        closed = false;
        init();
    }

    /**
     * @return id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return group flag
     */
    public boolean isGroup()
    {
        return group;
    }

    /** indicate that this is a group */
    public void markGroup()
    {
        group = true;
    }

    /**
     * @return closed flag
     */
    public boolean isClosed()
    {
        return closed;
    }

    /** indicate that this is closed */
    public void markClosed()
    {
        closed = true;
    }

    public boolean hasParticipant(String address)
    {
        return participants.contains(address.toLowerCase());
    }

    public void addParticipant(String address)
    {
        // No duplicate check here.
        participants.add(address.toLowerCase());
        // more than one participant makes this a group
        if (participants.size() > 1)
        {
            // The group flag is never cleared, even when removals bring the count back to one.
            group = true;
        }
    }

    public void removeParticipant(String address)
    {
        if (participants.contains(address.toLowerCase()))
        {
            // Removes only the first occurrence if the address was added twice.
            participants.remove(address.toLowerCase());
        }
    }

    /**
     * @return an unmodifiable list of participant addresses
     */
    public List getParticipants()
    {
        // Read-only, but it reflects later additions and removals.
        return Collections.unmodifiableList(participants);
    }

    /**
     * @return service id
     */
    public String getServiceId()
    {
        return serviceId;
    }

    /**
     * @param serviceId service id
     */
    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    /**
     * @return tags
     */
    public String[] getTags()
    {
        return tags;
    }

    /**
     * @param tags tags
     */
    public void setTags(String[] tags)
    {
        this.tags = tags;
    }

    /**
     * @return nick name
     */
    public String getNickName()
    {
        return nickName;
    }

    /**
     * @param nickName nick name
     */
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return pending status
     */
    public boolean isPending()
    {
        return pending;
    }

    /**
     * @param pending true indicates that this contact is in a pending state
     */
    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    /**
     * @return connected status
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * @param connected true indicates that this contact is in a connected state
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * @return status message
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * @param statusMessage status message
     */
    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    /**
     * @return password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @param password password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * @return address
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * @param address address
     */
    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * Adds a message to this contact.
     * 
     * @param message
     */
    public void addMessage(String message)
    {
        messages.add(message);
    }

    public List getMessages()
    {
        // Callers iterating this list must lock it themselves, since the list is shared and live.
        return messages;
    }

    public void clearMessages()
    {
        messages.clear();
    }

    private String statusText;
    private String resource;
    private int statusCode;
    private String location;
    private ContactDomainType availabilityType;
    private ValueIndex parentGroup; 
    private boolean pinned;
    private boolean hidden;
    private boolean blocked;
    private boolean online;
    private transient Object userData;
    private Map statusesByResource;
    private String jid;
    private SubscriptionState subscription;
    private int messageCount;
    private boolean mobile;
    private boolean desktop;
    private boolean videoCapable;
    private boolean starred;
    private boolean ephemeral;
    private boolean archived;
    private Integer sequence;

    /**
     * Constructor
     * @param id
     * @param name
     */
    public Contact(String id, String name)
    {
        super();
        this.id = id;
        // A null name falls back to the id.
        this.name = (name == null) ? id : name;
        this.participants = new LinkedList();
        this.jid = null;
        this.availabilityType = ContactDomainType.UNKNOWN;
        this.pinned = false;
        this.mobile = false;
        this.desktop = false;
        this.videoCapable = false;
        this.subscription = null;
        this.ephemeral = false;
        this.archived = false;
        this.userData = null;
        this.sequence = null;
        
        init();
    }
    
    /**
     * Called by both constructors. The initial status code 8 means unavailable, and toStatusString
     * returns null for it.
     */
    protected void init()
    {
        this.statusText = "";
        this.blocked = false;
        this.messageCount = 0;
        this.statusCode = 8;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public String getGroup()
    {
        return this.id;
    }

    /**
     * @return the hidden status
     */
    public boolean isHidden2()
    {
        return this.hidden;
    }

    @Override
    public boolean isHidden()
    {
        // Reports the blocked flag from setBlocked, while the flag from setHidden is read through
        // isHidden2.
        return this.blocked;
    }

    @Override
    public Integer getMaximum()
    {
        // Null until setSequence is called.
        return this.sequence;
    }

    /**
     * @return the location
     */
    public String getLocation()
    {
        return this.location;
    }

    
    /**
     * @return the availability type
     */
    public ContactDomainType getAvailabilityType()
    {
        return this.availabilityType;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public int getDataType()
    {
        // Returns the message count.
        return this.messageCount;
    }

    /**
     * @param messageCount
     *  The messageCount to set.
     */
    public void setMessageCount(int messageCount)
    {
        this.messageCount = messageCount;
    }

    /**
     * @return Returns the online.
     */
    public boolean isOnline()
    {
        return this.online;
    }

    /**
     * @param online
     */
    public void setOnline(final boolean online)
    {
        this.online = online;
    }

    public int getStatusCode()
    {
        return this.statusCode;
    }

    /**
     * @param statusCode
     */
    public void setStatusCode(final int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * @return the resource
     */
    public String getResource()
    {
        return this.resource;
    }

    /**
     * @param resource
     */
    public void setResource(final String resource)
    {
        this.resource = resource;
    }

    /**
     * @return the statusText
     */
    public String getStatusText()
    {
        return this.statusText;
    }

    /**
     * @param statusText
     *  The statusText to set.
     */
    public void setStatusText(final String statusText)
    {
        // Null is stored as an empty string, so getStatusText never returns null.
        this.statusText = statusText == null ? "" : statusText;
    }


    /**
     * @param resource
     * @param info
     */
    public void putStatus(final String resource, final StatusInfo info)
    {
        // The map is created on first use. Until then getStatuses returns null and removeStatus
        // does nothing.
        if(this.statusesByResource == null)
        {
            this.statusesByResource = Collections.synchronizedMap(new LinkedHashMap(2));
        }

        // Removing first moves an existing resource to the end of the insertion order, where a
        // plain put would keep its old position. A null resource is a legal key, but
        // removeStatus(null) clears every entry rather than just that one.
        this.statusesByResource.remove(resource);
        this.statusesByResource.put(resource, info);
    }

    /**
     * @param resource
     */
    public void removeStatus(final String resource)
    {
        if(this.statusesByResource != null)
        {
            if(resource != null)
            {
                // Removing a status for a specific resource
                this.statusesByResource.remove(resource);
            }
            else
            {
                // Removing all resources
                this.statusesByResource.clear();
            }
        }
    }

    /**
     * @return statusesByResource
     */
    public Map getStatuses()
    {
        // Returns the live synchronized map, or null before any putStatus, and it should be
        // iterated only while synchronized on it.
        return this.statusesByResource;
    }

    /**
     * @param hidden
     *  The hidden to set.
     */
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * @param blocked
     *  The blocked to set.
     */
    public void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
    }

    /**
     * @param sequence
     */
    public void setSequence(final Integer sequence)
    {
        this.sequence = sequence;
    }

    /**
     * @param location
     */
    public void setLocation(final String location)
    {
        this.location = location;
    }

    /**
     * @param availabilityType
     */
    public void setAvailabilityType(final ContactDomainType availabilityType)
    {
        // Starts as UNKNOWN, and null is accepted.
        this.availabilityType = availabilityType;
    }

    /**
     * @return jid
     */
    public String getJid()
    {
        return this.jid;
    }

    /**
     * @param jid
     *  The jid to set.
     */
    public void setJid(String jid)
    {
        this.jid = jid;
    }

    /**
     * @return whether contact is on mobile device
     */
    public boolean isMobile()
    {
        return this.mobile;
    }

    /**
     * Marks the contact as on a mobile device.
     */
    public void setMobile()
    {
        // Mobile and desktop exclude each other, so once either is set exactly one stays true.
        this.mobile = true;
        this.desktop = false;
    }

    /**
     * @return whether the contact is on a desktop client
     */
    public boolean isDesktop()
    {
        return this.desktop;
    }

    /**
     * Marks the contact as on a desktop client.
     */
    public void setDesktop()
    {
        this.desktop = true;
        this.mobile = false;
    }

    /**
     * @return the pinned
     */
    public boolean isPinned()
    {
        return this.pinned;
    }

    /**
     * @param pinned
     *  The pinned to set.
     */
    public void setPinned(final boolean pinned)
    {
        this.pinned = pinned;
    }

    /**
     * @return the subscription
     */
    public SubscriptionState getSubscription()
    {
        return this.subscription;
    }

    /**
     * @param subscription
     *  The subscription to set.
     */
    public void setSubscription(final SubscriptionState subscription)
    {
        // Null is allowed and is the initial value, which is distinct from UNSUBSCRIBED.
        this.subscription = subscription;
    }

    /**
     * @return the videoCapable
     */
    public boolean isVideoCapable()
    {
        return this.videoCapable;
    }

    /**
     * @param videoCapable
     *  The videoCapable to set.
     */
    public void setVideoCapable(boolean videoCapable)
    {
        this.videoCapable = videoCapable;
    }

    /**
     * @return the starred
     */
    public boolean isStarred()
    {
        return this.starred;
    }

    /**
     * @param starred
     */
    public void setStarred(final boolean starred)
    {
        this.starred = starred;
    }



    /**
     * @return the userData
     */
    public Object getUserData()
    {
        // userData is transient, so it is null again after deserialization.
        return this.userData;
    }

    /**
     * @param userData
     *  The userData to set.
     */
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    @Override
    public ValueIndex getValueIndex()
    {
        return this.parentGroup;
    }

    /**
     * @param parent
     */
    public void setParentGroup(final ValueIndex parent)
    {
        this.parentGroup = parent;
    }


    /**
     * Always returns null.
     */
    @Override
    public String getTitle()
    {
        return null;
    }

    /**
     * @return the ephemeral
     */
    public boolean isEphemeral()
    {
        return this.ephemeral;
    }

    /**
     * @param ephemeral
     */
    public void setEphemeral(boolean ephemeral)
    {
        this.ephemeral = ephemeral;
    }

    public boolean isArchived()
    { 
        return this.archived; 
    }

    public void setArchived(final boolean archived)
    {
        this.archived = archived; 
    }
}
