package net.rim.shared.service.monitor;

/**
 *  Interface to hold miscellaneous shared constants
 */
public interface MonitorConstants 
{
	
	/** property to specify the port on which Monitor listens */
	public static final String LISTEN_PORT_PROPERTY = "MonitorAgent.listen.port";
	/** default listening port */
	public static final String DEFAULT_LISTEN_PORT = "8070";
	
	/** DBCycleTimer property name */
	public static final String DB_CYCLE_PROPERTY = "Database.DBCycleTimer";
	/** Default when DBCycleTimer property is not set */
	public static final String DEFAULT_DB_CYCLE = "2";
	
	/**
	 * Only the property name is defined here, with no default, unlike the listen port and the
	 * cycle timer.
	 */
	public static final String BES_NAME_PROPERTY = "BESName";

	
	//STATE
	public static final int STATE_ONE	= 1;
	public static final int STATE_TWO	= 2;
	public static final int STATE_THREE	= 3;

}
