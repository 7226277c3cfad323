package net.rim.ippp.im.session;

import java.util.Enumeration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.protocol.im.service.IMSessionCallback;

/**
 * All service callback implementations will extend this object. This class maintains any generic service information and
 * behaviour, such as a Map of all active sessions for the created service.
 */
public abstract class AbstractImService
{
    /** map of all active sessions maintained by the specific callback object. */
    public ConcurrentHashMap<String, IMSessionCallback> sessions = new ConcurrentHashMap<String, IMSessionCallback>(2000);

    /** holds the login response */
    public int loginResponse = 0;

    /** identifier for service */
    public String serviceKey = null;

    /** The random number generated used for Conversation ID generation */
    private static Random conversationRandom = new Random();

    /**
     * True if the MDSMode system property is RELAY or SIMULATOR, false otherwise. This value is set in the static initializer.
     */
    public static boolean simulatedMode = false;

    /**
     * Creation of a service object requires an identifier.
     * 
     * @param key identifier of service
     */
    public AbstractImService(String key)
    {
        // The key becomes the suffix source for service-qualified property names. A null key makes
        // every lookup use the plain name.
        serviceKey = key;
    }
    
    /**
     * Checks whether this service instance can accept another concurrent session.
     * 
     * @return true if it has not reached max. false otherwise
     */
    public boolean checkMaxSessionsReached()
    {
        // 2000 applies when the property is missing or fails to parse.
        int maxSessions = 2000;
        
        try
        {
            maxSessions = getIntProperty("improxy.maxsessions", 2000);
        }
        catch (NumberFormatException nfe)
        {
            // if there's an issue with the property value we'll continue to use the default 2000 //
        }

        // a negative value in the properties file indicates unlimited number of concurrent sessions
        if (maxSessions < 0)
        {
            // A negative limit means unlimited, so the result is always true.
            return true;
        }
    
        // if we have not reached a limit yet
        if (sessions.size() <= maxSessions)
        {
            // The comparison is inclusive: with exactly 2000 stored sessions and limit 2000 the
            // result is still true.
            return true;
        }
    
        return false;
    }

    /**
     * Force a logout of all outstanding sessions.
     */
    public void sessionsLogout()
    {
        // 303 is the default logout code, the same code the timeout handler sends.
        sessionsLogout(303);
    }

    /**
     * Force a logout of all outstanding sessions. Uses the specified code to determine device response behaviour.
     * 
     * @param errorCode behaviour response for session logout
     */
    public void sessionsLogout(int errorCode)
    {
        ProxyLog.logAtLevel(3, ProxyLog.lookupKey("IM_SERVER_LOGOUT_STARTED"));
        // Holding the map's lock excludes onServiceLogout's loop. Plain put and remove calls on
        // the ConcurrentHashMap do not take this lock.
        synchronized (sessions)
        {
            // ConcurrentHashMap enumerations are weakly consistent, so removing entries during the
            // loop does not throw. Sessions added meanwhile may or may not be visited.
            Enumeration enumeration = this.sessions.keys();
            
            // Send a logout message to each session
            while (enumeration.hasMoreElements())
            {
                // Each session leaves the map before its logout is sent, so it stays removed even
                // if sending fails.
                SessionCallback session = (SessionCallback) this.sessions.remove(enumeration.nextElement());
                
                // A ServerException from one session is ignored so the remaining sessions are
                // still logged out.
                try
                {
                    // Sessions that support an end marker get an empty auth result first. Both
                    // branches then send the same code with the user ID.
                    if (session != null && session.supportsEndMarker())
                    {
                        // mark the session for end, then send the event code //
                        session.onAuthResult("");
                        session.getRequestSender().sendEventCode(errorCode, session.getUserId());
                    }
                    else if (session != null)
                    {
                        session.getRequestSender().sendEventCode(errorCode, session.getUserId());
                    }
                }
                catch (ServerException e)
                {
                }
            }
        }
        
        ProxyLog.logAtLevel(3, ProxyLog.lookupKey("IM_SERVER_LOGOUT_SESSIONS"));
    }

    /**
     * Remove all sessions, then call the logout method on the specific service instance.
     */
    public void serviceLogout()
    {
        serviceLogout(303);
    }

    /**
     * Remove all sessions, then call the logout method using the specified code to determine device response behaviour.
     * 
     * @param errorCode behaviour response for session logout
     */
    public void serviceLogout(int errorCode)
    {
        sessionsLogout(errorCode);

        // logout runs about a second after the sessions are cleared. An interrupt shortens the
        // wait, and the method carries on.
        try
        {
            // we can allow a second before continuing with additional cleanup //
            Thread.sleep(1000);
        }
        catch (InterruptedException ie)
        {
            // just evaluate what happened up to this point //
        }

        // The base logout does nothing; subclasses supply service-specific cleanup.
        this.logout();

        ProxyLog.logAtLevel(3, ProxyLog.lookupKey("IM_SERVER_LOGOUT_FINISHED"));
    }

    /**
     * Attempts to gracefully revert service data to an appropriate state, immediately before event to terminate a service instance.
     */
    public void logout()
    {
    }

