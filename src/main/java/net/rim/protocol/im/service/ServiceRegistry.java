/*
 * Maps numeric IM service ids to names and lazily loads the service singletons those names select,
 * so callers can look up an ImService by id, by name or by a numeric string. The first lookup goes
 * through ensureLoaded, which builds the services map once under the class lock. It loads each
 * name only when its feature is enabled and picks the "ms" implementation from the host subtype.
 * Id-to-name lookups through getServiceName also need the name in enabledNames, which
 * loadDefaultNames or registerService must fill first. Id 0 stands for the most recently loaded
 * service.
 */
package net.rim.protocol.im.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.shared.service.log.LogService;

public class ServiceRegistry {
    /**
     * Two-way map: an int id gives its name and a name gives its Integer id, as getServiceId and
     * buildPropertyKey rely on; it is filled once in the static block below.
     */
    private static final BidirectionalMap serviceIds = new BidirectionalMap();
    private static final List enabledNames = new ArrayList();
    /**
     * Null until ensureLoaded runs; after that it is keyed by service name and holds the loaded
     * singletons.
     */
    private static Map services;
    /**
     * The service most recently loaded by registerService, returned for id 0; it stays null if no
     * service loads.
     */
    private static ImService lastService;

    static {
        serviceIds.put(1, "sametime");
        serviceIds.put(2, "lcs");
        serviceIds.put(3, "groupwise");
        serviceIds.put(4, "ms");
        serviceIds.put(5, "jabber");
        serviceIds.put(6, "google");
        serviceIds.put(7, "msp");
        serviceIds.put(8, "yahoo");
        serviceIds.put(9, "aim");
        serviceIds.put(10, "icq");
        serviceIds.put(11, "myspace");
        serviceIds.put(12, "facebook");
        serviceIds.put(13, "skype");
    }

    /**
     * Enables every built-in name; calling it again adds duplicates, which the contains-based
     * check in getServiceName ignores.
     */
    public static void loadDefaultNames() {
        enabledNames.add("sametime");
        enabledNames.add("lcs");
        enabledNames.add("groupwise");
        enabledNames.add("ms");
        enabledNames.add("ucma");
        enabledNames.add("jabber");
        enabledNames.add("google");
        enabledNames.add("msp");
        enabledNames.add("yahoo");
        enabledNames.add("aim");
        enabledNames.add("icq");
        enabledNames.add("myspace");
        enabledNames.add("facebook");
        enabledNames.add("skype");
    }

    /**
     * Enables a service name, as the graph configurations do for each IM feature they find. Names
     * unknown to serviceIds are dropped without notice.
     */
    public static void registerService(String s) {
        if (serviceIds.containsEither(s)) enabledNames.add(s);
    }

    public static ImService[] getServices() {
        ensureLoaded();
        // Returns a fresh array each call; the map itself does not change after ensureLoaded has
        // filled it, since only ensureLoaded calls the private registerService.
        return (ImService[]) services.values().toArray(new ImService[services.size()]);
    }

    public static ImService[] getAllServices() {
        return getServices();
    }

    public static ImService[] getImServices() {
        return getServices();
    }

