package net.rim.ippp.im.session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.ippp.admin.BiMap;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.cwa.session.ImProxyService;
import net.rim.ippp.groupwise.codec.GroupWiseService;
import net.rim.ippp.im.lcs.session.LcsService;
import net.rim.ippp.chat.sametime.SametimeConnection2;
import net.rim.protocol.im.service.IMService;

/**
 * Static registry that maps numeric service IDs to names and tracks which names are enabled. It
 * also builds one service instance per licensed feature the first time one is needed.
 */
public class ImServiceRegistry
{
    public static final int SAMETIME_ID = 1;
    public static final int LCS_ID = 2;
    public static final int GROUPWISE_ID = 3;
    public static final int CWA_ID = 4;
    /**
     * IDs 5 through 10 have no name entry, so getServiceName rejects them and lookupServiceName
     * returns null for them.
     */
    public static final int SERVICE_ID_5 = 5;
    public static final int SERVICE_ID_6 = 6;
    public static final int SERVICE_ID_7 = 7;
    public static final int SERVICE_ID_8 = 8;
    public static final int SERVICE_ID_9 = 9;
    public static final int SERVICE_ID_10 = 10;
    
    // lookup map for service names //
    private static BiMap serviceNames = new BiMap();

    /**
     * Only names in this list pass getServiceName. A Vector does not reject duplicates, so
     * enabling a name twice stores it twice; contains() still behaves the same.
     */
    private static Vector<String> enabledServices = new Vector<String>();

    /**
     * Stays null until the first initServices call, which builds it once. Every reader calls
     * initServices before touching it.
     */
    private static Map<String, IMService> serviceInstances = null;
    
    static
    {
        
        serviceNames.put(new Integer(SAMETIME_ID), "sametime");
        serviceNames.put(new Integer(LCS_ID), "lcs");
        serviceNames.put(new Integer(GROUPWISE_ID), "groupwise");
        serviceNames.put(new Integer(CWA_ID), "cwa");
    }

    /**
     * All supported services are initially registered to be enabled.
     */
    public static void registerDefaultServices()
    {
        enabledServices.add("sametime");
        enabledServices.add("lcs");
        enabledServices.add("groupwise");
        enabledServices.add("cwa");
    }
    
    public static void enableService(String serviceName)
    {
        // Only names known to the serviceNames map can be enabled. Unknown names are ignored
        // without any error.
        if (serviceNames.containsKey(serviceName))
        {
            enabledServices.add(serviceName);
        }
    }

    /**
     * Returns a no-duplicates list of AbstractImService objects maintained by the registry.
     * 
     * @return the list of all AbstractImService instances
     */
    public static AbstractImService[] getServices()
    {
        // A service whose feature was off at first initialisation never appears in this array.
        initServices();

        return serviceInstances.values().toArray(new AbstractImService[serviceInstances.size()]);
    }

    /**
     * Iterates the known services, summing the number of active sessions.
     * 
     * @return the number of all active sessions
     */
    public static int totalActiveSessions()
    {
        initServices();
        int count = 0;

        // iterate over all active services, counting sessions
        Set<Map.Entry<String, IMService>> set = serviceInstances.entrySet();
        Iterator<Map.Entry<String, IMService>> it = set.iterator();
        while (it.hasNext())
        {
            Map.Entry<String, IMService> entry = (Map.Entry<String, IMService>) it.next();
            // Every stored instance must extend AbstractImService; any other value would throw
            // ClassCastException here.
            AbstractImService service = (AbstractImService) entry.getValue();
            count += service.activeSessionsCount();
        }

        return count;
    }

