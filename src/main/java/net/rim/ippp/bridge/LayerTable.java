package net.rim.ippp.bridge;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class contains the collection of entries for all the layers
 */

public class LayerTable {
    // hashtable which contains all the layers of this graph
    private Hashtable layers;

    /**
     * gets the layerentry of the layer with the specified layername.
     *
     * @return the layer entry, or null if there is none
     * @param layerName the name of the layer to be retrieved.
     */
    public LayerEntry getLayer(String layerName) throws Throwable {
        // Returns null for an unknown name. Entries are only added by the constructor.
        return (LayerEntry) layers.get(layerName);
    }

    /**
     * returns all the layerentry objects.
     */
    synchronized public Enumeration getLayerEntries() {
        // Enumerates a shallow clone, so callers can iterate without holding the lock; the
        // LayerEntry objects themselves are shared.
        return ((Hashtable) layers.clone()).elements();
    }

    /**
     * Layertable constructor comment.
     *
     * @param sGraph the graph whose layers are loaded
     * @param properties default properties passed to every layer
     */
    public LayerTable(ServiceGraph sGraph, Properties properties) throws Throwable {
        // getLayers() is read as a properties text. Only keys starting with "LAYER.LOAD->" are
        // used: "LAYER.LOAD->A = some.Class, a.props" registers layer "A".
        ByteArrayInputStream layersBAIS =
			new ByteArrayInputStream(sGraph.getLayers().getBytes());
        layers = new Hashtable();
        Properties layersProp = new Properties();
        layersProp.load(layersBAIS);
        layersProp.keys();
        Enumeration propNames = layersProp.keys();
        while (propNames.hasMoreElements()) {
            String propName = (String) propNames.nextElement();
            // Properties keys are unique, so each layer name appears once. Other keys are ignored.
            if (propName.startsWith("LAYER.LOAD->")) {
                String serviceName =
                    propName.substring(propName.indexOf("->") + 2, propName.length());
                // Building the entry instantiates the service, so one bad class name aborts the
                // whole table.
                LayerEntry le =
                    new LayerEntry(
                        serviceName,
                        layersProp.getProperty(propName).trim(),
						properties);
                layers.put(serviceName, le);
            }
        }
    }
}
