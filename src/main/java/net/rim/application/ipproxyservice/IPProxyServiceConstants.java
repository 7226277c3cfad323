/*
 * Shared string names used across the proxy service. The first group is keys for system and
 * configuration properties. The second is values for the MDSLog property that select the service's
 * log type. IMServiceGraphConfiguration implements this interface to use the names without
 * qualification.
 */
package net.rim.application.ipproxyservice;

public interface IPProxyServiceConstants
{
  /**
   * Keys looked up in, or written to, system or configuration properties; for example,
   * InitializationLog reads the two Logging.file settings.
   */
  public static final String
      MDS_NAME_PROPERTY = "MDSName",
      MDS_LOG_PROPERTY = "MDSLog",
      NATIVE_PID_PROPERTY = "Native.PID",
      NATIVE_SERVICE_NAME_PROPERTY = "Native.ServiceName",
      DERBY_SYSTEM_HOME_PROPERTY = "derby.system.home",
      SNMP_AGENT_UDP_PORT_PROPERTY = "SnmpAgentUDPPort",
      NOTOMCAT_PROPERTY = "notomcat",
      REMOTE_SRP_PROPERTY = "RemoteSRP",
      LOGGING_LOCATION_PROPERTY = "Logging.file.location",
      LOGGING_DAILY_FOLDER_PROPERTY = "Logging.file.dailyfolder",
      USER_DIR_PROPERTY = "user.dir",
      JAVA_VERSION_PROPERTY = "java.version",
      OS_NAME_PROPERTY = "os.name",
      OS_ARCH_PROPERTY = "os.arch",
      OS_VERSION_PROPERTY = "os.version",
      CATALINA_BASE_PROPERTY = "catalina.base",
      CATALINA_HOME_PROPERTY = "catalina.home",
      SRP_INET_ADDRESS_PROPERTY="SRP.InetAddress",
      SRP_UID_PROPERTY = "SRP.UID",
      SRP_AUTHENTICATION_STRING_PROPERTY = "SRP.AuthenticationString";

  //MDS Types
  public static final String
      MDS_CS_TYPE = "MDS-CS",
      MDAT_LOG_TYPE="MDAT",
      BBIM_TYPE = "BBIM",
      BBSIP_TYPE = "BBSIP";
 
}
