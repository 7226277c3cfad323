package net.rim.web.server.service.push;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.PushConnectionManager;
import net.rim.protocol.iplayer.push.PushListener;
import net.rim.security.ssl.SslManager;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingIndex;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.admin.MdsConnection;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.utility.formatting.DeviceVersion;
import net.rim.utility.formatting.VersionComponent;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.pap.AddressParser;
import net.rim.web.server.service.push2.PushCommand;
import net.rim.web.server.service.push2.PushCoverageCommand;
import net.rim.web.server.service.push2.PushNotifyCommand;
import net.rim.web.server.service.push2.PushStatusCommand;
import net.rim.web.server.service.push.command.PushStateNotificationCommand;
import net.rim.web.server.service.push.exception.DeliveryException;
import net.rim.web.server.service.push.exception.DeviceNotCoveredException;
import net.rim.web.server.service.push.exception.DuplicateMessageException;
import net.rim.web.server.service.push.exception.DuplicatePushException;
import net.rim.web.server.service.push.exception.ForbiddenException;
import net.rim.web.server.service.push.exception.PushException;
import net.rim.web.server.service.push.exception.PushNotReadyException;

public class PushServiceImpl extends AbstractService implements PushListener, PushService {
  private int queuedCount; // number of queued push connections
  
  private PushDatabase pushDatabase;
  private PushMessageStore messageStore;
  private DelayedDeliveryThread delayedThread;
  private SuspendedDeliveryThread suspendedThread;
  private TrustAllHostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier( this );
  private boolean ready = false;

  /**
   * @see net.rim.web.server.service.push.PushService#isReady()
   */
  @Override
  public boolean isReady() {return ready;}

  /**
   * @see net.rim.web.server.service.push.PushService#checkQueueLimit()
   */
  @Override
  public synchronized void checkQueueLimit() throws PushNotReadyException {
    boolean accepted = true;
    int maxQueued = RimPublicProperties.getInstance().getIntProperty("push.max.QueuedConnections", 100000);
    if( queuedCount >= maxQueued ) {
      accepted = false;
    } else {
      queuedCount++;
    }
    SharedLogger.log( LogService.LEVEL_DEBUG,
        SharedLogger.getResource( "PUSH_QUEUED_COUNT" ) + queuedCount );
    if( !accepted ) {
      throw new PushNotReadyException();
    }
  }
  
  /**
   * @see net.rim.web.server.service.push.PushService#countDelivery()
   */
  @Override
  public synchronized void countDelivery() {
    queuedCount--;
    SharedLogger.log( LogService.LEVEL_DEBUG,
        SharedLogger.getResource( "PUSH_QUEUED_COUNT" ) + queuedCount );
  }

  /**
   * Creates a new instance of this service.
   */
  public PushServiceImpl() {
    super( "PUSH" );
    if( RimPublicProperties.getInstance().getBooleanProperty("Push.InitSSL", true) ) {
      try {
        SslManager.getInstance();
      }
      catch( Exception e ) {
        SharedLogger.log( LogService.LEVEL_WARN,
          "PushServiceImpl(): " + e.toString() );
      }
    }
  }

  /**
   * Configures this service.
   */
  @Override
  protected void onConfigure() {
    Long.parseLong( getProperties().getProperty( "ACL.Mask", "0" ) );
    // Get the database and message store ready.
    pushDatabase = new PushDatabase( this );
    messageStore = new PushMessageStore( this );
    // Get the threads ready.
    delayedThread = new DelayedDeliveryThread( this );
    suspendedThread = new SuspendedDeliveryThread( this );
    
  }

  /**
   * Validates the ACL mask property.
   */
  @Override
  protected void onPropertiesUpdated() {
    Long.parseLong( getProperties().getProperty( "ACL.Mask", "0" ) );
  }

  /**
   * Sets this service up for operation.
   */
  @Override
  protected void doStart() {
    // Get the threads rolling.
    delayedThread.start();
    suspendedThread.start();
    ready = true;
    SharedLogger.log( LogService.LEVEL_DEBUG, 
        SharedLogger.getResource( "PUSHSERVICE_READY" ) );
  }

  /**
   * Takes this service down gracefully.
   */
  @Override
  protected void doStop() {
    // Set the threads to exit.
    delayedThread.setStopping( true );
    suspendedThread.setStopping( true );
    PushCommandThread.setStopping( true );
  }

  //============================================= API for HTTP Service ==========================================
  /**
   * Queues the given push ID as 'pending'.
   * 
   * @param pushId The push ID for a push whose status has not been determined.
   */
  @Override
  public void registerDevice( String pushId ) {
    if( ready ) {
      try {
        pushDatabase.queuePending( pushId );
      }
      catch( Exception e ) {
        SharedLogger.log( LogService.LEVEL_ERROR,
          SharedLogger.getResource( "PUSHSERVICE_PENDING_FAILED" ) + ": " + e.toString() );
      }
    }
  }

  /**
   * Attempts to deliver the given push message.
   * 
   * @param command The command to execute.
   */
  public void trySubmit( PushCommand command ) {
    try {
      createSession( command );
    } catch( Exception e ) {
      SharedLogger.log( LogService.LEVEL_DEBUG,
        SharedLogger.getResource( "PUSHSERVICE_FAILED" ) + ": " + e.toString() );
    }
  }
  
