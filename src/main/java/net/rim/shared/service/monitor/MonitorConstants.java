/*
 * Holds the monitor agent's configuration keys, their string defaults and the numeric monitor
 * states. SaveMonitorStatisticsTimerTask branches on these states.
 */
package net.rim.shared.service.monitor;

/**
 * Interface with useful monitor constants.
 *
 */
public interface MonitorConstants {

    /** Config Parameter: Key for the server port for monitor agent */
    public static final String LISTEN_PORT_KEY = "MonitorAgent.listen.port";
    /** Config Parameter Default: Value for the server port for monitor agent */
    public static final String DEFAULT_LISTEN_PORT = "8070";
    /** Config Parameter: Key for timer for DB update */
    public static final String DB_CYCLE_TIMER_KEY = "Database.DBCycleTimer";
    /** Config Parameter Default: Default Value for timer for DB update */
    public static final String DEFAULT_DB_CYCLE_TIMER = "2";
    /** Config Parameter: Property key for Bes Name */
    public static final String BES_NAME_KEY = "BESName";
 
   // Monitor Statistics States
    public static final int STATE_ACTIVE = 1;
    /**
     * The statistics timer task writes nothing in this state and calls skipCycle instead.
     */
    public static final int STATE_IDLE = 2;
    /**
     * In standby, statistics rows are kept in the service's statisticsQueue instead of being
     * submitted.
     */
    public static final int STATE_STANDBY = 3;

}
