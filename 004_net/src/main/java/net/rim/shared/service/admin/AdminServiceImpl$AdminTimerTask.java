package net.rim.shared.service.admin;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.web.server.service.push.PushService;

/**
* Timer thread that periodically runs the admin service's maintenance tasks.
*/
public class AdminServiceImpl$AdminTimerTask extends Thread
{
/**
 * Used only for the initial delay. Later passes sleep for AdminServiceImpl.getTaskInterval, so a
 * changed interval takes effect from the second pass onward.
 */
private long intervalMillis;
/**
 * Read and written only through the synchronized accessors, so a stop set from another thread is
 * seen by run().
 */
private boolean stopRequested;
private boolean firstRun;
final private AdminServiceImpl adminService;

public AdminServiceImpl$AdminTimerTask(
        AdminServiceImpl applicationservice, long interval )
{
    this.adminService = applicationservice;
    stopRequested = false;
    firstRun = true;
    this.intervalMillis = interval;
    setName( "AdminTimerTask" );
}


/**
* Called to stop the thread. Thread will stop after the current
* pass of the run() loop ends.
*
* @param stop boolean, if set to true the thread will stop.
*/
public synchronized void setShouldStop(boolean stop)
{
    stopRequested = stop;
}

/**
* Called to determine if the thread should stop. Checked by run() before
* and after each pass of its loop.
*
* @return true if the thread should stop, false otherwise.
*/
public synchronized boolean getShouldStop()
{
    return stopRequested;
}

/**
* The thread run() method. Sleeps for the period specified in the constructor, then
* runs the maintenance tasks. Sleeps again if thread has not been signalled to stop.
* Sleep does not happen if thread has been signalled, so that thread will stop quickly.
*/
public void run() 
{
    // initial delay before the first pass
    try {
        // An interrupt during this first delay is ignored and the loop still starts.
        Thread.sleep( intervalMillis );
    } catch( Exception e ) {
    }

    while( !getShouldStop() )
    {
        try {
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_RUNNING" ) );
            
            adminService.refreshRimPublicProperties();
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH1" ) );
            
            adminService.refreshServerProxies();
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH4" ) );

            int deletedRecordNumber = adminService.deletePushMessageExpiredRecords();
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH3" ) + deletedRecordNumber );

            adminService.synchronizeMessageTransactionTable();
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH2" ) );

            adminService.refreshAdminTable();                
            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH5" ) );

            // on the first pass only, start the push service if the push feature is enabled
            if( firstRun && Features.hasFeature( "pap" ) )
            {
               PushService pushService = (PushService)
                    IPProxyServiceApplication.getServiceBroker().acquireService( "PUSH" );
                pushService.start();

                SharedLogger.log( 4, 
                        SharedLogger.getResource( "ADMIN_TASK_FINISH6" ) );
            }

            SharedLogger.log( 4, 
                    SharedLogger.getResource( "ADMIN_TASK_FINISH" ) );

            // if we should not stop, sleep before looping again
            if (!getShouldStop()) {
                // Interrupting this sleep throws InterruptedException into the Throwable handler,
                // which logs it and then sleeps five times longer.
                Thread.sleep( AdminServiceImpl.getTaskInterval( adminService ) );
            }
        }
        catch( Throwable e )
        {
            // Catching Throwable keeps the thread alive after any failure. The rest of that pass
            // is skipped.
            SharedLogger.log( 1, "AdminServiceImpl.run(): " + e.toString() );

            try {
                // Backs off to five intervals after a failure; for example, a 60000 ms interval
                // waits 300000 ms.
                Thread.sleep( AdminServiceImpl.getTaskInterval( adminService ) * 5L );
            } catch (InterruptedException ie) {
            }
        }

        // Cleared even when the pass failed, so the push step runs at most once. It never runs if
        // the first pass throws before reaching it.
        firstRun = false;
    }
}
}
