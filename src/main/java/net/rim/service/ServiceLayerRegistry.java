package net.rim.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class ServiceLayerRegistry {
	private Hashtable services;

	public ServiceLayer findLayer(String name) {
		return (ServiceLayer) services.get(name);
	}

	public synchronized Enumeration list() {
		// A clone is enumerated, so callers can walk the layers while the table changes. The order
		// is the hashtable's, not priority order.
		return ((Hashtable) services.clone()).elements();
	}

	/**
	 * Returns the layers sorted by priority, then by service id.
	 * 
	 * @param flag ascending
	 * @return sorted layers
	 */
	public synchronized Set sortedServices(boolean flag) {
		Set treeset = new TreeSet(new ServiceComparator(this, flag));
		treeset.addAll(((Hashtable) services.clone()).values());
		return treeset;
	}

	/**
	 * Loads a layer for every "LAYER.LOAD->" entry of the configured layers.
	 * 
	 * @param config
	 * @param properties
	 * @throws IOException
	 */
	public ServiceLayerRegistry(ServiceConfiguration config,
			Properties properties) throws IOException {

		ByteArrayInputStream part = new ByteArrayInputStream(config.getLayers()
				.getBytes());
		services = new Hashtable();
		Properties p = new Properties();
		// load(InputStream) decodes as ISO 8859-1, while getBytes encoded with the platform
		// charset, so characters outside Latin-1 may not survive.
		p.load(part);
		p.keys();
		Enumeration enumeration = p.keys();
		do {
			if (!enumeration.hasMoreElements()) {
				break;
			}
			String key = (String) enumeration.nextElement();
			if (key.startsWith("LAYER.LOAD->")) {
				// The id is the text after the first "->", so "LAYER.LOAD->abc" gives "abc". The
				// value is trimmed, and keys without the prefix are ignored.
				String serviceid = key.substring(key.indexOf("->") + 2, key.length());
				ServiceLayer layer = new ServiceLayer(serviceid, p.getProperty(key).trim(), properties);
				services.put(serviceid, layer);
			}
		} while (true);
	}
}
