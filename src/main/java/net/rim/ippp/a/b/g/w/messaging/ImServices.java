/*
 * Resolves which IM backend's SessionManager singleton handles a request. Id 0 follows the enabled
 * Features; other ids map through serviceRegistry to a name that must also appear in
 * enabledServices. enabledServices starts empty, so registerDefaults or enableService has to run
 * before any non-zero id resolves.
 */
package net.rim.ippp.a.b.g.w.messaging;

import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.groupwise.ChatProvider;
import net.rim.ippp.ocwa.presence.ContactCache;
import net.rim.ippp.proxy.services.messenger.im.messaging.protocols.jabber.XmppProxyFactory;
import net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs.LcsConnectionFactory;
import net.rim.ippp.chat.SametimeServerConnector;
import net.rim.ippp.util.IntObjectMap;

public class ImServices {
	/**
	 * Ids 1 to 5 map to backend names, and serviceById matches those names case-insensitively.
	 */
	public static IntObjectMap serviceRegistry = new IntObjectMap();
	public static Vector enabledServices = new Vector();

	static {
		serviceRegistry.put(1, "sametime");
		serviceRegistry.put(2, "lcs");
		serviceRegistry.put(3, "groupwise");
		serviceRegistry.put(4, "ocwa");
		serviceRegistry.put(5, "jabber");
	}

	public static void registerDefaults() {
		enabledServices.add("sametime");
		enabledServices.add("lcs");
		enabledServices.add("groupwise");
		enabledServices.add("ocwa");
		enabledServices.add("jabber");
	}

	/**
	 * Names absent from serviceRegistry are ignored; adding the same name twice stores it twice,
	 * which contains() tolerates.
	 */
	public static void enableService(String name) {
		if (serviceRegistry.containsValue(name)) {
			enabledServices.add(name);
		}
	}

	/**
	 * Checks features in a fixed order (sametime, groupwise, lcs, ocwa, jabber), which differs
	 * from the id order; the first match wins and null means none is enabled.
	 */
	public static SessionManager currentService() throws ServerException {
		if (Features.hasFeature("sametime"))
			return SametimeServerConnector.getInstance();
		if (Features.hasFeature("groupwise"))
			return ChatProvider.getInstance();
		if (Features.hasFeature("lcs"))
			return LcsConnectionFactory.getInstance();
		if (Features.hasFeature("ocwa"))
			return ContactCache.getInstance();
		if (Features.hasFeature("jabber"))
			return XmppProxyFactory.getInstance();
		return null;
	}

	public static SessionManager serviceById(int id) throws ServerException {
		if (id == 0)
			return currentService();
		String name = (String) serviceRegistry.get(id);

		if (name != null && enabledServices.contains(name)) {
			if (name.equalsIgnoreCase("sametime"))
				return SametimeServerConnector
						.getInstance();
			if (name.equalsIgnoreCase("groupwise"))
				return ChatProvider
						.getInstance();
			if (name.equalsIgnoreCase("lcs"))
				return LcsConnectionFactory.getInstance();
			if (name.equalsIgnoreCase("ocwa"))
				return ContactCache.getInstance();
			if (name.equalsIgnoreCase("jabber"))
				return XmppProxyFactory.getInstance();

			throw new ServerException(LogUtil.formatKey("IM_PROXY_SERVICE_NOT_SUPPORTED"));
		}
		// Reached for an unknown id or a known one not in enabledServices; for example,
		// serviceById(3) throws here before registerDefaults and returns ChatProvider after it.
		throw new ServerException("IM Service ID not implemented");
	}
}
