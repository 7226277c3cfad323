package net.rim.application.ipproxyservice;

/**
 * Defines constants used by the IP proxy service.
 */
public interface IPProxyServiceConstants
{
    /**
     * Defines the MDS operation type.
     */
    static final String mdsType = "MDSType";
    /**
     * Defines the MDS operation mode to use when launched
     */
    static final String mdsMode = "MDSMode";
    /**
     * Defines the MDS logging mode to use when launched
     */
    static final String mdsLog = "MDSLog";
    
    /**
     * Property key used for the PID of the native process.
     */
    static final String nativePid = "Native.PID";
    /**
     * Key for the Derby system home property.
     */
    static final String derbySystemHome = "derby.system.home";
    
    /**
     * Defines the port number that the SNMP agent runs on
     */
    static final String snmpAgentUdpPort = "SnmpAgentUDPPort";

    /**
     * Defines the host name used to identify the BES
     */
    static final String besName = "BESName";
    /**
     * Defines whether TOMCAT should be started or not
     */
    static final String notomcat = "notomcat";
    
    /**
     * Defines if this is an SRP MDS or local RIM MDS configuration
     */
    static final String remoteSrp = "RemoteSRP";
    
    /**
     * Defines the log file location on the disk.
     */
    static final String loggingFileLocation = "Logging.file.location";

    /**
     * Defines whether log files go into a daily subdirectory.
     */
    static final String loggingFileDailyFolder = "Logging.file.dailyfolder";
    
    /**
     * User direcotry property key.
     */
    static final String userDir = "user.dir";
    /**
     * Java version property key.
     */
    static final String javaVersion = "java.version";
    /**
     * OS name property key.
     */
    static final String osName = "os.name";
    /**
     * OS architecture property key.
     */
    static final String osArch = "os.arch";
    /**
     * OS version property key.
     */
    static final String osVersion = "os.version";
      
    /**
     * SRP InetAddress property key.
     */
    static final String srpInetAddress = "SRP.InetAddress";
    
    /**
     * SRP UID property key.
     */
    static final String srpUid = "SRP.UID";

    /**
     * SRP authentication string property key.
     */
    static final String srpAuthenticationString = "SRP.AuthenticationString";

    /**
     * Represents a product which supports MDS
     */
    static final String mdsProduct = "MDS";
    /**
     * Represents a product which supports BBIM
     */
    static final String bbimProduct = "BBIM";
    /**
     * Represents a product which supports BES
     */
    static final String besProduct = "BES";
    /**
     * Represents a product which supports the Relay
     */
    static final String relayProduct = "RELAY";
    /**
     * Represents a product which supports the Simulator
     */
    static final String simulatorProduct = "SIMULATOR";
    /**
     * Represents a product which supports Activation Monitor
     */
    static final String monitorProduct = "MONITOR";
    /**
     * Represents a product which supports the Proxy
     */
    static final String proxyProduct = "PROXY";

    /**
     * Represents a product which supports the MDS service
     */
    static final String mdsService = "MDS";
    
    /**
     * Represents a product which supports the MDAT service
     */
    static final String mdatProduct = "MDAT";
  
    /**
     * Represents the BBIM service. It has the same value as bbimProduct, just as mdsService equals
     * mdsProduct, so the pairs cannot be told apart by value. MobitexServiceGraphConfiguration and
     * LoadTestResults use literals equal to mdsMode, mdsType, mdsLog and simulatorProduct, so
     * changing a value here does not change them.
     */
    static final String bbimService = "BBIM";
}