  /**
   * Performs some initialization on a command's push records.  If the command has multiple destinations,
   * this method resolves the destinations and updates the command's push records.  If the command has a
   * single destination, this method ensures that the command's single push record has all the data it 
   * needs to be sent.
   *
   * @param command The push command whose push records need to be initialized.
   */
  private void prepareDestinations( PushCommand command ) {
    int index = 0;
    
    // If the push records array hasn't been built yet, none of the destinations have been resolved
    if( command.getPushRecords() == null ) {
      
      // Build the array that will contain all the push records
      command.setPushRecords( new PushMessage2[ command.getDestinationCount() ] );
      
      // If there's only a single destination, the single push record will be just fine.  Otherwise, we'll
      // need to create a new push record for each destination.
      if( !command.hasMultipleDestinations() ) {
        command.getPushRecords()[0] = command.getPushRecord();
      }

      // Prepare the BIS destinations.  A leading PAP address takes the first slot, and the
      // destination index is shared with the record index.
      String[] bisDestinations = command.getDestinations();
      if( command.getPushRecord().isRequiresAck() && bisDestinations.length > 0 ) {
        addDestination( command, command.getPapAddress(), index++ );
      }
      for( ; index < bisDestinations.length; index++ ) {
        addDestination( command, bisDestinations[index], index );
      }

      // Prepare the PAP destinations
      String[] papDestinations = command.getPapDestinations();
      for( int i = 0; i < papDestinations.length; i++, index++ ) {
        addDestination( command, papDestinations[i], index );
      }
    }
  }
  
  
  /**
   * Prepares the given push record so that it can be sent to the given destination.
   *
   * @param command A push command.
   * @param destination A destination address.
   * @param index The index of the command's push record that is associated with the given destination.
   */
  private void addDestination( PushCommand command, String destination, int index ) {
    PushMessage2[] pushRecords = command.getPushRecords();

    // If there's no destination at the given index, leave a null in the recipient's associated index
    if( destination == null ) {
      pushRecords[index] = null;
    }
    
    // Otherwise, we need to prepare the given destination...
    else {
      PushMessage2 record = pushRecords[index];

      try {
        // If this is the first time the record is being accessed, we'll need to insert it into
        // the array of push records
        if( record == null ) {
          PushMessage2 templateRecord = command.getPushRecord();
          record = new PushMessage2();
          record.setPushId( templateRecord.getPushId() );
          record.setSenderId( templateRecord.getSenderId() );
          record.setNew( templateRecord.isNew() );
          record.setTimestamp( templateRecord.getTimestamp() );
          record.setErrorDetail( templateRecord.getErrorDetail() );
          record.setRequiresAck( templateRecord.isRequiresAck() );
          record.setCorrelationId( templateRecord.getCorrelationId() );
          record.setSuspended( templateRecord.isSuspended() );
          
          pushRecords[index] = record;
        }

        // Reset the record so that it doesn't look like it's been delivered
        record.setMessageState( "pending" );
        record.setDeliveredTime( (Date)null );
        
        // Set the destination on the record
        record.setDestination( destination );
        if( record.isRequiresAck() ) {
          record.setPushAddress( destination );
          record.resolveDestination();
        }
        
        // Make sure the destination is valid
        if( !record.isValidDestination() ) {
          throw new DeviceNotCoveredException( SharedLogger.getResource( "INVALID_PUSH_DESTINATION" ) + " " +
                                               record.getDestination() );
        }
        
        // Make sure the the sender is authorized to send a push to this target
        if( record.isNew() && !command.isAuthorized( record ) ) {
          StringBuilder sb = new StringBuilder();
          sb.append( SharedLogger.getResource( "PUSH_ACTION" ) );
          sb.append( " [" ).append( record.getSenderId() );
          sb.append( " @ " ).append( command.getRequest().getServletRequest().getRemoteAddr() ).append( "]" );
          sb.append( " " ).append( SharedLogger.getResource( "PUSH_NOT_AUTHORIZED" ) );
          sb.append( " [" ).append( record.getDestination() ).append( ']' );
          String info = sb.toString();
          SharedLogger.log( LogService.LEVEL_WARN, info );
          throw new ForbiddenException( info );
        }
        
        // If the record has a non-internal destination, try to map the destination to a pin
        if( !record.isInternalDestination() ) {
          MappingRecord mappingRecord = null;
          try {
            mappingRecord = lookupMapping( record.getDestination().toLowerCase() );
          }
          catch( DeviceNotCoveredException dncEx ) {
            throw new DeviceNotCoveredException( SharedLogger.getResource( "COULD_NOT_MAP_DEVICE" ) + destination );
          }
          record.addPin( mappingRecord.getPIN() );
          record.addSrpId( mappingRecord.getSrpId() );
        }
        
        // Otherwise, the record has an internal destination, so
        // build the PINs and SRP IDs that it corresponds to.
        else {
          record.setSrpIds( MappingIndex.getInstance().findSrpIds( record.getDestination() ) );
          List srpIds = record.getSrpIds();
          if( srpIds == null || srpIds.isEmpty() ) {
            throw new DeviceNotCoveredException( SharedLogger.getResource( "COULD_NOT_MAP_GROUP" ) + destination );
          }
          record.setPins( MappingIndex.getInstance().findServiceUrls( record.getDestination() ) );
        }

        // Cache a few useful mappings on the record
        record.buildPinsBySrpId();
      }
      
      // If there was a failure, discard the associated record so that the command doesn't try
      // to send it to a non-existent destination.  If the command has multiple destinations,
      // record the failure.
      catch( Throwable t ) {
        pushRecords[index] = null;
        if( command.hasMultipleDestinations() && record != null ) {
          record.setDeliveredTime( new Date() );
          record.setFailure( t );
          persistMessage( record );
        } else {
          throw sneakyThrow( t );
        }
      }
    }
  }
 
  
  /**
   * Sends the given push message to the destination(s) of the push.  This method will return
   * a response that indicates whether or not the push was actually delivered.
   * 
   * @param command The command to execute.
   * @return The status of the push to the command's target
   */
  @Override
  public PushStatusCommand createSession( PushCommand command ) {
    PushMessage2 pushMessage = command.getPushRecord();
    SharedLogger.log( LogService.LEVEL_DEBUG, 
        SharedLogger.getResource( "PUSH_SUBMIT" ) + pushMessage.getBaseAddress() );

    // Create the response that will be used to report the status of the push message
    PushStatusCommand result = new PushStatusCommand();
    
    CommandData resultData = null;
    try {
      HttpRequest request = command.getRequest();
      // A push that is not new has already been correlated, so just send it.
      if( pushMessage.isNew() ) {
        if( request.getHeader( "X-RIM-PushMDS" ) == null ) {
          // This comes from a device and not from another MDS.
          // Check the uniqueness of the push id.
          try {
            messageStore.assertNotDuplicate( pushMessage.getPushId() );
          } catch( ServiceException2 e ) {
            SharedLogger.log( LogService.LEVEL_WARN, 
                SharedLogger.getResource( "PUSHSERVICE_UNIQUENESS_CHECK_FAILED" ) + e.toString() );
          }
          String thisMDSName = IPProxyServiceApplication.getMDSName();
          
          // set mdsName on the push record to be the correlation value
          pushMessage.setCorrelationId( thisMDSName );
          
          // Add the push record to the in-memory push store before sending.
          if ( command.hasMultipleDestinations() ) {
            switch( MDSMode.getMode() ) {
              case SIMULATOR:
                pushMessage.addSrpId( thisMDSName );
                break;

              case RELAY:
                pushMessage.addSrpId( RimPublicProperties.getInstance().getProperty( "SRP.UID" ) );
                break;

              case BES:
                // Resolve the mappings before the database store so that invalid destinations fail first.
                addDestinations( pushMessage, command.getDestinations(), false );
                addDestinations( pushMessage, command.getPapDestinations(), true );
                break;
            }

            if( pushMessage.getSrpIds() == null ) {
              // Throw an exception to fail this push.
              throw new DeviceNotCoveredException( "Destinations are invalid. " +
                                                   "Push is not executed." );
            }

            // Store the message in the database.
            try {
              pushDatabase.insert( command.getRequest(), pushMessage, command.getDeliverBefore(),
                                   command.getDeliverAfter(), command.hasMultipleDestinations() );
            }
            // Could not store in the database. Log an error message and mark the result as not persisted.
            catch( ServiceException2 e ) {
              SharedLogger.log( LogService.LEVEL_WARN, 
                  SharedLogger.getResource( "PUSHSERVICE_STORE_FAILED" ) + e.toString() );
              result.putExtra( "persisted", "error" );
            }

            messageStore.store( pushMessage, true );
          }
        } else {
          // This comes from another MDS. Don't fan-out. Just perform the request.
          // Set the mdsName the originating MDS if it is sent
          HttpHeader mdsHeader = request.getHeader( "X-RIM-PushReceivingMDS" );
          if( mdsHeader != null ) {
            pushMessage.setCorrelationId( mdsHeader.getValue() );
          }
        }
      }

      // Prepare the list of destinations that the command will try to contact for delivery.
      prepareDestinations( command );
      
      // Send the message to the destination(s)
      try {
        resultData = command.execute();
      }
      catch( CommandException e ) {
        if( e.getCause() != null ) {
          throw e.getCause();
        } else {
          throw e;
        }
      }
    }
    catch( ServiceException2 serviceEx ) {
      throw sneakyThrow( serviceEx );
    }
    catch( Throwable t ) {
      throw sneakyThrow( new ServiceException2( t.getMessage(), t ) );
    }

    result.setStatus( pushMessage.getPushId() );
    if( resultData != null ) {
      result.setAccepted((Boolean)resultData.getExtra( "inCoverage" ));
      result.merge( resultData );
    }
    return result;
  }

