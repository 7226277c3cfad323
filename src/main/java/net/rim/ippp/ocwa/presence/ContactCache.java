/*
 * Process-wide session manager that creates and caches PresenceSession objects by key and offers a
 * shared cached thread pool. getInstance lazily builds the single instance. Because isEnabled
 * always returns false, it also calls the empty initialize on every call.
 */
package net.rim.ippp.ocwa.presence;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.im.service.ImProcessorThread;

public class ContactCache extends SessionManager
{

  private static ContactCache instance = null;
  
  /**
   * Threads are created on demand and reused once idle.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();
  
  public ContactCache()
  {
    
  }
  
  public static synchronized ContactCache getInstance()
  {
    if (instance == null)
      instance = new ContactCache();
 
    if (!instance.isEnabled())
      instance.initialize();

    return instance;
  }
    
  @Override
  public synchronized Session2 createSession(String domain, String key, ImProcessorThread thread) 
  {
    // The cast assumes every entry stored under this key is a PresenceSession. The first caller
    // for a key decides its domain and thread; later callers get the same session.
    PresenceSession session = (PresenceSession)sessions.get(key);
    if (session == null)
    {
      session = new PresenceSession(domain, key, thread);
      sessions.put(key, session);
    }
    return session;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.g.w.messaging.SessionManager#isEnabled()
   */
  @Override
  public boolean isEnabled()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.g.w.messaging.SessionManager#initialize()
   */
  @Override
  public void initialize()
  {
    
  }

  public static ExecutorService getExecutor()
  {
    return executor;
  }
}
