/*
 * Runs as a thread that repeatedly sleeps for a configured interval and then asks the Monitor
 * service to flush, until dispose() is called. Because the sleep comes first, the first flush
 * happens one full interval after start. dispose() clears running before interrupting, so a woken
 * loop skips the flush and exits.
 */
package net.rim.shared.service.monitor.bms.impl;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.log.LogService;

//------------------------------------------------------------------------------
/**
This background thread periodically asks the Monitor service to flush its
statistics.
 */
public class StatisticsReporter extends Thread
{
  private final int DEFAULT_INTERVAL_MINUTES = 5;
   
  private int intervalMillis;
  private boolean running;
  private MonitorService monitorService;

  //---------------------------------------------------------------------------
  public StatisticsReporter()
    {
      this.running = true;
      this.monitorService = null;
      this.intervalMillis = (RimPublicProperties.getInstance())
        .getIntProperty( "Statistics.IntervalLengthMinutes", DEFAULT_INTERVAL_MINUTES );
      // The default of 5 minutes gives 5 × 60 × 1000 = 300,000 ms. The product is an int, so
      // settings above 35,791 minutes overflow.
      this.intervalMillis *= 60 * 1000; // convert to millis
    }

  //---------------------------------------------------------------------------
  @Override
  public void run()
    {
      while ( this.running )
      {

        // Sleep until the next interval.
        // --------------------------------------------------------------------

        try
        {
          // An interrupt, such as the one sent by dispose(), ends the sleep early, and the running
          // check below decides whether to flush.
          sleep( this.intervalMillis );
        }
        catch ( final InterruptedException e )
        {
          // Do nothing.
        }

        // Send a flush request to the Monitor Service.
        // --------------------------------------------------------------------

        if ( this.running )
        {
          try
          {
            // The service is acquired on first use and kept. If acquisition throws, the field
            // stays null and is tried again next interval, with the error logged through LogHelper
            // for MDSCS and through Logger2 otherwise.
            if ( this.monitorService == null )
            {
              this.monitorService = (MonitorService) 
                IPProxyServiceApplication.getServiceBroker()
                .acquireService( "Monitor" );
            }

            this.monitorService.flush();
          }
          catch ( final Exception e )
          {
            String message = 
              "statistics not reported " + e.getLocalizedMessage();
            if (MDSType.isMDSCS())
            	LogHelper.log( LogService.LEVEL_ERROR, message );
            else
            	Logger2.log( LogService.LEVEL_ERROR, message );
          }
        }
      }
    }

  //---------------------------------------------------------------------------
  public void dispose()
    {
      this.running = false;
      interrupt();
    }
}