    /**
     * True if service objects have determined it is safe to process network requests, or access static lookup tables.
     * 
     * @return false if ambiguous state is detected or log in failure otherwise
     */
    abstract public boolean isLoggedIn();

    /**
     * Obtain an existing session by specifying the session key.
     * 
     * @param key identifier of an existing session
     * @return existing session object, if one was found that maps to the specified key
     */
    public SessionCallback getSession(String key)
    {
        return (SessionCallback) sessions.get(key);
    }

    /**
     * Removes a session from the map of active sessions by specifying the session key.
     * 
     * @param key identifier of an existing session
     * @return existing session object, if one was found that maps to the specified key
     */
    public SessionCallback removeSession(String key)
    {
        SessionCallback session = (SessionCallback) sessions.remove(key);
        if (session != null)
        {
            ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = RemoveSession: " + key);
            ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
        }
        
        return session;
    }

    /**
     * Removes a session from the map of active sessions by specifying both the session key and the reference object.
     * 
     * @param key identifier of an existing session
     * @param callback reference object to filter session removal
     * @return true if session was found and removed successfully
     */
    public boolean removeSession(String key, SessionCallback callback)
    {
        SessionCallback session = (SessionCallback) sessions.get(key);

        // A session is removed only when the stored object is this exact reference, so a newer
        // session under the same key stays. A null callback matches an absent key and returns
        // true.
        if (callback == session && (callback == null || sessions.remove(key, callback)))
        {
            // document removal for stats tracking purposes
            ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = RemoveSession: " + key);
            ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
            return true;
        }

        return false;
    }

    abstract public SessionCallback getSessionCallback(String key, String sessionId, PacketDispatchThread connection, boolean caselessCompare);

    abstract public void serviceLogin();

    public int getLoginResponse()
    {
        return this.loginResponse;
    }

    /**
     * Returns a map of all session objects from the associated service object.
     * 
     * @return the active session map
     */
    public Map<String, IMSessionCallback> getSessions()
    {
        // This is the live map, not a copy; callers that change it change this service's sessions.
        return sessions;
    }

    /**
     * Generate a Conversation ID of six uppercase letters from A through P.
     * 
     * @return a new ID
     */
    public static String generateConversationId()
    {
        String conversationId;
        // All instances share one Random, and each ID is built under its lock, so one ID's six
        // draws are consecutive.
        synchronized (AbstractImService.conversationRandom)
        {
            StringBuffer buf = new StringBuffer(100);
            for (int i = 0; i < 6; i++)
            {
                // 65 is 'A' and nextInt(16) yields 0 to 15, giving letters A to P. Six draws allow
                // 16^6 = 16,777,216 IDs, so repeats are possible.
                buf.append((char) (65 + AbstractImService.conversationRandom.nextInt(16)));
            }

            conversationId = buf.toString();
        }

        return conversationId;
    }

    /**
     * Returns the number of sessions that are actively using the service.
     * 
     * @return the number of active sessions
     */
    public int activeSessionsCount()
    {
        return sessions.size();
    }

    /**
     * Returns the value of the property for this service. The service-qualified name is used only if it is configured.
     * 
     * @param property property key
     * @return the property value
     */
    public String getProperty(String property)
    {
        String qualifiedProperty = ImServiceRegistry.qualifyPropertyName(serviceKey, property);
        RimPublicProperties props = RimPublicProperties.getInstance();
        // The qualified name is used only when the MDS configuration defines it. For example,
        // "improxy.maxsessions.lcs" is used when defined; otherwise "improxy.maxsessions" is used.
        return props.getProperty(props.getMDSConfiguration().getMDSProperty(qualifiedProperty) == null ? property : qualifiedProperty);
    }

    public String getProperty(String property, String defaultValue)
    {
        String qualifiedProperty = ImServiceRegistry.qualifyPropertyName(serviceKey, property);
        RimPublicProperties props = RimPublicProperties.getInstance();
        return props.getProperty(props.getMDSConfiguration().getMDSProperty(qualifiedProperty) == null ? property : qualifiedProperty, defaultValue);
    }

    public int getIntProperty(String property, int defaultValue)
    {
        String qualifiedProperty = ImServiceRegistry.qualifyPropertyName(serviceKey, property);
        RimPublicProperties props = RimPublicProperties.getInstance();
        // The same fallback applies; the default is returned when neither name yields a value.
        return props.getIntProperty(props.getMDSConfiguration().getMDSProperty(qualifiedProperty) == null ? property : qualifiedProperty, defaultValue);
    }

    public boolean getBooleanProperty(String property, boolean defaultValue)
    {
        String qualifiedProperty = ImServiceRegistry.qualifyPropertyName(serviceKey, property);
        RimPublicProperties props = RimPublicProperties.getInstance();
        return props.getBooleanProperty(props.getMDSConfiguration().getMDSProperty(qualifiedProperty) == null ? property : qualifiedProperty, defaultValue);
    }

    static
    {
        // determine runtime mode up front
        String mode = System.getProperty("MDSMode");
        // An unset property leaves simulatedMode false, and the match is case-sensitive.
        if (mode != null)
        {
            if (mode.equals("RELAY") || mode.equals("SIMULATOR"))
            {
                AbstractImService.simulatedMode = true;
            }
        }
    }
}