  /**
   * Delivers the Http request to the records specified in the push records array.
   * This method is used when multiple destinations have been requested.
   *
   * @param mdsId The ID of the redirection mds.
   * @param papAddress The PAP address, or null.
   * @param destinations The destinations
   * @param request The original request from the device.
   * @return The status to return to the device.
   * @throws ServiceException2 If the push records could not be looked up or processed.
   */
  @Override
  public CommandData sendRequest( String mdsId, String papAddress, 
      String[] destinations, HttpRequest request ) throws ServiceException2 {
    PushCoverageCommand result = new PushCoverageCommand();
    try {
      // Lookup the PushRecords that match the given destinations
      PushMessage2[] records;
      if( papAddress == null && destinations.length == 0 ) {
        records = messageStore.getMessagesForSrpId( mdsId );
      } else {
        int numPushRecords = destinations.length;
        if( papAddress != null ) {
          numPushRecords++;
        }
        records = new PushMessage2[numPushRecords];

        int index = 0;
          
        if( papAddress != null ) {
          try {
            records[index] = messageStore.getMessage( mdsId, papAddress );
          } catch( DuplicatePushException e ) {
            throw e;
          } catch( Exception e ) {
            records[index] = null;
            result.putExtra( papAddress, new PushException( e ).getCode2() );
          }
          index++;
        }
        
        for( int i = 0; i < destinations.length; i++ ) {
          try {
            AddressParser addrParser = new AddressParser( destinations[i] );
            records[index] = messageStore.getMessage( mdsId, addrParser.getDestination() );
          } catch( DuplicatePushException e ) {
            throw e;
          } catch( Exception e ) {
            records[index] = null;
            String errCode = new PushException( e ).getCode2();
            result.putExtra( destinations[i], errCode );
          }
          index++;
        }
      }

      // Set the push mdsName to be the definitive receiving MDS for this push.
      String redirectMDSName = IPProxyServiceApplication.getMDSName();
      boolean fromDevice = request.getHeader( "X-RIM-PushReceivingMDS" ) == null;
      request.setHeader( new HttpHeader( "X-RIM-PushReceivingMDS", redirectMDSName ) );
      
      HashMap groups = new HashMap();

      for( int i = 0; i < records.length; i++ ) {
        PushMessage2 pushMessage = records[i];

        // An exception could occur while looking up a destination
        if( pushMessage == null ) {
          continue;
        }
        
        if( fromDevice && !"pending".equals( pushMessage.getMessageState() ) ) {
          result.putExtra( resultAddress( pushMessage ), "2008" );
          continue;
        }

        List srpList = pushMessage.getSrpIds();
        for( Iterator iter = srpList.iterator(); iter.hasNext(); ) {
          String srpId = (String)iter.next();
          
          // If the message was destined for this MDS then send the message now, otherwise
          // save it in a batch for sending to another MDSCS
          if( redirectMDSName.equals( srpId ) ) {
            // Look up the stored copy of this record
            pushMessage = messageStore.lookupMessage( pushMessage.getPushId(), true );

            // Only a pending push message is handled; other copies are reported as duplicates.
            if( pushMessage != null && "pending".equals( pushMessage.getMessageState() ) ) {
              
              // Send the message to the device based on the source of the original request
              synchronized( pushMessage ) {
                pushMessage.setFlagged( true );
                if( pushMessage.getSourceName() != null && 
                    !PushConnectionManager.getInstance().sendTo( pushMessage.getSourceName(), pushMessage.getPIN() ) ) {
                  result.putExtra( resultAddress( pushMessage ), "2008" );
                  continue;
                }
              }

              // Mark this push message as cancelled
              pushMessage.setMessageState( "cancelled" );
              handleFailure( pushMessage, null, true );
              
              if( !"cancelled".equals( pushMessage.getMessageState() ) ) {
                result.putExtra( resultAddress( pushMessage ), "2008" );
              } else {
                result.putExtra( resultAddress( pushMessage ), "1000" );
              }
            } else {
              if( pushMessage != null ) {
                result.putExtra( resultAddress( pushMessage ), "2008" );
              }
            }
            continue;
          } else if( fromDevice ) {
            ArrayList batch = (ArrayList)groups.get( srpId );
            if( batch == null ) {
              batch = new ArrayList();
              groups.put( srpId, batch );
            }
            batch.add( pushMessage );
          }
        }
      }
      
      if( fromDevice ) {
        // send all batches of srpIds
        sendGroupedMessages( request, groups, result );
      }
    }
    catch( ServiceException2 serviceEx ) {
      throw serviceEx;
    }
    catch( Throwable t ) {
      throw new ServiceException2( t.getMessage(), t );
    }
    
    return result;
  }

