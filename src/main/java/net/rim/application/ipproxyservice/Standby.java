/*
 * Queues disconnect work on the default JobPool when standby is requested: an IM service logout if
 * "improxy.type" is configured, and a lower IP layer disconnect if the "ippp" feature is present.
 * Each job class keeps a static set of reasons in progress, so a job whose reason is already
 * running returns at once instead of repeating the disconnect.
 */
package net.rim.application.ipproxyservice;

import java.util.HashSet;
import java.util.Set;

import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.utility.jobpool.JobPool;
import net.rim.shared.service.log.LogService;

public class Standby
{
    
    
    
    public static void standby(String logReason)
    {
        // Disconnect the BBIM Service
        String type = RimPublicProperties.getInstance().getMDSConfiguration().getPropertyValue("improxy.type");
        // A missing "improxy.type" value means no IM proxy is configured, so no IM job is queued.
        if(type!=null){
            BBIMServiceDisconnectJob job = new BBIMServiceDisconnectJob(logReason, type);
            JobPool.getDefault().tryExecute(job);
        }
        // Disconnect the IPPPService
        if(Features.hasFeature("ippp")){
            JobPool.getDefault().tryExecute(new IPPPServiceDisconnectJob(logReason));
        }
    }

    static class BBIMServiceDisconnectJob implements Runnable
    {
        /**
         * Reasons whose disconnect is running now; read and changed only while holding the class
         * lock.
         */
        static Set activeReasons = new HashSet();
        String  proxyType;
        String  reason;

        BBIMServiceDisconnectJob(String reason, String proxyType)
        {
            this.reason = reason;
            this.proxyType = proxyType;
        }
        public void run()
        {
            // skip if a disconnect for the same reason is already running
            synchronized(BBIMServiceDisconnectJob.class){
                if (activeReasons.contains(reason)) return;
                activeReasons.add(reason);
            }
            try{ 
                // An unregistered proxy type yields null and the logout is skipped.
                ImService imService = ServiceRegistry.getService(proxyType);
                if (null != imService) {
                    imService.sessionsLogout(303, reason);
                }
            }catch(Throwable t){
                // Throwable is caught so a failure is logged at error level rather than escaping
                // into the pool thread.
                SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);                    
            } finally {
                synchronized(BBIMServiceDisconnectJob.class){
                    // Removed in finally so a later standby with the same reason runs again, even
                    // after a failed attempt.
                    activeReasons.remove(reason);
                }
            }
        }

    }

    static class IPPPServiceDisconnectJob implements Runnable
    {
        /**
         * Same in-progress guard as the IM job, but kept in a separate set.
         */
        static Set activeReasons = new HashSet();
        String  reason;

        IPPPServiceDisconnectJob(String reason)
        {
            this.reason = reason;
        }
        public void run()
        {
            synchronized(BBIMServiceDisconnectJob.class){
                if (activeReasons.contains(reason)) return;
                activeReasons.add(reason);
            }
            try{ 
                IPLayerRegistry.disconnectLowerLayer(reason);
            }catch(Throwable t){
                SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);                    
            } finally {
                synchronized(BBIMServiceDisconnectJob.class){
                    activeReasons.remove(reason);
                }
            }
        }

    }
}