    /**
     * Returns true if any of the services have an active session with the specified key.
     * 
     * @param key
     *            session identifier
     * @return true if an active session is found which maps to the key
     */
    public static boolean hasSession(String key)
    {
        initServices();
        Set<Map.Entry<String, IMService>> set = serviceInstances.entrySet();
        Iterator<Map.Entry<String, IMService>> it = set.iterator();
        while (it.hasNext())
        {
            Map.Entry<String, IMService> entry = (Map.Entry<String, IMService>) it.next();
            AbstractImService service = (AbstractImService) entry.getValue();
            // The first service holding the key ends the search, so later services are not
            // checked.
            SessionCallback session = (SessionCallback) service.getSession(key);
            if (session != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Initializes the known featured {@link AbstractImService} instances. An instance will not be created if the feature is not enabled.
     */
    synchronized private static void initServices()
    {
        // Only the first call fills the map, and features are read only at that moment. A feature
        // switched on afterwards is not added by later calls.
        if (serviceInstances == null)
        {
            serviceInstances = new HashMap<String, IMService>();
            
            if (Features.hasFeature("sametime"))
            {
                SametimeConnection2 sametime = SametimeConnection2.getInstance();
                ((Map) serviceInstances).put("sametime", sametime);
            }

            if (Features.hasFeature("groupwise"))
            {
                GroupWiseService groupWise = GroupWiseService.getInstance();
                ((Map) serviceInstances).put("groupwise", groupWise);
            }

            if (Features.hasFeature("lcs"))
            {
                LcsService lcs = LcsService.getInstance();
                ((Map) serviceInstances).put("lcs", lcs);
            }

            if (Features.hasFeature("cwa"))
            {
                ImProxyService cwa = ImProxyService.getInstance();
                ((Map) serviceInstances).put("cwa", cwa);
            }
        }
    }

    /**
     * Chooses an appropriate default.
     * 
     * @return the default service implementation
     */
    private static AbstractImService getDefaultService() throws ServerException
    {
        initServices();
        // The default is chosen in the order sametime, groupwise, lcs, cwa, which differs from the
        // ID order. The result is null when no feature is on.
        if (Features.hasFeature("sametime"))
        {
            return (AbstractImService) serviceInstances.get("sametime");
        }
        else if (Features.hasFeature("groupwise"))
        { 
            return (AbstractImService) serviceInstances.get("groupwise");
        }
        else if (Features.hasFeature("lcs"))
        {
            return (AbstractImService) serviceInstances.get("lcs");
        }
        else if (Features.hasFeature("cwa"))
        {
            return (AbstractImService) serviceInstances.get("cwa");
        }

        return null;
    }

    /**
     * Returns the service name for a given service ID.
     * 
     * @param serviceId
     *            network protocol ID
     * @return the service name
     * @throws ServerException if the id is not implemented or not enabled
     */
    public static String getServiceName(int serviceId) throws ServerException
    {
        String name = (String) serviceNames.get(new Integer(serviceId));
        // An ID needs both a name and an enabled entry. If registerDefaultServices or
        // enableService has not run, every nonzero ID is rejected.
        if (name == null || !enabledServices.contains(name))
        {
            throw new ServerException("IM Service ID not implemented");
        }

        return name;
    }
    
    /**
     * Return the appropriate service client implementation. Uses the default if no service ID is specified.
     * 
     * @param serviceId
     *            network ID, as text
     * @return the AbstractImService instance, or null if no instance is available
     */
    public static AbstractImService getServiceByIdText(String serviceId) throws ServerException
    {
        int id;
        try
        {
            id = Integer.parseInt(serviceId);
        }
        catch (NumberFormatException uhoh)
        {
            // Null or non-numeric text becomes 0, which selects the default service.
            // Integer.parseInt throws NumberFormatException for null as well.
            id = 0;
        }

        return getServiceById(id);
    }

    /**
     * Return the appropriate service client implementation. Uses the default if no service ID is specified.
     * 
     * @param serviceId
     *            network protocol ID
     * @return the AbstractImService instance, or null if no instance is available
     */
    public static AbstractImService getServiceById(int serviceId) throws ServerException
    {
        // return the default if no ID specified
        if (serviceId == 0)
        {
            // ID 0 skips the enabled-name check and uses the feature-based default instead.
            return getDefaultService();
        }

        initServices();

        // lookup service by name, retrieve from instances
        String name = getServiceName(serviceId);
        // Null when the name is enabled but its feature was off when the map was built.
        AbstractImService service = (AbstractImService) serviceInstances.get(name);

        return service;
    }

    /**
     * Returns the name of a service type found in the registry.
     * 
     * @param serviceId
     *            service id
     * @return name of the registered service
     */
    public static String lookupServiceName(int serviceId)
    {
        // Unlike getServiceName, this ignores whether the service is enabled and returns null for
        // unknown IDs.
        return (String) serviceNames.get(new Integer(serviceId));
    }

    /**
     * Returns the name of a service type found in the registry.
     * 
     * @param serviceId
     *            service id
     * @return name of the registered service
     */
    public static String lookupServiceNameText(String serviceId)
    {
        if (serviceId == null)
        {
            return null;
        }

        try
        {
            // Non-numeric text returns null instead of throwing.
            return lookupServiceName(Integer.parseInt(serviceId));
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    /**
     * Creates the full property name for the specified feature.
     * 
     * @param feature
     *            service key
     * @param property
     *            property key
     * @return full name, qualified by instance
     */
    public static String qualifyPropertyName(String feature, String property)
    {
        if (feature == null)
        {
            // With no feature, the plain property name is returned unchanged.
            return property;
        }

        if (property == null)
        {
            return null;
        }

        // For example, property "improxy.maxsessions" and a lookup result of "lcs" give
        // "improxy.maxsessions.lcs". A null lookup result becomes the suffix "null" through string
        // concatenation.
        return property + "." + serviceNames.get(feature);
    }
}
