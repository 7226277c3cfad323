package net.rim.ippp.ocwa.presence;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.proxy.server.gateway.im.messaging.SessionEntry;
import net.rim.ippp.jabber.session.ExchangeInfo;

/**
 * A contact holding presence state, per-name participant sets, attributes, a table of known
 * contacts and listeners grouped by name.
 */
public class ImContact extends BaseSetting
{
  private String userId;
  private String displayName;
  private String awayMessage;
  private boolean visible;
  private int status;
  private Map participants;
  private Map attributes;
  private String sessionKey;
  private Map listenerMap;
  private Map contacts;
  private SessionEntry entry;
  private PresenceSession group;
  private boolean loaded;
  
  public PresenceSession getGroup()
  {
    return group;
  }
  
  /**
   * @param group The group to set.
   */
  public void setGroup(PresenceSession group)
  {
    this.group = group;
  }

  /**
   * Resets all state. The maps are synchronized wrappers, but the check-then-act steps below span
   * two calls and are not atomic.
   */
  private void initMaps()
  {
    loaded = false;
    sessionKey = null;
    participants = Collections.synchronizedMap(new HashMap());
    // The TreeMap keeps attributes sorted by key and rejects null keys.
    attributes = Collections.synchronizedMap(new TreeMap());
    contacts = Collections.synchronizedMap(new HashMap());
    listenerMap = Collections.synchronizedMap(new HashMap());
  } 
  
  /**
   * @return true once a session key has been set.
   */
  public synchronized boolean isConnected()
  {
    return sessionKey != null; 
  }
  
  public synchronized String getSessionKey()
  {
    return sessionKey;
  }
  
  /**
   * @param key The session key to set.
   */
  public synchronized void setSessionKey(String key)
  {
    this.sessionKey = key;
  }
  
  public ImContact(String sessionKey)
  {
    // The key serves as both user id and display name.
    this.userId = sessionKey;
    this.displayName = sessionKey;
    initMaps();
  }
  
  public ImContact(String sessionKey, String displayName)
  {
    this.userId = sessionKey;
    // A null display name falls back to the key.
    this.displayName = ((displayName == null) ? sessionKey : displayName);
    initMaps();
  }
  
  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting#isGroup()
   */
  @Override
  public boolean isGroup()
  {
    return false;
  }
  
  /**
   * @return Returns the name.
   */
  public String getName()
  {
    return displayName; 
  }
  
  public boolean isHidden()
  {
    return loaded;
  }

  public String getValue()
  {
    return userId;
  }

  public void setDisplayName(String displayName)
  {
    // Null is ignored, so the name can never be cleared.
    if (displayName != null)
      this.displayName = displayName;
  }
  
  public boolean isEnabled()
  {
    return false;
  }
  
  /**
   * @return Returns the visible flag.
   */
  public boolean isVisible()
  {
    return visible;
  }

  /**
   * @param visible The visible to set.
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /**
   * @return Returns the status.
   */
  public int getStatus()
  {
    return status;
  }

  /**
   * @param status The status to set.
   */
  public void setStatus(int status)
  {
    this.status = status;
  }

  /**
   * @return Returns the awayMessage.
   */
  public String getAwayMessage()
  {
    return awayMessage;
  }

  /**
   * @param awayMessage The awayMessage to set.
   */
  public void setAwayMessage(String awayMessage)
  {
    this.awayMessage = awayMessage;
  }
  
  /**
   * The set for atName is created on first use. These sets are plain HashSets with no
   * synchronization of their own.
   */
  public void addParticipant(String atName, String participant)
  {
    Set temp = null;
    if (hasContact(atName))
    {
      temp = (Set)participants.get(atName);
    }
    else
    {
      temp = new HashSet();
      participants.put(atName, temp);
    }
    
    if (temp.contains(participant) == false)
    {
      temp.add(participant);
    }
  }
  
  /**
   * An unknown atName or participant is ignored.
   */
  public void removeParticipant(String atName, String participant)
  {
    if (hasContact(atName))
    {
      Set temp = (Set)participants.get(atName);
      if (temp.contains(participant))
      {
        temp.remove(participant);
      }
    }
  }
  
