/*
 * Shared string constants: the names of system and configuration properties that the IP proxy
 * service reads or sets, and values written to some of them. Classes use them by implementing this
 * interface, as the IM service graph does when it sets MDSLog, MDSType and MDSMode.
 */
package net.rim.application.ipproxyservice;

/**
 * This interface defines a set of constants shared by a number of
 * classes / interfaces within the IP proxy service.
 */
public interface IPProxyServiceConstants
{
    
    /** MDS Name. */
    public static final String mdsNameProperty = "MDSName";
    
    /** MDS Type. */
    public static final String mdsTypeProperty = "MDSType";
  
    /** MDS Mode. */
    public static final String mdsModeProperty = "MDSMode";

    /**
     * IMServiceGraphConfiguration sets this system property to bbimValue.
     */
    public static final String mdsLogProperty = "MDSLog";
    
    public static final String nativePidProperty = "Native.PID";
    
    public static final String nativeServiceNameProperty = "Native.ServiceName";

    public static final String derbySystemHomeProperty = "derby.system.home";
    
    public static final String snmpAgentUdpPortProperty = "SnmpAgentUDPPort";

    /**
     * The same name that IMServiceGraphConfiguration sets to 1 through a literal.
     */
    public static final String notomcatProperty = "notomcat";

    public static final String remoteSrpProperty = "RemoteSRP";   

    /**
     * InitializationLog reads the location as the directory of its log file. It reads the
     * daily-folder property, when exactly true, as a request for a dated subfolder.
     */
    public static final String loggingFileLocationProperty = "Logging.file.location";
    public static final String loggingFileDailyFolderProperty = "Logging.file.dailyfolder";
    
    /**
     * Standard Java system property keys.
     */
    public static final String userDirProperty = "user.dir";
    public static final String javaVersionProperty = "java.version";
    public static final String osNameProperty = "os.name";
    public static final String osArchProperty = "os.arch";
    public static final String osVersionProperty = "os.version";   
    
    /** SRP InetAddress. **/
    public static final String srpInetAddressProperty = "SRP.InetAddress";
    
    /** SRP UID. **/
    public static final String srpUidProperty = "SRP.UID";
    
    /** SRP AuthenticationString. **/
    public static final String srpAuthenticationStringProperty =
        "SRP.AuthenticationString";
    
    public static final String mdsCsValue = "MDS-CS";

    public static final String bbimValue = "BBIM";

    public static final String bbsipValue = "BBSIP";

    /**
     * BES and RELAY are the two MDSMode values IMServiceGraphConfiguration writes, chosen by which
     * IM plugin features are enabled.
     */
    public static final String besValue = "BES";

    public static final String relayValue = "RELAY";

    public static final String simulatorValue = "SIMULATOR";

    public static final String monitorValue = "MONITOR";
    
    public static final String proxyValue = "PROXY";
    
    /**
     * Holds the same string as mdsCsValue.
     */
    public static final String mdsCsTypeValue = "MDS-CS";

    public static final String mdatValue = "MDAT";

    /**
     * These hold the same strings as bbimValue and bbsipValue.
     */
    public static final String bbimAltValue = "BBIM";

    public static final String bbsipAltValue = "BBSIP";
    
}
