/*
 * Lazily supplies one MonitorClient, held in static fields and built by reflection from a class
 * found by name at run time. If loading or instantiating fails, the failure is logged at info
 * level and the current value is returned. That value is null until a load succeeds, and a later
 * call tries again.
 */
package net.rim.ippp.monitor;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class MonitorClientLoader {

	public static MonitorClientLoader instance = null;

	public static MonitorClient monitorClient = null;

	private MonitorClientLoader()
	{
		;
	}

	public static MonitorClientLoader getInstance()
	{
		if ( instance == null ) {
			instance = new MonitorClientLoader();
		}
		return instance;
	}

	public MonitorClient getMonitorClient()
	{
		try
        {
            if ( monitorClient == null ) {
                Class clazz = Class.forName( "net.rim.monitor.MonitorClient" );
                if ( clazz != null ) {
                    monitorClient = (MonitorClient)clazz.newInstance();
                }
            }
        }
        catch ( Exception ex )
        {
            SharedLogger.log( LogService.LEVEL_INFO, "Monitor RPC not available" );
        }
		return monitorClient;
	}
}
