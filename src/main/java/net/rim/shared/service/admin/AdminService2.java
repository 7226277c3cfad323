/*
 * Bridges the proxy's live public properties and an admin backend. It builds editable copies of
 * the configuration, checks them for port clashes and applies them. It packs the per-handler
 * logging switches into one bitmask and runs refresh jobs that reload mappings, ACLs, blobs and
 * policy. When the backend is null, most methods skip backend work and return false, null or zero.
 * The PIN, proxy and ACL refreshes run under the write side of the service lock and log failures
 * rather than throw. onConfigure fills the concurrent map of logging listeners and doStop empties
 * it; startAdminTimer either refreshes at once or starts an AdminTimerThread with a 5000 ms delay.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.CertRequestJobRunner;
import net.rim.protocol.srp.SRPSession;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.httpproxy.HttpProxySelector;

public class AdminService2 extends AbstractService implements AdminService
{

  /**
   * Backend from the service factory. It may be null, and then most operations become no-ops or
   * return neutral values.
   */
  final AdminBackend adminTask;
  /**
   * Port properties that commandFor compares pairwise; their order decides which clashing pair is
   * found first.
   */
  private final String[] portPropertyNames;
  /**
   * Compared against the name of each changed item in buildCommand to set the restart-required
   * extra.
   */
  private final String[] restartRequiredNames;
  /**
   * Set in onConfigure from the live MDSName property, or to MDS when that read throws an
   * Exception.
   */
  static String mdsName;
  private AdminTimerThread adminTimer;
  /**
   * Cycle length in minutes, kept as text from Database.DBCycleTimer; getDbCycleMillis converts
   * it, and onPropertiesUpdated compares it to decide on a timer restart.
   */
  private String dbCycleTimerValue;
  private final long adminTimerDelay;
  String statusText;
  /**
   * Configuration listeners keyed by the property name they watch; the concurrent map lets
   * subscribe, hasConfig, isEnabled and doStop touch it from different threads.
   */
  final Map loggingListeners;

  AdminService2()
  {
    super( "Admin" );
    portPropertyNames = new String[]{ "application.handler.ldap.DEFAULT_PORT", "SRP.Port", "WebServer.listen.port", "WebServer.listen.sslport", "WebServerProxy.listen.sslport", "IPPP.push.listen.tcp.port" };
    restartRequiredNames = new String[]{ "" };
    dbCycleTimerValue = null;
    adminTimerDelay = 5000L;
    adminTask = ServiceFactory.getInstance().createAdminService();
    loggingListeners = new ConcurrentHashMap();
  }

  @Override
  public MDSConfiguration lookupConfig( String mdsName )
  {
    // Starts from a full copy of the live configuration and then renames it; if MDSName is
    // rejected, the copy keeps the value copyTo gave it.
    MDSConfiguration mdsConfig = new MDSConfiguration( mdsName, true );
    RimPublicProperties rimProperties = RimPublicProperties.getInstance();
    rimProperties.getMDSConfiguration().copyTo( mdsConfig );
    try
    {
      mdsConfig.setPropertyValue( "MDSName", mdsName );
    }
    catch( MDSConfigurationException ex )
    {
    }
    return mdsConfig;
  }

  @Override
  public String[] listMdsNames()
  {
    return MdsConnectionRegistry.getInstance().getMdsNames();
  }

  @Override
  public CommandData commandFor( MDSConfiguration config )
  {
    CommandData result = new CommandData();
    List errors = new ArrayList();
    Object value = null;
    // An unset port is stored as -1 so it never counts as a clash; the cast assumes every present
    // port item is a RangedConfigItem.
    int ports[] = new int[ portPropertyNames.length ];
    for( int i = 0; i < portPropertyNames.length; i++ )
    {
      ConfigItem item = config.getMDSProperty( portPropertyNames[ i ] );
      if( item != null && item.hasValue() )
        ports[ i ] = ( (RangedConfigItem) item ).valueOf();
      else
        ports[ i ] = -1;
    }

    // Only the first duplicate port pair is reported
    boolean duplicates = false;
    // Example: with SRP.Port and WebServer.listen.port both 8080, i=1 finds j=2, both items get
    // error 8080, one message is added, and duplicates ends the outer loop.
    for( int i = 0; i < portPropertyNames.length && !duplicates; i++ )
    {
      if( ports[ i ] == -1 )
        continue;
      // A -1 at j can never match, because ports[i] is already known not to be -1.
      for( int j = i + 1; j < portPropertyNames.length; j++ )
        if( ports[ i ] == ports[ j ] )
        {
          duplicates = true;
          String dup = String.valueOf( ports[ i ] );
          config.getMDSProperty( portPropertyNames[ i ] ).reportError( dup );
          config.getMDSProperty( portPropertyNames[ j ] ).reportError( dup );
          errors.add( ApplicationLogger.getResource( "ERROR_DUPLICATE_PORT" ) + ": " + portPropertyNames[ i ] + ", " + portPropertyNames[ j ] );
          break;
        }

    }

    // With no clash the result carries no errors key at all, so an empty result means the ports
    // are distinct.
    if( errors.size() != 0 )
      result.putValue( "errors", errors );
    return result;
  }

  @Override
  public boolean isConnected()
  {
    if( adminTask == null )
      return false;
    try
    {
      // Connectivity is tested by doing a real mapping load; any exception is logged and counts as
      // not connected.
      adminTask.loadMappings();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH4" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return false;
    }
    return true;
  }

  static void setLoggingFlags( MDSConfiguration config, int flags )
        throws MDSConfigurationException
  {
    // Bit layout: 1 HTTP, 2 HTTP verbose, 4 TLS, 8 OCSP, 0x10 LDAP, 0x20 CRL, 0x40 PGP, 0x80 DSML,
    // the same bits that saveLoggingFlags packs back. Example: flags 0x15 turns HTTP, TLS and LDAP
    // on and the rest off.
    config.setPropertyValue( "application.handler.http.logging", Boolean.toString( ( flags & 1 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.http.logging.verbose", Boolean.toString( ( flags & 2 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.ldap.logging", Boolean.toString( ( flags & 0x10 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.ocsp.logging", Boolean.toString( ( flags & 8 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.tls.logging", Boolean.toString( ( flags & 4 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.crl.logging", Boolean.toString( ( flags & 0x20 ) != 0 ).toLowerCase(), true );
    config.setPropertyValue( "application.handler.pgp.logging", Boolean.toString( ( flags & 0x40 ) != 0 ).toLowerCase(), true );
    // When the live properties define DSML logging, that setting wins over bit 0x80, and the
    // adjusted mask is written to application.handler. Example: flags 5 with DSML on gives 0x85,
    // stored as 133; with DSML off, 0x85 becomes 5.
    if( RimPublicProperties.getInstance().getProperty( "application.handler.dsml.logging" ) != null )
    {
      boolean dsmlflag = RimPublicProperties.getInstance().getBooleanProperty( "application.handler.dsml.logging", false );
      config.setPropertyValue( "application.handler.dsml.logging", Boolean.toString( dsmlflag ).toLowerCase(), true );
      int ihflags = dsmlflag ? flags | 0x80 : flags & 0xffffff7f;
      config.setPropertyValue( "application.handler", "" + ihflags );
    } else
    {
      config.setPropertyValue( "application.handler.dsml.logging", Boolean.toString( ( flags & 0x80 ) != 0 ).toLowerCase(), true );
    }
  }

  static void saveLoggingFlags( MDSConfiguration config )
        throws ServiceException2
  {
    // A null configuration is a no-op.
    if( config == null )
      return;
    try
    {
      // Each logging item's value history is reset as it is read, so these switches no longer show
      // as pending changes in later history scans. Missing items leave their bit clear. Example:
      // only HTTP and OCSP true gives 1 | 8 = 9.
      int flags = 0;
      ConfigItem configitem = config.getMDSProperty( "application.handler.http.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        // Boolean.valueOf yields false for anything but a case-insensitive true, null included.
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 1;
      }
      configitem = config.getMDSProperty( "application.handler.http.logging.verbose" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 2;
      }
      configitem = config.getMDSProperty( "application.handler.ldap.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 0x10;
      }
      configitem = config.getMDSProperty( "application.handler.ocsp.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 8;
      }
      configitem = config.getMDSProperty( "application.handler.tls.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 4;
      }
      configitem = config.getMDSProperty( "application.handler.crl.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 0x20;
      }
      configitem = config.getMDSProperty( "application.handler.pgp.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 0x40;
      }
      configitem = config.getMDSProperty( "application.handler.dsml.logging" );
      if( configitem != null )
      {
        configitem.getValueHistory().reset();
        Boolean state = Boolean.valueOf( configitem.getValue() );
        if( Boolean.TRUE.equals( state ) )
          flags |= 0x80;
      }
      // Stored as a decimal string, the same format setLoggingFlags writes.
      config.setPropertyValue( "application.handler", "" + flags );
    }
    catch( MDSConfigurationException ex )
    {
      throw new ServiceException2( ex.toString() );
    }
  }

  @Override
  public MDSConfiguration getConfigByName( String mdsname )
        throws ServiceException2
  {
    if( mdsname == null )
    {
      SharedLogger.log( LogService.LEVEL_DEBUG, "Found MDSName null" );
      throw new ServiceException2( "Found MDSName null" );
    }
    // The copy goes through the backend's checkConfiguration, as checkStatus does for the live
    // configuration, before it is marked as not new.
    MDSConfiguration mdsConfig = lookupConfig( mdsname );
    if( adminTask != null )
      adminTask.checkConfiguration( mdsConfig );
    mdsConfig.setIsNew( false );
    return mdsConfig;
  }

  @Override
  public void subscribe( String name, ConfigurationListener listener, boolean applyNow )
  {
    // With applyNow, the listener first sees the live configuration and is then registered, so it
    // starts in step with current settings.
    if( applyNow )
      listener.onConfigurationChanged( RimPublicProperties.getInstance().getMDSConfiguration() );
    loggingListeners.put( name, listener );
  }

  @Override
  public void subscribeDefault( String name, ConfigurationListener listener )
  {
    // Drops whatever listener is registered under this name; the listener passed in is not used.
    loggingListeners.remove( name );
  }

  @Override
  public boolean hasConfig( String name )
  {
    // Re-applies the live configuration to the named listener, and returns false when none is
    // registered.
    ConfigurationListener listener = (ConfigurationListener) loggingListeners.get( name );
    if( listener != null )
    {
      listener.onConfigurationChanged( RimPublicProperties.getInstance().getMDSConfiguration() );
      return true;
    }
    return false;
  }

  @Override
  public boolean isEnabled( String name )
  {
    return loggingListeners.containsKey( name );
  }

  private void updateServices2()
        throws ServiceException2
  {
    // Pushes the live properties to the service broker, then to the web server thread and the SRP
    // protocol when each exists. Only SRP failures are wrapped as ServiceException2.
    IPProxyServiceApplication.getServiceBroker().updateServices( RimPublicProperties.getInstance() );
    if( IPProxyServiceApplication.getTomcatThread() != null )
      IPProxyServiceApplication.getTomcatThread().update();
    try
    {
      if( SRPSession.getProtocol() != null )
        SRPSession.getProtocol().update();
    }
    catch( Throwable ex )
    {
      throw new ServiceException2( ex.toString() );
    }
  }

  @Override
  public CommandData buildCommand( MDSConfiguration mdsConfiguration )
        throws ServiceException2
  {
    if( mdsConfiguration == null )
      return null;
    // Packs the logging switches into application.handler first, so the copy below carries a mask
    // that matches the individual items.
    AdminService2.saveLoggingFlags( mdsConfiguration );
    CommandData result = new CommandData();
    RimPublicProperties config = RimPublicProperties.getInstance();
    String oldMDSName = config.getProperty( "MDSName", null );
    ConfigItem configItemMDSName = mdsConfiguration.getMDSProperty( "MDSName" );
    // Only a configuration for this running instance, with names compared ignoring case, is copied
    // into the live properties and pushed to services.
    if( oldMDSName != null && configItemMDSName != null && oldMDSName.equalsIgnoreCase( configItemMDSName.getValue() ) )
    {
      mdsConfiguration.copyTo( config.getMDSConfiguration() );
      config.updateCache();
      updateServices2();
    }
    List restartRequired = Arrays.asList( restartRequiredNames );
    for( Iterator iterator = mdsConfiguration.iterator(); iterator.hasNext(); )
    {
      ConfigItem item = (ConfigItem) iterator.next();
      ValueHistory history = item.getValueHistory();
      if( history != null && history.hasChanges() && restartRequired.contains( item.getName() ) )
        result.putExtra( "restart-required", "Restart required" );
    }

    // Without a backend the change lives only in memory, and the result reports this under an
    // empty extra key.
    if( adminTask == null )
    {
      result.putExtra( "", SharedLogger.getResource( "UPDATED_INMEMORY_CONFIG" ) );
    } else
    {
      adminTask.applyConfiguration( mdsConfiguration );
    }
    // Clearing the histories last means the next buildCommand only sees edits made after this one.
    AdminService2.resetRestartFlags( mdsConfiguration );
    return result;
  }

  /**
   * Synchronized on the class, so resets run one at a time even on different configurations.
   */
  static synchronized void resetRestartFlags( MDSConfiguration targetPropertiesLocal )
  {
    for( Iterator iterator = targetPropertiesLocal.iterator(); iterator.hasNext(); )
    {
      ConfigItem item = (ConfigItem) iterator.next();
      ValueHistory history = item.getValueHistory();
      if( history != null && history.hasChanges() )
        history.reset();
    }

  }

  @Override
  public List getConfigList( String mdsName )
        throws ServiceException2
  {
    // A null name or a missing backend yields null, not an empty list.
    if( mdsName == null )
      return null;
    else
      return adminTask != null ? adminTask.listRecordsFor( mdsName ) : null;
  }

  @Override
  public boolean checkStatus( boolean fForce )
        throws ServiceException2
  {
    if( adminTask == null )
      return false;
    SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_RUNNING" ) );
    RimPublicProperties config = RimPublicProperties.getInstance();
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Before refreshing rimPublicProperties and updating Cache" );
      // checkConfiguration reports whether the backend changed the live configuration, and the
      // cache is rebuilt only in that case.
      boolean fchanged = adminTask.checkConfiguration( config.getMDSConfiguration() );
      if( fchanged )
        config.updateCache();
      else if( MDSMode.isBES() || MDSMode.isHOMEBES() )
      {
        String aclMask = config.getProperty( "ACL.Mask" );
        if( aclMask == null )
          config.setProperty( "ACL.Mask", Integer.toString( 1 ) );
      }
      // fForce pushes the configuration to services even when nothing changed.
      if( fForce )
        updateServices2();
      SharedLogger.log( LogService.LEVEL_ALL, "After refreshing rimPublicProperties and updating Cache" );
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH1" ) );
      return fchanged;
    }
    catch( Exception ex )
    {
      // Logged, then rethrown carrying only the message.
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      throw new ServiceException2( ex.getMessage() );
    }
  }

  @Override
  public void reset2()
  {
    if( adminTask == null )
      return;
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Update Version" );
      // Failures of any kind are logged and swallowed.
      adminTask.syncMappings();
    }
    catch( Throwable ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return;
    }
  }

  @Override
  public void configure( Properties config )
  {
    if( adminTask == null )
      return;
    // The write lock keeps readers of the service lock out while the backend loads properties; the
    // unlock in finally releases it even if loading throws.
    Lock wlock = getLock().writeLock();
    wlock.lock();
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Update localhost name" );

      adminTask.loadProperties( config );
    }
    finally
    {
      wlock.unlock();
    }
  }

  void refreshGroups()
  {
    if( adminTask == null )
      return;
    try
    {
      // Unlike the PIN, proxy and ACL refreshes, this runs without the service lock.
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Group" );
      adminTask.syncDevices();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH8" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return;
    }
  }

  void refreshUserGroupMembership()
  {
    if( adminTask == null )
      return;
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing User Group Membership" );
      adminTask.syncServices();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH9" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return;
    }
  }

  /**
   * Returns the count from saveCache, or 0 when there is no backend or saving fails.
   */
  int refreshPinEmailData()
  {
    if( adminTask == null ){ return 0; }

    int pins = 0;
    DeviceMappings mappings = DeviceMappings.getInstance();
    Lock wlock = getLock().writeLock();
    wlock.lock();
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing PinEmail Data" );
      pins = mappings.saveCache();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH3" ) + pins );
    }
    catch( Throwable t )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, t.getMessage() );
    }
    finally
    {
      wlock.unlock();
    }
    return pins;
  }

  void refreshProxyMappings()
  {
    if( adminTask == null )
      return;
    Lock wlock = getLock().writeLock();
    wlock.lock();
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Proxy Mappings" );
      // Failures are logged; the finally block still releases the write lock.
      adminTask.clearState();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH2" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
    }
    finally
    {
      wlock.unlock();
    }
  }

  void refreshAcls()
  {
    if( adminTask == null )
      return;
    Lock wlock = getLock().writeLock();
    wlock.lock();
    try
    {
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing ACLs" );
      DeviceMappings.getInstance().refreshAllUserLists();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH5" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
    }
    finally
    {
      wlock.unlock();
    }
  }

  void runPkcs10Job()
  {
    // Runs the certificate request job on the caller's thread; synchronizing on the runner keeps
    // two callers from running it at once.
    CertRequestJobRunner pkcs10acertjob = IPLayerRegistry.getDeviceHandler();
    if( pkcs10acertjob != null )
      synchronized( pkcs10acertjob )
      {
        pkcs10acertjob.run();
      }
  }

  @Override
  public boolean isReady()
  {
    // MIME accept headers are reloaded even without a backend, but the result is then false; an
    // exception in either step also gives false.
    try
    {
      if( adminTask != null )
      {
        SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Media Data" );
        adminTask.unloadMappings();
      }
      MimeTypes.reloadAcceptHeaders();
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH7" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return false;
    }
    return adminTask != null;
  }

  @Override
  protected void onConfigure()
  {
    try
    {
      // Exceptions fall back to MDS, while other Throwables are only printed and leave mdsName
      // unchanged.
      mdsName = RimPublicProperties.getInstance().getProperty( "MDSName", "" );
    } catch (Exception e) {
      mdsName = "MDS";
    } catch( Throwable e ) {
      e.printStackTrace();
    }

    // Each listener is applied to the live configuration as it is registered.
    registerLoggingListeners();
    // Defaults to 5 minutes; see getDbCycleMillis.
    dbCycleTimerValue = getProperties().getProperty( "Database.DBCycleTimer", "5" );
    SharedLogger.log( LogService.LEVEL_ALL, "DB CYCLE TIMER: [" + dbCycleTimerValue + "]" );
  }

  @Override
  protected void onPropertiesUpdated()
  {
    String newDBCycleTimerValue = getProperties().getProperty( "Database.DBCycleTimer", "5" );
    // The timer restarts only when the value actually changed, the service has started and a
    // backend exists.
    if( !newDBCycleTimerValue.equals( dbCycleTimerValue ) )
    {
      dbCycleTimerValue = newDBCycleTimerValue;
      if( started() && adminTask != null )
        startAdminTimer();
    }
  }

  @Override
  protected void doStart()
  {
    startAdminTimer();
  }

  @Override
  protected void doStop()
  {
    // This only asks the timer thread to stop and does not wait for it. Clearing the listeners
    // makes isEnabled and hasConfig return false afterwards.
    if( adminTimer != null )
      adminTimer.setStopRequested( true );
    loggingListeners.clear();
  }

  final long getDbCycleMillis()
  {
    long cycleMinutes;
    try
    {
      // Example: the default 5 gives 5 * 60 * 1000 = 300000 ms; a null or non-numeric value such
      // as 5m falls back to 30 minutes, 1800000 ms.
      cycleMinutes = Long.parseLong( dbCycleTimerValue );
    }
    catch( NumberFormatException ex )
    {
      cycleMinutes = 30L;
    }
    return cycleMinutes * 60L * 1000L;
  }

  private void startAdminTimer()
  {
    // Relay mode without an unconfigured MSP session refreshes directly instead of using the timer
    boolean restore = MDSMode.isRELAY() && ( !MDSMode.isRELAY() || !Features.hasFeature( "msp" )
            || RimPublicProperties.getInstance().getProperty( "improxy.msp.session.username" ) != null );
    // Once the service has started, or in the relay case, the media refresh runs once now instead
    // of starting a timer thread.
    if( started() || restore )
      isReady();
    else
    {
      adminTimer = new AdminTimerThread( this, adminTimerDelay );
      SharedLogger.log( LogService.LEVEL_ALL, "Starting Admin timer task with delay: [" + adminTimerDelay + "]" );
      adminTimer.start();
    }
  }

  @Override
  public boolean removeConfig( MDSConfiguration mdsConfiguration )
  {
    if( adminTask == null )
      return false;
    MdsConfigDatabase database = null;
    try
    {
      // The cast needs the backend to be an MdsConfigDatabase; a ClassCastException is caught
      // below and gives false, like any load failure.
      database = (MdsConfigDatabase) adminTask;
      database.loadUserServerConfiguration( mdsConfiguration );
      SharedLogger.log( LogService.LEVEL_DEBUG, "updateSIPUserServerConfiguration" );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return false;
    }
    return true;
  }

  protected AdminBackend getAdminTask()
  {
    return adminTask;
  }

  @Override
  public byte[] loadRecord( int position, String tableName, int chunkSize )
  {
    try
    {
      // Returns null when there is no backend or on any failure; errors are only logged.
      if( adminTask == null )
        return null;
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Media Data" );
      return adminTask.readChunk( position, tableName, chunkSize );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
    }
    return null;
  }

  @Override
  public byte[] getBlob( String column )
  {
    try
    {
      // Returns null in the same cases as loadRecord.
      if( adminTask == null )
        return null;
      SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Media Data" );
      return adminTask.loadBlob( column );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
    }
    return null;
  }

  @Override
  public void saveBlob( String column, byte data[] )
  {
    try
    {
      // Without a backend the data is dropped; backend errors are logged, not thrown.
      if( adminTask != null )
      {
        SharedLogger.log( LogService.LEVEL_ALL, "Refreshing Media Data" );
        adminTask.storeBlob( column, data );
      }
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
    }
  }

  @Override
  public boolean isInitialized()
  {
    try
    {
      // Follows the same pattern as isReady: the result is false without a backend or on any
      // exception.
      if( adminTask != null )
      {
        SharedLogger.log( LogService.LEVEL_ALL, "Refreshing ITPolicy" );
        adminTask.flush();
      }
      SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "ADMIN_TASK_FINISH10" ) );
    }
    catch( Exception ex )
    {
      SharedLogger.log( LogService.LEVEL_ERROR, ex.getMessage() );
      return false;
    }
    return adminTask != null;
  }

  public void registerLoggingListeners()
  {
    // Keys are the property names each listener reads; subscribing a name again replaces the
    // earlier listener in the map.
    subscribe( "SRP.logging", new SrpLoggingListener( this ), true );
    subscribe( "IPPP.logging", new IpppLoggingListener( this ), true );
    subscribe( "GME.logging", new GmeLoggingListener( this ), true );
    subscribe( "application.handler.http.logging", new HttpLoggingListener( this ), true );
    subscribe( "application.handler.http.logging.verbose", new HttpVerboseNoOpListener( this ), true );
    subscribe( "DefaultJobPoolMgr.logging", new DefaultJobPoolLoggingListener( this ), true );
    subscribe( "DelayJobPoolMgr.logging", new DelayJobPoolLoggingListener( this ), true );
  }

  @Override
  public String getStatusText()
  {
    return statusText;
  }

  @Override
  public DeviceMapping[] getDeviceMappings( String name )
  {
    // PINs are stored as hex strings and parsed in base 16, so 2100000a becomes 553648138. Every
    // entry carries the name passed in, and the array is sorted by DeviceMapping's natural order.
    List records = DeviceMappings.getInstance().listRecords();
    DeviceMapping[] result = new DeviceMapping[ records.size() ];
    for( int i = 0; i < result.length; i++ )
    {
      MappingRecord record = (MappingRecord) records.get( i );
      result[ i ] = new DeviceMapping( name, record.getEmail(), Long.parseLong( record.getPIN(), 16 ) );
    }
    Arrays.sort( result );
    return result;
  }

  @Override
  public CommandResult addDeviceMappings( DeviceMapping[] deviceMappings ) throws ServiceException
  {
    // Outside the simulator the mappings are the BES database's, which this service only reads.
    if( !MDSMode.isSIMULATOR() )
      throw new ServiceException( "Device mappings are read from the BES database in " + MDSMode.getMode() + " mode" );
    DeviceMappings mappings = DeviceMappings.getInstance();
    String version = RimPublicProperties.getInstance().getProperty( "push.device.version" );
    CommandResult result = new CommandResult();
    // A duplicate ends the loop with an exception, and mappings already added for earlier entries
    // stay in place.
    for( int i = 0; i < deviceMappings.length; i++ )
    {
      // Long.toHexString gives lowercase hex without leading zeros, the form that
      // getDeviceMappings parses back.
      String pin = Long.toHexString( deviceMappings[ i ].getPIN() );
      // a PIN is mapped to one email only
      if( mappings.findEmailByPin( pin ) != null )
        throw new ServiceException( deviceMappings[ i ] + " " + ApplicationLogger.getResource( "DUPLICATE_PIN" ) );
      mappings.addSimulatorMapping( pin, deviceMappings[ i ].getEmail(), version );
      // Result values are keyed by the entry's array index as a string.
      result.addReturnValue( String.valueOf( i ), deviceMappings[ i ] + " " + ApplicationLogger.getResource( "ADDED_SUCCESSFULLY" ) );
    }
    return result;
  }

  @Override
  public CommandResult deleteDeviceMappings( DeviceMapping[] deviceMappings ) throws ServiceException
  {
    if( !MDSMode.isSIMULATOR() )
      throw new ServiceException( "Device mappings are read from the BES database in " + MDSMode.getMode() + " mode" );
    CommandResult result = new CommandResult();
    for( int i = 0; i < deviceMappings.length; i++ )
    {
      // Uses the same hex form as addDeviceMappings; each entry is reported deleted without
      // checking that the PIN was present.
      DeviceMappings.getInstance().removeSimulatorMapping( Long.toHexString( deviceMappings[ i ].getPIN() ) );
      result.addReturnValue( String.valueOf( i ), deviceMappings[ i ] + " " + ApplicationLogger.getResource( "DELETED_SUCCESSFULLY" ) );
    }
    return result;
  }

  @Override
  public void flushDeviceMappings()
  {
    refreshPinEmailData();
  }

  @Override
  public ProxyMapping[] getProxyMappings( String name )
  {
    // Copies the selector's list into a new array; the name argument is not used.
    List mappings = HttpProxySelector.getInstance().getMappings();
    return (ProxyMapping[]) mappings.toArray( new ProxyMapping[ 0 ] );
  }

  @Override
  public CommandResult addProxyMappings( ProxyMapping[] proxyMappings )
  {
    CommandResult result = new CommandResult();
    // Changes the selector's own list in place; the entries are reported as added by array index.
    HttpProxySelector.getInstance().getMappings().addAll( Arrays.asList( proxyMappings ) );
    for( int i = 0; i < proxyMappings.length; i++ )
      result.addReturnValue( String.valueOf( i ), proxyMappings[ i ] + " " + ApplicationLogger.getResource( "ADDED_SUCCESSFULLY" ) );
    return result;
  }

  @Override
  public CommandResult deleteProxyMappings( ProxyMapping[] proxyMappings )
  {
    CommandResult result = new CommandResult();
    // removeAll matches entries by ProxyMapping equality, and every input is reported as deleted
    // whether or not it was present.
    HttpProxySelector.getInstance().getMappings().removeAll( Arrays.asList( proxyMappings ) );
    for( int i = 0; i < proxyMappings.length; i++ )
      result.addReturnValue( String.valueOf( i ), proxyMappings[ i ] + " " + ApplicationLogger.getResource( "DELETED_SUCCESSFULLY" ) );
    return result;
  }

  @Override
  public void flushProxyMappings()
  {
    // Backend state is cleared under the write lock, and then the selector refreshes.
    refreshProxyMappings();
    HttpProxySelector.getInstance().refresh();
  }

}
