/*
 * Holds one contact's presence as nullable fields, where null means a value was not given. This
 * lets a partial update be folded into a stored value with merge and then written out with
 * fillPacket. merge copies non-null fields from its argument over this object. hasData tells
 * whether any of the presence fields it checks is set. fillPacket picks the basic or the extended
 * packet form by client version.
 */
package net.rim.protocol.im.service;

import java.util.Hashtable;

import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;


public class PresenceInfo
{
	private String contactId;

	private Boolean online;

	private Boolean busy;

	private Integer priority;

	private String message;

	private String avatarData;

	private Integer avatarType;

	private Integer flags;

	private Hashtable attributes;

	private Integer stealthLevel;

	private String statusText;

	private String customMessage;

	public PresenceInfo()
	{
	}

	/**
	 * Null fields of the argument leave this object's values alone, and contactId is never copied.
	 * Example: this has online=true and message "away"; merging online=false with message null
	 * gives online=false and message "away". The attributes Hashtable is taken by reference. The
	 * argument must not be null.
	 */
	public void merge(PresenceInfo presenceInfo)
	{
		if (presenceInfo.online != null)
		{
			this.online = presenceInfo.online;
		}

		if (presenceInfo.busy != null)
		{
			this.busy = presenceInfo.busy;
		}

		if (presenceInfo.priority != null)
		{
			this.priority = presenceInfo.priority;

			// The status text belongs to the priority and is taken along with it
			this.statusText = presenceInfo.statusText;
		}

		if (presenceInfo.message != null)
		{
			this.message = presenceInfo.message;
		}

		if (presenceInfo.avatarData != null)
		{
			this.avatarData = presenceInfo.avatarData;
		}

		if (presenceInfo.avatarType != null)
		{
			this.avatarType = presenceInfo.avatarType;
		}

		if (presenceInfo.flags != null)
		{
			this.flags = presenceInfo.flags;
		}

		if (presenceInfo.attributes != null)
		{
			this.attributes = presenceInfo.attributes;
		}

		if(presenceInfo.stealthLevel != null)
		{
			this.stealthLevel = presenceInfo.stealthLevel;
		}

		if(presenceInfo.customMessage != null)
		{
			this.customMessage = presenceInfo.customMessage;
		}
	}

	/**
	 * Package-private constructor for the basic fields; the avatar, flags, attributes, stealth and
	 * text fields stay null until set.
	 */
	PresenceInfo(String contactId, Boolean online, Boolean busy,
			Integer priority, String message)
	{
		this.contactId = contactId;
		this.online = online;
		this.busy = busy;
		this.priority = priority;
		this.message = message;
	}

	public String getCustomMessage()
	{
		return customMessage;
	}

	public void setCustomMessage(String statusMessage)
	{
		this.customMessage = statusMessage;
	}

	public Boolean getOnline()
	{
		return online;
	}

	public void setOnline(Boolean online)
	{
		this.online = online;
	}

	public String getContactId()
	{
		return contactId;
	}

	public void setContactId(String contact)
	{
		this.contactId = contact;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Boolean getBusy()
	{
		return busy;
	}

	public void setBusy(Boolean busy)
	{
		this.busy = busy;
	}

	public Integer getPriority()
	{
		return priority;
	}

	public void setPriority(Integer priority)
	{
		this.priority = priority;
	}

	public String getAvatarData()
	{
		return avatarData;
	}

	public void setAvatarData(String avatarData)
	{
		this.avatarData = avatarData;
	}

	public Integer getAvatarType()
	{
		return avatarType;
	}

	public void setAvatarType(Integer avatarType)
	{
		this.avatarType = avatarType;
	}

	public Integer getFlags()
	{
		return flags;
	}

	public void setFlags(Integer flags)
	{
		this.flags = flags;
	}

	public Integer getStealthLevel()
	{
		return stealthLevel;
	}

	public void setStealthLevel(Integer stealthLevel)
	{
		this.stealthLevel = stealthLevel;
	}

	public Hashtable getAttributes()
	{
		return attributes;
	}

	public void setAttributes(Hashtable attributes)
	{
		this.attributes = attributes;
	}

	public String getStatusText()
	{
		return statusText;
	}

	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	/**
	 * Returns at the first non-null field it finds; contactId is not checked, so an object holding
	 * only a contact id reports no data.
	 */
	public boolean hasData()
	{
		if (online != null)
		{
			return true;
		}

		if (busy != null)
		{
			return true;
		}

		if (priority != null)
		{
			return true;
		}

		if (message != null)
		{
			return true;
		}

		if (avatarData != null)
		{
			return true;
		}

		if (avatarType != null)
		{
			return true;
		}

		if (flags != null)
		{
			return true;
		}

		if (attributes != null)
		{
			return true;
		}

		if (stealthLevel != null)
		{
			return true;
		}

		if (statusText != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns null without writing when there is no contact id; otherwise it returns the given
	 * packet, whether or not anything was written to it.
	 */
	ImPacket fillPacket(ImPacket pkt, int clientVersion, int cookie)
	{
		if (this.getContactId() == null)
		{
			return null;
		}

		// Clients before 2.0.0 (other than version 900) only understand the basic presence update
		if (clientVersion < 20000 && clientVersion != 900)
		{
			// An older client gets nothing when avatar data or type is set: a warning is logged
			// and the packet comes back unwritten. Example: clientVersion 10500 with avatarType
			// set writes nothing.
			if ((this.avatarData != null) || (this.avatarType != null))
			{
				Logger2.log(LogService.LEVEL_WARN,
						"Server attempted to send avatar presence when client < 2.0.0");
				return pkt;
			}
		}

		// Same test as above; reaching here with an older client means no avatar field is set.
		if ((clientVersion < 20000 && clientVersion != 900))
		{
			// The basic form needs primitives, so unset fields become defaults: online and busy
			// become false, and priority becomes -1.
			boolean onLine = (this.getOnline() == null) ? false : this
					.getOnline().booleanValue();

			boolean busy = (this.getBusy() == null) ? false : this.getBusy()
					.booleanValue();

			int priority = (this.getPriority() == null) ? -1 : this
					.getPriority().intValue();
			pkt.writeUpdatePresence(this.getContactId(), onLine, busy,
					priority, this.getMessage());
		}
		else
		{
			// Version 900 and versions from 20000 up get the extended form, with boxed values
			// passed as they are, nulls included.
			pkt.writePresenceExtended(this.getContactId(), this.getOnline(),
					this.getBusy(), this.getPriority(), this.getMessage(),
					this.getAvatarData(), this.getAvatarType(),
					this.getFlags(), this.getStatusText(), this
							.getAttributes(), this.getStealthLevel(),
					this.getCustomMessage());
		}
		return pkt;
	}
}
