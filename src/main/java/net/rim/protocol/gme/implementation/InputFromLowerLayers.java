/*
 * Builds one InputFromLowerLayer per lower service, keyed like the given table, and starts them
 * together, so each service gets a packet reader and a notification reader.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.service.ServicePipes;

public class InputFromLowerLayers implements GmeConstants {
    protected Hashtable _tableOfLowerServices=new Hashtable();

    public InputFromLowerLayers(ThreadGroup threadGroup, ActionInterface actionInterface, Hashtable tableOfLowerServices) {
        Enumeration e = tableOfLowerServices.keys();

        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            ServicePipes servicePipes = (ServicePipes) tableOfLowerServices.get(o);

            // All readers share the one action interface passed in, so incoming traffic from every
            // lower service converges on it.
            InputFromLowerLayer inputFromLowerLayer = new InputFromLowerLayer(threadGroup, actionInterface, servicePipes);
            _tableOfLowerServices.put(o, inputFromLowerLayer);
        }
    }

    /**
     * Hashtable enumeration order is unspecified, so the services start in no fixed order.
     */
    public void start() {
        Enumeration e = _tableOfLowerServices.elements();

        while (e.hasMoreElements()) {
            InputFromLowerLayer inputFromLowerLayer = (InputFromLowerLayer) e.nextElement();
            inputFromLowerLayer.start();
        }
    }
}
