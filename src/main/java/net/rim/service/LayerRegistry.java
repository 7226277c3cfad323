package net.rim.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.rim.service.support.ServiceLogger;
import net.rim.shared.service.log.LogService;

public class LayerRegistry {
	private final Map layersByName;

	/**
	 * Names of the layers left out because their class is not in this build.
	 */
	private final Set leftOut = new HashSet();
	
	public ServiceLayer getLayer(String name) {
		return (ServiceLayer) layersByName.get(name);
	}

	public boolean isLeftOut(String name) {
		return leftOut.contains(name);
	}
	
	/**
	 * Returns a copy, so the caller's list does not change when the registry does.
	 */
	public synchronized Iterable getAllLayers() {
		List layers = new ArrayList(layersByName.size());
		layers.addAll(layersByName.values());
		return layers;
	}

	public synchronized Iterable getSortedLayers(boolean ascending) {
		// use tree set so that elements accessed via iterator will be sorted
		PriorityComparator priorityComparator = new PriorityComparator(this, ascending);
		// A TreeSet keeps only one of the layers that the comparator reports as equal.
		Set layers = new TreeSet(priorityComparator);
		layers.addAll(layersByName.values());
		return layers;
	}
	
	public LayerRegistry(ServiceDefinition sDef, Properties defaultEngineProperties) throws IOException {
		layersByName = new HashMap();
		
		Properties temphold = new Properties();
		// read the layer mappings (properties) of the service definition
		byte[] bytes = sDef.getLayers().getBytes();
		temphold.load(new ByteArrayInputStream(bytes));
		// go through each property
		for (Iterator it = temphold.keySet().iterator(); it.hasNext();) {
			String propName = (String) it.next();
			// check to see if the current property is a servicename to service class implementation mapping
			if (propName.startsWith("LAYER.LOAD" + "->")) {
				// this is a servicename to service class implementation
				// Extract the servicename from the property name
				String layerName = propName.substring(propName.indexOf("->") + 2, propName.length());
				String classTuple = temphold.getProperty(propName).trim();
				// A layer whose class is not in this build is left out, and ServiceGraphLoader
				// skips its graph lines, as when the graph's feature switch for it is off.
				try {
					Class.forName(new StringTokenizer(classTuple, ",").nextToken().trim());
				} catch (ClassNotFoundException e) {
					ServiceLogger.log(LogService.LEVEL_WARN, ServiceLogger.getResource("SERVICE") + " " + layerName + " " + ServiceLogger.getResource("CLASS_ASSOCIATED") + " " + e.getMessage());
					leftOut.add(layerName);
					continue;
				}
				// The service is built now, so a bad entry makes this constructor throw.
				ServiceLayer layer = new ServiceLayer(layerName, classTuple, defaultEngineProperties);
				layersByName.put(layerName, layer);
			}
		}
	}
}
