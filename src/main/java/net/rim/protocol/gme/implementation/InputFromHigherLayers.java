/*
 * Creates one IncomingMessagesFromHigherLayer reader per higher service, each fed by that
 * service's filter input stream and reporting to the same action interface; nothing reads until
 * start is called.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.service.ServicePipes;

public class InputFromHigherLayers implements GmeConstants {
    protected Hashtable _tableOfHigherServices=new Hashtable();

    public InputFromHigherLayers(ThreadGroup tg, ActionInterface actionInterface, Hashtable tableOfHigherServices) {
        Enumeration e = tableOfHigherServices.keys();

        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            ServicePipes servicePipes = (ServicePipes) tableOfHigherServices.get(o);

            IncomingMessagesFromHigherLayer incomingMessages = new IncomingMessagesFromHigherLayer(tg, actionInterface,
                servicePipes.getServicetoServiceFilterInputStream()
            );

            _tableOfHigherServices.put(o, incomingMessages);
        }
    }

    public void start() {
        Enumeration e = _tableOfHigherServices.elements();

        while (e.hasMoreElements()) {
            // Each stored reader is cast to Thread and started; start must be called only once,
            // since Thread rejects a second start.
            Thread t = (Thread) e.nextElement();
            t.start();
        }
    }
}
