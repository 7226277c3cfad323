package net.rim.application.ipproxyservice;

import net.rim.utility.jobpool.JobPool;

public class Standby
{
    
    
    
    /**
     * Each disconnect runs as a pool job. The IM service is handled only when improxy.type is set,
     * and IPPP only when the "ippp" feature is present.
     */
    public static void standby(String logReason)
    {
        // Disconnect the BBIM Service
        String type = RimPublicProperties.getInstance().getMDSConfiguration().getPropertyValue("improxy.type");
        if(type!=null){
            Standby$BBIMServiceDisconnectJob job = new Standby$BBIMServiceDisconnectJob(logReason, type);
            JobPool.getDefault().tryExecute(job);
        }
        // Disconnect the IPPPService
        if(Features.hasFeature("ippp")){
            JobPool.getDefault().tryExecute(new Standby$IPPPServiceDisconnectJob(logReason));
        }
    }

}
