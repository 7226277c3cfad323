package net.rim.protocol.smp.thread;

import java.util.Enumeration;

import net.rim.protocol.smp.SmpProtocol;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServicePipes;

import torbeto.mirrim.database.PushServiceException;

/** 
 * Connects the SMP protocol to its higher and lower services
 * through ServicePipes.
 */
public class SmpServicePipeThread extends SmpAbstractThread
{
    /**
     * Initialize the thread passing in a ThreadGroup and string 
     * @param group       a ThreadGroup
     * @param s           a String
     * @throws PushServiceException
     * @see net.rim.protocol.smp.thread.SmpAbstractThread#SmpAbstractThread 
     */
    public SmpServicePipeThread(ThreadGroup group, String s)
        throws PushServiceException
    {
        super(group, s);
    }

     /**
    * Create instances of ServicePipes and get the required FilterInputStream and FilterOutputStream
    */  
    protected void initServicePipes()
        throws PushServiceException
    {
        // Only the first name from each service table is used; any further higher or lower
        // services get no pipe.
        try
        {
            SmpProtocol smpprotocol = SmpSharedData.getProtocol();
            Enumeration lowerServiceNames = smpprotocol.getLowerServices().keys();
            Enumeration higherServiceNames = smpprotocol.getHigherServices().keys();
            ServicePipes servicepipes = null;
            // With no higher service the input stream keeps its previous value; the same applies
            // to the output stream and lower services below.
            if(higherServiceNames != null && higherServiceNames.hasMoreElements())
            {
                String s1 = (String)higherServiceNames.nextElement();
                servicepipes = new ServicePipes(smpprotocol, s1);
                if(servicepipes != null)
                    serviceToServiceInputStream = servicepipes.getServicetoServiceFilterInputStream();
            }
            if(lowerServiceNames != null && lowerServiceNames.hasMoreElements())
            {
                String s = (String)lowerServiceNames.nextElement();
                servicepipes = new ServicePipes(smpprotocol, s);
                if(servicepipes != null)
                    serviceToServiceOutputStream = servicepipes.getServiceToServiceFilterOutputStream();
            }
        }
        catch(Throwable throwable) {
			// Any Throwable, including errors, is reported as a PushServiceException that carries
			// only its text.
			throw new PushServiceException(throwable.toString());
		}
    }

/**
*   Forwards the given packet.
*/
    public void forwardPacket(SmpPacket smppacket){
        writePacket(smppacket);
    }
}
