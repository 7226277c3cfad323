package net.rim.application.ipproxyservice;

import java.util.HashSet;
import java.util.Set;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.srp.logging.SrpLogger;

class Standby$IPPPServiceDisconnectJob implements Runnable
{
    /**
     * Kept apart from the IM job's set, so the same reason can be active in each job type at the
     * same time.
     */
    static Set activeReasons = new HashSet();
    String  reason;

    Standby$IPPPServiceDisconnectJob(String reason)
    {
        this.reason = reason;
    }
    public void run()
    {
        // Locks the IM job's class, the same monitor that job uses, so both reason sets are
        // guarded by one lock.
        synchronized(Standby$BBIMServiceDisconnectJob.class){
            if (activeReasons.contains(reason)) return;
            activeReasons.add(reason);
        }
        try{ 
            IPLayerRegistry.disconnectLowerLayer(reason);
        }catch(Throwable t){
            SrpLogger.logStackTraceOfThrowable(1, t);                    
        } finally {
            synchronized(Standby$BBIMServiceDisconnectJob.class){
                activeReasons.remove(reason);
            }
        }
    }

}
