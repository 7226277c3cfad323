package net.rim.protocol.im.service.cwa;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Cwa-specific contact class. Facilitates closed contacts/groups, participant
 * lists and pending status.
 */
public class Contact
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
}
