/*
 * Chooses the lower-layer pipe for each outgoing message. A destination containing '@' goes to the
 * pipe named "ETP" when one exists; every other message goes to the default pipe.
 */
package net.rim.protocol.gme.implementation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;

public class OutboundRouter implements ProtocolConstants2
{
    private PipeSender defaultSender = null;
    private PipeSender etpSender = null;

    public OutboundRouter(Hashtable pipesTable)
    {
        Enumeration pipesEnumerator = pipesTable.keys();

        while (pipesEnumerator.hasMoreElements())
        {
            Object key = pipesEnumerator.nextElement();
            ServicePipes sp = (ServicePipes) pipesTable.get(key);
            if (key.equals("ETP"))
            {
                etpSender = new PipeSender(sp);
            }
            else
            {
                // Each non-ETP entry overwrites defaultSender, so with several such pipes the one
                // enumerated last wins, and Hashtable order is unspecified.
                defaultSender = new PipeSender(sp);
            }
        }
    }

    public void send(GmeMessage message) throws IOException
    {
        // Destination bytes are decoded with the platform default charset before the '@' test.
        String to = new String(message.getDestination());
        if (to.indexOf('@') != -1 && etpSender != null)
        {
            etpSender.send(message);
        }
        else
        {
            defaultSender.send(message);
        }
    }
}
