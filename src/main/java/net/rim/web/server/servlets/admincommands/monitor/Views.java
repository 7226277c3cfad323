package net.rim.web.server.servlets.admincommands.monitor;

/**
 * Lists view names related to the Administration Console's Monitor command handlers.
 */
public class Views
{
    /** Indicates the Monitor Startup page. */
    public static final String ADMIN_VIEW_MONITOR = "Monitor";
    /** Indicates the Monitor Configuration page. */
    public static final String ADMIN_VIEW_MONITOR_CONFIGURE = "MonitorConfigure";
    /** Indicates the Monitor Display page. */
    public static final String ADMIN_VIEW_MONITOR_DISPLAY = "MonitorDisplay";
    /** Indicates the Monitor Display Configuration page. */
    public static final String ADMIN_VIEW_MONITOR_DISPLAY_CONFIG = "MonitorDisplayConfig";
    /** Indicates the Monitor Graph page. */
    public static final String ADMIN_VIEW_MONITOR_GRAPH = "MonitorGraph";
    /** Indicates the Monitor Graph page window. */
    public static final String ADMIN_VIEW_MONITOR_GRAPH_WINDOW = "MonitorGraphWindow";
    /** Indicates the Flash Graph Configuration page. */
    public static final String ADMIN_VIEW_FLASH_CONFIG = "FlashConfig";

    /** Disable construction of this class. */
    private Views()
    {
    }
}
