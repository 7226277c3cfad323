package net.rim.application.ipproxyservice;

import java.util.HashSet;
import java.util.Set;

import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.srp.logging.SrpLogger;

class Standby$BBIMServiceDisconnectJob implements Runnable
{
    /**
     * Holds the reasons with a disconnect in progress; a second job with the same reason returns
     * at once. Guarded by this class's monitor, which the IPPP job also locks for its own set.
     */
    static Set activeReasons = new HashSet();
    String  proxyType;
    String  reason;

    Standby$BBIMServiceDisconnectJob(String reason, String proxyType)
    {
        this.reason = reason;
        this.proxyType = proxyType;
    }
    public void run()
    {
        // skip if a disconnect for the same reason is already running
        synchronized(Standby$BBIMServiceDisconnectJob.class){
            if (activeReasons.contains(reason)) return;
            activeReasons.add(reason);
        }
        try{ 
            ImService imService = ServiceRegistry.getService(proxyType);
            if (null != imService) {
                imService.sessionsLogout(303, reason);
            }
        }catch(Throwable t){
            SrpLogger.logStackTraceOfThrowable(1, t);                    
        } finally {
            synchronized(Standby$BBIMServiceDisconnectJob.class){
                activeReasons.remove(reason);
            }
        }
    }

}