  public void removeParticipants(String atName)
  {
    participants.remove(atName);
  }
  
  public void putAttribute(String key, ExchangeInfo value)
  {
    attributes.put(key, value);
  } 
  
  public ExchangeInfo getAttribute(String key)
  {
    // Returns null both for a missing key and for a stored null.
    if (attributes.containsKey(key))
      return (ExchangeInfo)attributes.get(key);
    else
      return null;
  }
  
  /**
   * @return Returns the entry.
   */
  public SessionEntry getEntry()
  {
    return entry;
  }

  /**
   * @param entry The entry to set.
   */
  public void setEntry(SessionEntry entry)
  {
    this.entry = entry;
  }
  
  public boolean hasContact(String atName)
  {
    return participants.containsKey(atName);
  }
  
  public boolean hasParticipant(String atName, String participant)
  {
    if (hasContact(atName))
    {
      return ((Set)participants.get(atName)).contains(participant);
    }
    return false;
  }
  
  /**
   * Maps each id to the display name of a known contact, or to the id itself
   * when no name is known.
   */
  public String[] resolveNames(String[] participants)
  {
    // The result has one entry per input, in the same order. For example, ["a","b"], with only "a"
    // known as "Ann", gives ["Ann","b"].
    String[] result = new String[participants.length];
    
    for (int i=0; i<participants.length; i++)
    {
      ImContact nameResolved = (ImContact)contacts.get(participants[i]);
      if (nameResolved == null || nameResolved.getName() == null)
        result[i] = participants[i];
      else
        result[i] = nameResolved.getName();
    }
    
    return result;
  }
  
  /**
   * @return Returns the loadedFlag.
   */
  public boolean isLoadedFlag()
  {
    return loaded;
  }

  /**
   * @param loadedFlag The loadedFlag to set.
   */
  public void setLoaded(boolean loadedFlag)
  {
    this.loaded = loadedFlag;
  }

  /**
   * @return Returns the listenerMap.
   */
  public synchronized Map getListenerMap()
  {
    return listenerMap;
  }


  /**
   * @param listenerMap The listenerMap to set.
   */
  public synchronized void setListenerMap(Map listenerMap)
  {
    this.listenerMap = listenerMap;
  }
  
  public synchronized void removeContact(String name)
  {
    contacts.remove(name);
  }
  
  public synchronized void addContact(String name, ImContact contact)
  {
    contacts.put(name, contact);
  }
  
  public synchronized ImContact getContact(String name)
  {
    return (ImContact)contacts.get(name); 
  }
  
  public synchronized ImContact[] getContacts()
  {
    // Returns a snapshot; later changes to the table do not affect it.
    return (ImContact[])contacts.values().toArray(new ImContact[0]); 
  }
  
  public synchronized void addListener(BaseSetting listener, String atName)
  {
    // A null atName registers nothing.
    if (atName != null)
    {
      ValueGroup concurrents = null;
      if (listenerMap.containsKey(atName))
        concurrents = (ValueGroup)listenerMap.get(atName);
      else
      {
        // The first listener under a name creates its ListenerList.
        concurrents = new ListenerList(atName);
        listenerMap.put(atName, concurrents);
      }
      concurrents.accepts(listener);
    }
  }
  
  public synchronized void removeListener(BaseSetting listener, String atName)
  {
    // Names with no listeners are ignored.
    if (atName != null && listenerMap.containsKey(atName))
    {
      ((ValueGroup)listenerMap.get(atName)).rejects(listener);
    }
  }
  
  /**
   * @param domainId The value of the listener to look for.
   * @param atName The name the listeners are registered under.
   * @return true if a listener with that value is registered.
   */
  public synchronized boolean hasListener(String domainId, String atName)
  {
    if (atName != null && listenerMap.containsKey(atName))
    {
      BaseSetting[] concurrents = (((ValueGroup)listenerMap.get(atName)).getItems());
      if (concurrents != null)
      {
        for (int i=0; i<concurrents.length; i++)
        {
          // Matches on value, not identity. A listener whose getValue is null throws here.
          if (concurrents[i].getValue().equals(domainId))
          {
            return true;
          }
        }
      }
    }
    return false;
  }


}
