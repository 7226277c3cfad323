package net.rim.application.ipproxyservice;

import net.rim.protocol.iplayer.IPLayerRegistry;

/**
 * Allow shutdown to be invoked over all platforms. 
 */
public class Shutdown
{
    /**
     * Once true, later calls return true at once without repeating the shutdown.
     */
    static boolean shutdownStarted = false;
    /**
     * Stop and shutdown the application. This will result in the Java process exiting.
     * @return true if the shutdown was initiated.
     */
    public static boolean shutdown()
    {
        if (shutdownStarted) {
            return true;
        }
        
        // for BES and HOME BES, ignore the shutdown operation.
        // The "WebServer.ignoreshutdown" property must be toggled (true -> false) to allow shutdown on the next shutdown command.
        if (MDSMode.isBES() || MDSMode.isHOMEBES()) {
            final RimPublicProperties global = RimPublicProperties.getInstance();
            // In BES modes, shutdown is refused while this property is true, and true is also its
            // value when unset.
            if( global.getBooleanProperty( "WebServer.ignoreshutdown", true )== true ) {
                return false;
           }
        }
        
        if(IPLayerRegistry.isLoadTestEnabled()){
            //If load test is enabled then generate report.
            LoadTestResults.generateReport();                     
        }
        final IPProxyServiceApplication application = IPProxyServiceApplication.getApplication();

        // Nothing starts unless the application exists and has started. In that case the method
        // returns false, and a later call can try again.
        if(application != null && application.started()){
            // The current thread may be the application thread so let it exit first then halt the application.
            new Thread(){
                public void run(){
                    application.stop(false); // don't Abort.
                    System.exit(0); // Exit.
                }
            }.start();
            shutdownStarted = true;
        }
        return shutdownStarted;
    }

}