    public static int activeSessionsCount() {
        ensureLoaded();
        int count = 0;
        final Iterator i = services.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry entry = (Map.Entry) i.next();
            // The total is the sum of each service's count at the moment that service is asked.
            count += ((ImService) entry.getValue()).activeSessionsCount();
        }
        return count;
    }

    public static boolean hasSession(String deviceIdString) {
        ensureLoaded();
        final Iterator i = services.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry entry = (Map.Entry) i.next();
            if (((ImService) entry.getValue()).getSession(deviceIdString) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so that concurrent first callers wait and the map is built only once. services
     * is assigned before any service loads, so a service that fails to load is not retried on
     * later calls.
     */
    private static synchronized void ensureLoaded() {
        if (services != null) {
            return;
        }

        final int subtype = RimPublicProperties.getInstance().getIntProperty("improxy.host.subtype", -1);
        final boolean msCwa = Features.hasFeature("ms");
        final boolean hasCwa = Features.hasFeature("cwa");

        services = new HashMap();
        final boolean slipStream = RimPublicProperties.getInstance().getBooleanProperty("improxy.slipstream", true);

        registerService("sametime", "net.rim.protocol.im.service.sametime.SametimeService", slipStream);

        registerService("groupwise", "net.rim.protocol.im.service.groupwise.GroupwiseService", slipStream);

        registerService("lcs", "net.rim.protocol.im.service.xmpp.lcs.LcsService", slipStream);

        // Subtype 1 or 2, with either the ms or the cwa feature, selects CwaService. Both features
        // are added first because registerService loads only keys whose feature is enabled, so a
        // host with only cwa would otherwise skip "ms".
        if (msCwa || hasCwa) {
            if (subtype == 2 || subtype == 1) {
                if (!msCwa) {
                    Features.addFeatures("ms");
                }
                if (!hasCwa) {
                    Features.addFeatures("cwa");
                }
                registerService("ms", "net.rim.protocol.im.service.cwa.CwaService", slipStream);
            }
        }

        // Subtype 4, or subtype 3 with the ms feature, selects UcmaService under the same "ms"
        // key; subtypes 1–2 and 3–4 don't overlap, so at most one of the two branches runs.
        if ((msCwa && subtype == 3) || subtype == 4) {
            Features.addFeatures("ucma");
            registerService("ms", "net.rim.protocol.im.service.ucma.UcmaService", slipStream);
        }

        registerService("yahoo", "net.rim.protocol.im.service.yahoo.YahooService", slipStream);

        registerService("jabber", "net.rim.protocol.im.service.xmpp.jabber.JabberService", slipStream);

        registerService("google", "net.rim.protocol.im.service.xmpp.jabber.google.GoogleService", slipStream);

        registerService("msp", "net.rim.protocol.im.service.msp.MspService", slipStream);

        registerService("aim", "net.rim.protocol.im.service.wv.AimService", slipStream);

        registerService("icq", "net.rim.protocol.im.service.wv.IcqService", slipStream);

        registerService("myspace", "net.rim.protocol.im.service.myspace.MySpaceService", slipStream);

        registerService("facebook", "net.rim.protocol.im.service.xmpp.jabber.facebook.FacebookService", slipStream);

        registerService("skype", "net.rim.protocol.im.service.skype.SkypeService", slipStream);
    }

    private static ImService registerService(String serviceKey, String className, boolean slipStream) {
        ImService impl = null;

        // Check to see if the service is enabled
        if (Features.hasFeature(serviceKey)) {
            try {
                // Retrieve and invoke the singleton getInstance method
                String integrator = RimPublicProperties.getInstance().getProperty("improxy.protocol." + serviceKey, className);
                Class integratorClass = Class.forName(integrator);
                Method method = integratorClass.getMethod("getInstance", new Class[0]);
                impl = (ImService) method.invoke(integratorClass, new Object[0]);

                // Store and prepare the service
                services.put(serviceKey, impl);
                lastService = impl;
                ImageConverter.enableSlipStreamFromConfig(slipStream);
                impl.setServerVersion();
            } catch (Exception e) {
                // Any load failure, such as a missing class, a missing method or a wrong return
                // type, is logged here. It leaves the key out of services and leaves lastService
                // unchanged.
                if (Logger2.isEnabled(LogService.LEVEL_ERROR)) {
                    Logger2.log(LogService.LEVEL_ERROR, "Failed to load " + serviceKey + " service. " + e.toString());
                    Logger2.logIfEnabled(LogService.LEVEL_ALL, e);
                }
            }
        }
        return impl;
    }

    /**
     * Throws unless the id is mapped and its name is enabled. enabledNames stays empty until
     * loadDefaultNames or registerService fills it.
     */
    public static String getServiceName(int id) throws CwaException {
        String name = (String) serviceIds.get(id);
        if (name == null || !enabledNames.contains(name))
            throw new CwaException("IM Service ID not implemented");
        return name;
    }

    public static ImService getService(int serviceId) throws CwaException {
        return getServiceById(serviceId);
    }

    /**
     * The loaded service registered under the name, or null.
     */
    public static ImService getService(String name) {
        ensureLoaded();
        return name == null ? null : (ImService) services.get(name);
    }

    /**
     * The name mapped to the id, enabled or not; null for an unknown id.
     */
    public static String getTypeName(int id) {
        return (String) serviceIds.get(id);
    }

    public static int getServiceType(String name) {
        return getServiceId(name);
    }

    public static String getServicePropertyKey(String type, String version, String key) {
        return buildPropertyKey(type, version, key);
    }

    public static int getServiceId(String name) {
        // An unknown name gives 0, which getServiceById treats as the last loaded service rather
        // than as an error.
        Integer id = (Integer) serviceIds.get(name);
        return id == null ? 0 : id.intValue();
    }

    public static ImService getServiceFromIdString(String sio) throws CwaException {
        int id;
        try {
            // For example, "5" resolves through getServiceName to "jabber" and throws unless that
            // name is enabled, while "abc" becomes 0.
            id = Integer.parseInt(sio);
        } catch (NumberFormatException e) {
            // An invalid service ID falls back on the last loaded service
            id = 0;
        }
        return ServiceRegistry.getServiceById(id);
    }

    public static ImService getServiceById(int serviceId) throws CwaException {
        ensureLoaded();
        // A non-zero id that is mapped and enabled, but whose service did not load, returns null
        // instead of throwing.
        return serviceId == 0 ? lastService : (ImService) services.get(getServiceName(serviceId));
    }

    public static String buildPropertyKey(String type, String version, String key) {
        if (key == null) return null;
        if (type == null) return key;
        // The type is looked up as a name, so its Integer id is appended: key "x" with type
        // "jabber" gives "x.5", and with version "2" gives "x.5.2".
        if (version == null) return key + '.' + serviceIds.get(type);

        return key + '.' + serviceIds.get(type) + '.' + version;
    }
}