  /**
   * Sends a request for each grouping of srpIds
   * 
   * @param request The original device's request
   * @param groups The map of push records indexed by srpId
   * @param result A map to hold the results of the redirection
   */
  private void sendGroupedMessages( HttpRequest request, HashMap groups, CommandData result ) 
      throws UnsupportedEncodingException {
    for( Iterator iter = groups.keySet().iterator(); iter.hasNext(); ) {
      String srpId = (String)iter.next();
      ArrayList batch = (ArrayList)groups.get( srpId );
      if( !sendBatch( batch, request, srpId, result ) && batch.size() > 1 ) {
        /*
         * The whole batch was not accepted, so send the remaining records one at a time
         */
        ArrayList failed = new ArrayList(1);
        for( int i = 1; i < batch.size(); i++ ){
          failed.add( batch.get(i) );
          sendBatch( failed, request, srpId, result );
          failed.clear();
        }
      }
    }
  }

  private boolean sendBatch( ArrayList batch, HttpRequest request, 
      String srpId, CommandData result ) throws UnsupportedEncodingException {
    HttpURLConnection urlConn = null;
    boolean additionalRecordsSupported = false;
    String servletUri = RimPublicProperties.getInstance().getProperty( "push.servlet.uri", "/push" );
    StringBuilder url = new StringBuilder( servletUri );
    PushMessage2 primary = (PushMessage2)batch.get( 0 );
    url.append( '?' ).append( "CANCEL" ).append( '=' ).append( URLEncoder.encode( primary.getPushId(), "UTF-8" ) );
    url.append( '&' ).append( "DESTINATION" ).append( '=' ).append( URLEncoder.encode( primary.getDestination(), "UTF-8" ) );
    for( int i = 1; i < batch.size(); i++ ) {
      PushMessage2 pushRecord = (PushMessage2)batch.get( i );
      url.append( '&' ).append( "PAPDEST" ).append( '=' ).append( URLEncoder.encode( pushRecord.getPushAddress(), "UTF-8" ) );
    }
    request.setRequestURI( url.toString() );

    try {
      urlConn = openConnection2( request, srpId );
      if( urlConn == null ) {
        throw new ServiceException2( SharedLogger.getResource( "PUSHSERVICE_REDIRECT_FAILED" ) );
      }
      
      additionalRecordsSupported = urlConn.getHeaderField( "x-rim-multidest-push-supported" ) != null;
      String code = "1000";
      String address = resultAddress( (PushMessage2)batch.get( 0 ) );

      int responseCode = urlConn.getResponseCode();
      if( responseCode != HttpURLConnection.HTTP_OK ) {
        // look in the head for an error code
        code = urlConn.getHeaderField( "X-RIM-PAP-CODE" );
        if( code == null ) {
          throw new ServiceException2( SharedLogger.getResource( "PUSHSERVICE_REDIRECT_FAILED" ) + responseCode );
        }
      }
      result.putExtra( address, code );
      
      // Each cancel result header holds a destination and a status code,
      // separated by the last space.
      for( int i = 0; ; i++ ) {
        String resultString = urlConn.getHeaderField( "cancel-result-" + i );
        if( resultString == null ) {
          break;
        }
        int space = resultString.lastIndexOf( ' ' );
        address = resultString.substring( 0, space );
        code = resultString.substring( space + 1 );
        result.putExtra( address, code );
      }
      
    }
    // Any problems connecting are deemed as non-responding.
    catch( Exception e ) {
      for( int i = 0; i < batch.size(); i++ ) {
        PushMessage2 pushRecord = (PushMessage2)batch.get( i );
        String address = resultAddress( pushRecord );
        String code = new PushException( e ).getCode2();
        result.putExtra( address, code );
        if( !additionalRecordsSupported ) {
          break;
        }
      }
    }
    
    return additionalRecordsSupported;
  }

  /**
   * Sets a URL connection to point to the given MDSCS if there is an active connection for the
   * specified srpId.  This method returns null if the MDSCS owning the specified
   * srpId is this MDSCS.
   *
   * @param request The request to send to the redirect server.
   * @param srpId The destination globally unique SRP ID.
   * @return The open connection, or null if no other MDSCS could be reached.
   */
  @Override
  public HttpURLConnection openConnection2( HttpRequest request, String srpId ) throws ServiceException2 {
    // Send request to the redirect MDSCS IP address
    String thisMDSName = IPProxyServiceApplication.getMDSName();
    
    String[] netRoute = null;
    StringBuilder mdsRoute = new StringBuilder();

    // Look for a network Route for this message
    HttpHeader routeHeader = request.getHeader( "X-RIM-MDS-Route" );
    if( routeHeader != null ) {
      String mdsRouteHeader = routeHeader.getValue();
      if( mdsRouteHeader != null ) {
        netRoute = mdsRouteHeader.split( "," );
        for( int afore = 0; afore < netRoute.length; afore++ ) {
          if( netRoute[afore].equalsIgnoreCase( thisMDSName ) ) {
            SharedLogger.log( LogService.LEVEL_ALL, "skip redirect to itself" );
            return null;
          }
        }
        mdsRoute.append( mdsRouteHeader );
        mdsRoute.append( "," );
      }
    } 
    mdsRoute.append( thisMDSName );
    
    for( Iterator it = MdsConnectionRegistry.getInstance().getConnections( srpId ).iterator(); it.hasNext(); ) {
      boolean secure = false;

      MdsConnection connection = (MdsConnection)it.next();
      secure = connection.isSecure();
      String mdsName = connection.getMDSName();
      
      if( thisMDSName.equalsIgnoreCase( mdsName ) ) {
        SharedLogger.log( LogService.LEVEL_ALL, "skip redirect to itself" );
        continue;
      }
      
      if( netRoute != null ) {
        boolean foundPreviousMDS = false;
        for( int afore = 0; afore < netRoute.length; afore++ ) {
          if( netRoute[afore].equalsIgnoreCase( mdsName ) ) {
            SharedLogger.log( LogService.LEVEL_ALL, "skip redirect to MDSCS in route" );
            foundPreviousMDS = true;
            break;
          }
        }
        if( foundPreviousMDS ) {
          continue;
        }
      }
      
      String ipString = connection.getHost();
      int port = connection.getPort();
      
      try {
        // Add the name of the target MDSCS to the request
        request.putHeader( new HttpHeader( "X-RIM-PushMDS", mdsName ) );

        // Use https for secure connections
        String protocol = "http";
        if( secure ) {
          protocol += "s";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append( SharedLogger.getResource( "PUSHSERVICE_REDIRECTING_MESSAGE" ) );
        sb.append( "[" ).append( srpId ).append( "] " );
        sb.append( ipString ).append( ":" ).append( port );
        SharedLogger.log( LogService.LEVEL_DEBUG, sb.toString() );

        HttpURLConnection urlConn = (HttpURLConnection)new URL( protocol, 
            ipString, port, request.getRequestURI() ).openConnection();
        
        if( secure ) {
          ((HttpsURLConnection)urlConn).setHostnameVerifier( hostnameVerifier );
        }
        Enumeration headers = request.getHeaders();
        while( headers.hasMoreElements() ) {
          HttpHeader header = (HttpHeader)headers.nextElement();
          String headerName = header.getName();

          // Don't copy the host and connection headers.
          if( "host".equalsIgnoreCase( headerName ) || 
              "connection".equalsIgnoreCase( headerName ) ||
              "keep-alive".equalsIgnoreCase( headerName ) ) {
              continue;
          }  
          
          urlConn.setRequestProperty( headerName, header.getValue() );
        }
        urlConn.setRequestProperty( "X-RIM-MDS-Route", mdsRoute.toString() );
        urlConn.setRequestProperty( "X-RIM-Push-Active-req", "true" );
        urlConn.setRequestMethod( request.getMethod() );

        // Open the connection, set output if needed, and set doInput (default)
        urlConn.setAllowUserInteraction( false );
        urlConn.setDoInput( true );
        
        // Timeout parameters
        int timeout = RimPublicProperties.getInstance().getIntProperty("push.redirection.timeout", 60000);
        urlConn.setConnectTimeout( timeout );
        urlConn.setReadTimeout( timeout );
        
        
        byte[] content = request.getContent();
        if( content != null && content.length > 0 ) {
          // Send out the request content
          urlConn.setDoOutput( true );
          DataOutputStream os = new DataOutputStream( new BufferedOutputStream( urlConn.getOutputStream() ) );
          os.write( content );
          os.flush();
        } else {
          urlConn.setDoOutput( false );
        }
        urlConn.connect();
        return urlConn;
      } catch( UnknownHostException e ) {
        logRedirectFailure( ipString, port, e );
        MdsConnectionRegistry.getInstance().setConnectionActive( srpId, connection.getConnectionId(), false, null );
      } catch( ConnectException e ) {
        logRedirectFailure( ipString, port, e );
        MdsConnectionRegistry.getInstance().setConnectionActive( srpId, connection.getConnectionId(), false, null );
      } catch( NoRouteToHostException e ) {
        logRedirectFailure( ipString, port, e );
        MdsConnectionRegistry.getInstance().setConnectionActive( srpId, connection.getConnectionId(), false, null );
      } catch( Exception e ) {
        throw new ServiceException2( e.getMessage(), e );
      }
    }
    
    return null;
  }
  
  /**
   * Reports a failed MDS connection
   */
  private void logRedirectFailure( String ipString, int port, Exception e ) {
    StringBuilder sb = new StringBuilder();
    sb.append( SharedLogger.getResource( "PUSHSERVICE_REDIRECT_FAILED" ) ).append( " " );
    sb.append( e.getMessage() ).append( " " );
    sb.append( ipString ).append( ":" ).append( port );
    SharedLogger.log( LogService.LEVEL_DEBUG, sb.toString() );
  }
  
  //============================================= API for Push Enqueuer ==========================================
  /**
   * @see net.rim.web.server.service.push.PushService#deliver(
   *        net.rim.web.server.service.push2.PushCommand, net.rim.web.server.service.push.PushMessage2)
   */
  @Override
  public void deliver( PushCommand command, PushMessage2 pushMessage ) throws DeliveryException {
    String reliabilityMode = command.getReliabilityMode();

    if( "TRANSPORT".equals( reliabilityMode ) ) {
      pushMessage.setDeliveryMethod( "unconfirmed" );
      return;
    }
    
    // Query the device mapping index for information about this pin
    boolean deviceSupportsDeliveredType = false;
    
    for( Iterator pinIter = pushMessage.getPins().iterator(); pinIter.hasNext(); ) {
      String pin = (String)pinIter.next();
      deviceSupportsDeliveredType = false;
      
      DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor( pin );
      boolean hasRimViaInfo = false;
      try {
        DeviceStorageRecord record = deviceStorage.get( "RimVia" );
        if( record != null ) {
          // Look for the rp flag in the first parenthesized token
          String allValues = (String)record.getData();

          StringTokenizer stk = new StringTokenizer( allValues );
          while( stk.hasMoreTokens() ) {
            String tkUnit = stk.nextToken();
            if( tkUnit.charAt( 0 ) == '(' && tkUnit.charAt( tkUnit.length() - 1 ) == ')' ) {
              tkUnit = tkUnit.substring( 1, tkUnit.length() - 1 );
              StringTokenizer stkVals = new StringTokenizer( tkUnit, ";" );
              while( stkVals.hasMoreTokens() ) {
                String atom = stkVals.nextToken();
                int splitAt = atom.indexOf( '=' );
                String key = atom.substring( 0, splitAt ).trim();
                if( key.equalsIgnoreCase( "rp" ) ) {
                  String val = atom.substring( splitAt + 1 ).trim();

                  hasRimViaInfo = true;
                  deviceSupportsDeliveredType = val.equals( "1" );
                  break;
                }
              }
              break;
            }
          }
        }
      }
      catch( Exception e ) {
        // Ignore; the checks below decide.
      }
      try {
        if( !hasRimViaInfo ) {
          DeviceStorageRecord record = deviceStorage.get( "UserAgent" );
          if( record != null ) {
            String allValues = (String)record.getData();
            if( allValues != null ) {
              StringTokenizer stk = new StringTokenizer( allValues );
              
              while( !deviceSupportsDeliveredType && stk.hasMoreTokens() ) {
                String tkUnit = stk.nextToken();

                // A BlackBerry token carries major.minor after the last slash
                if( tkUnit.startsWith( "BlackBerry" ) ) {
                  String versionString = tkUnit.substring( tkUnit.lastIndexOf( '/' ) + 1 );
                  StringTokenizer stkVersion = new StringTokenizer( versionString, "." );
                  int majorVersion = Integer.parseInt( stkVersion.nextToken() );
                  int minorVersion = Integer.parseInt( stkVersion.nextToken() );
                  if( majorVersion >= 4 || ( majorVersion == 2 && minorVersion >= 7 ) ) {
                    deviceSupportsDeliveredType = true;
                  }
                }
              }
            }
          }
        }
      }
      catch( Exception e ) {
        // Ignore; the checks below decide.
      }
      try {
        if( !deviceSupportsDeliveredType ) {
          // Fall back to the device version from the mapping.
          MappingRecord record = DeviceMappings.getInstance().getRecord( pin );
          if( record != null ) {
            int version = record.getDeviceVersion();
            int majorVersion = DeviceVersion.getComponent( version, VersionComponent.MAJOR_VERSION );
            int minorVersion = DeviceVersion.getComponent( version, VersionComponent.MINOR_VERSION );
            if( majorVersion >= 4 || ( majorVersion == 2 && minorVersion >= 7 ) ) {
              deviceSupportsDeliveredType = true;
            }
          }
        }
      }
      catch( Exception e ) {
        // Ignore; the checks below decide.
      }
      if( deviceSupportsDeliveredType ) {
        deviceSupportsDeliveredType = isReliablePort(command.getDestPort());
      }
      
      if( !deviceSupportsDeliveredType ) {
        break;
      }
    }
      
    // Determine if the reliability mode chosen by the application can be sent since support was achieved
    if( deviceSupportsDeliveredType ) {
      pushMessage.setDeliveryMethod( "confirmed" );
    }

    // Determine if the application has chosen APPLICATION-PREFERRED and it was not achieved
    else if( "APPLICATION-PREFERRED".equals( reliabilityMode ) ) {
      pushMessage.setDeliveryMethod( "unconfirmed" );
    }
    
    // Otherwise, application required CONFIRMED delivery but it was not supported
    // by the device so throw an exception.
    else {
      throw new DeliveryException();
    }
  }
  
  /**
   * Decides whether the reliable port is supported or not
   * @param destPort destination port
   * @return boolean true if the port is supported, false otherwise
   */
  private boolean isReliablePort(int destPort) {
    boolean isReliable = false;
    String reliablePorts = RimPublicProperties.getInstance().getProperty(
        "push.application.reliable.ports", "7874");
    StringTokenizer stk = new StringTokenizer(reliablePorts, ",");
    while( stk.hasMoreTokens()) {
      if(destPort == Integer.parseInt(stk.nextToken())) {
        isReliable = true;
        break;
      }
    }
    return isReliable;
  }
  
  private MappingRecord lookupMapping( String destination ) throws DeviceNotCoveredException {
    MappingRecord mappingRecord = DeviceMappings.getInstance().getMappingRecord( destination, false );
    
    // Without a stored mapping, only relay and BES modes build one
    if( mappingRecord == null ) {
      switch( MDSMode.getMode() ) {
        case RELAY:
          mappingRecord = new MappingRecord(null, destination, null, RimPublicProperties.getInstance().getProperty( "SRP.UID" ), 
              true, 0, null, null, null, null );
          break;
        case BES:
          if( RimPublicProperties.getInstance().getBooleanProperty( "WebServer.PushServerEnabled", false) ) {
            throw new DeviceNotCoveredException( SharedLogger.getResource( "COULD_NOT_MAP_DEVICE" ) + 
                " " + destination + " " + SharedLogger.getResource( "TO_IPPP_HOST" ) );
          }
          // Otherwise use an empty mapping.
          mappingRecord = new MappingRecord(null, null, null, null, true, 0, null, null, null, null );
          break;
        default:
          throw new DeviceNotCoveredException( SharedLogger.getResource( "COULD_NOT_MAP_DEVICE" ) + 
              " " + destination + " " + SharedLogger.getResource( "TO_IPPP_HOST" ) );
      }
    }
    return mappingRecord;
  }
  
  //================================================ API for Packet Enqueuer ==============================================
  /**
   * @see net.rim.web.server.service.push.PushService#reportStatus(String)
   */
  @Override
  public void reportStatus( String pushId ) {
    handleConnectionStatus( pushId, null, true );
  }

  /**
   * @see net.rim.web.server.service.push.PushService#reportFailure(String, Throwable)
   */
  @Override
  public void reportFailure( String pushId, Throwable failure ) {
    handleConnectionStatus(pushId, failure, true);
  }
  
  /**
   * Records the final connection status of the given push.
   */
  private void handleConnectionStatus( String pushId, Throwable failure, boolean persist ) {
    PushMessage2 record = null;

    try {
      record = messageStore.lookupMessage( pushId, true );
    } catch( ServiceException2 e ) {
      SharedLogger.log( LogService.LEVEL_DEBUG, 
          SharedLogger.getResource( "PUSHSERVICE_FAILED" ) + ": (handleConnectionStatus) " + e.toString() );
    }
    // If a record is returned then the final connection status can be recorded and notifications sent.
    if( record == null ) {
      return;
    }
    record.setMessageState( "delivered" );
    
    handleFailure( record, failure, persist );
    
    // Wake the suspended delivery thread.
    synchronized( suspendedThread ) {
      suspendedThread.notifyAll();
    }
  }
  
  /**
   * Update the push message with result data and persist it if specified.
   * 
   * @param record The delivered push message record
   * @param failure The cause of a failure or null if the push was successful.
   * @param persist True if a notification should be issued for the result.
   */
  @Override
  public void handleFailure( PushMessage2 record, Throwable failure, boolean persist ) {
    if( record != null ) {
      synchronized( record ) {
        // Only a message without a delivered time is still active
        if( record.getDeliveredTime() == null ) {
          // Modify the push record to reflect the failure
          record.setActive( false );
          record.setFailure( failure );
          record.setDeliveredTime( new Date() );
          if( record.isPersisted() ) {
            try {
              pushDatabase.updatePush( record );
            } catch( ServiceException2 e ) {
              SharedLogger.log( LogService.LEVEL_DEBUG,
                                SharedLogger.getResource( "PUSH_UPDATE_DB_FAILED" ) + ": " + e.toString() );
            }
          }

          // Post a notification to the originating service for delivery to the received individual
          if( persist ) {
            persistMessage( record );
          }
        }
      }
    }
  }

  /**
   * Post a notification to the originating service for delivery to the received individual
   */
  @Override
  public void persistMessage( PushMessage2 record ) {
    // Send a notification if an error condition is indicated.
    if( record.getErrorDetail() != null ) {
      if( record.isInternalDestination() ) {
        record = resolveGroupNotification( record );
      }
      if( record != null ) {
        PushCommandThread.enqueue( new PushNotifyCommand( record ) );
      }
    }
  }
  
  /**
   * Determines whether a group notification needs to be sent back for a delivery result.
   */
  private PushMessage2 resolveGroupNotification( PushMessage2 record ) {
    PushException failure = record.getFailure();

    if( record.getSrpIds().size() != 1 && ( failure == null || !( failure.getCause() instanceof DuplicateMessageException ) ) ) {
      try {
        if( !pushDatabase.isDatabaseAvailable() ) {
          SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION" ) );
          return null;
        }
        
        PushMessage2 dbRecord = pushDatabase.findPush( record.getPushId() );
        if( dbRecord == null ) {
          return null;
        }
        
        // Check the database that all MDSCS(s) have already responded 
        List srpIdList = dbRecord.getSrpIds();
        
        String thisSrpId = IPProxyServiceApplication.getMDSName();
        
        // No notification if the stored record is not delivered yet, its list of srpIds differs from
        // this record's, its last srpId is not this MDS, or it was rejected.
        if( dbRecord.getDeliveredTime() == null || srpIdList.size() != record.getSrpIds().size() || 
            !( (String)srpIdList.get( srpIdList.size() - 1 ) ).equals( thisSrpId ) || 
            dbRecord.getMessageState().equals( "rejected" ) ) {
          return null;
        }
        return dbRecord;
      } catch( ServiceException2 e ) {
        SharedLogger.log( LogService.LEVEL_ERROR, 
            SharedLogger.getResource( "PUSHSERVICE_FAILED" ) + 
            " (shouldSendGroupNotification): " + e.toString());
        return null;
      }
    }
    
    return record;
  }
  
  /**
   * @see net.rim.web.server.service.push.PushService#setSuspended(String, boolean)
   */
  @Override
  public void setSuspended( String pushId, boolean suspended ) {
    if( suspended ) {
      PushCommandThread.enqueue( new PushStateNotificationCommand( pushId ) );
    }
  }

  //========================================================== Getters ====================================================
  /**
   * @see net.rim.web.server.service.push.PushService#getDataAccess()
   */
  @Override
  public PushDatabase getDataAccess() {
    return pushDatabase;
  }

  @Override
  public PushMessageStore getMessageStore() {
    return messageStore;
  }
  
  /** 
   * Returns the thread that is responsible for delayed delivery handling.
   *
   * @return The delayed delivery thread.
   */
  @Override
  public DelayedDeliveryThread getDelayedThread() {
    return delayedThread;
  }

  /** 
   * Returns the thread that is responsible for suspended delivery handling.
   *
   * @return The suspended delivery thread.
   */
  @Override
  public SuspendedDeliveryThread getSuspendedThread() {
    return suspendedThread;
  }
  
  /**
   * Expand the given destinations and update the push message with
   * all corresponding SRP Ids.
   */
  private void addDestinations( PushMessage2 record, String[] destinations, boolean pap ) throws DeviceNotCoveredException {
    MappingRecord mapping = null;
    
    for( int i = 0; i < destinations.length; i++ ) {
      String destination = destinations[i];
      try {
        if( pap ) {
          AddressParser addrParser = new AddressParser( destination );
        
          destination = addrParser.getDestination();
        }
        if( destination.startsWith( "$" ) ){
          record.setSrpIds( MappingIndex.getInstance().findSrpIds( destination ) );
        } else {
          mapping = lookupMapping( destination );
        }
      } catch( DeviceNotCoveredException dnce ) {
        // Fail the PUSH on an invalid target only if configured to.
        if( RimPublicProperties.getInstance().getBooleanProperty( "push.message.failOnAnyInvalidTarget", false ) ) {
          throw new DeviceNotCoveredException( "One of the destinations is invalid. " + dnce.getMessage() );
        } else {
          mapping = null;
        }
      } catch( ServiceException2 se ) {
        mapping = null;
      }
      
      if( mapping != null ) {
        record.addSrpId( mapping.getSrpId() );
      } 
    }
  }

  /**
   * The address a cancel result is reported under: the PAP address of a PAP push, else the
   * destination the cancel named.
   */
  private static String resultAddress( PushMessage2 record ) {
    return record.isRequiresAck() ? record.getPushAddress() : record.getDestination();
  }

  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    throw (T)thrown;
  }
}
