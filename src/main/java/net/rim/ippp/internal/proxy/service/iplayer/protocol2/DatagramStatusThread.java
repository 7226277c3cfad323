package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.InterruptedIOException;

import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.DataReader;
import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.ippp.push.PushFlowControl;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.a.b.g.m.queue.SendQueueManager;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Drains tag/status pairs from the GME DatagramStatus table. For each pair it acknowledges the
 * packet, logs it, and for a live connection updates the device's coverage record and flow
 * control.
 */
public class DatagramStatusThread extends Thread
{

  // Delivery status
  private String[] statusNames = { "DELIVERED", "REFUSED",
      "CANCELLED", "EXPIRED", "ILLEGAL", "UNREGISTRED",
      "UNUSED", "FAILED", "SUBMMITED", "RETURNED" };

  /**
   * Entries come in pairs: a tag (an Integer packet number), then a status Byte.
   */
  private ByteBuffer2 datagramStatusTable;
  /**
   * Reused for every status log line, and cleared after each use, so it is only touched from this
   * thread.
   */
  private PaneLogAttribute logAttribute;

  public DatagramStatusThread()
  {
    super();
    initialize();
  }

  public DatagramStatusThread( ThreadGroup group, String name )
  {
    super( group, name );
    initialize();
  }

  /**
   * Shared by both constructors so the table and log attribute exist before run() starts.
   */
  private void initialize()
  {
    // the GME datagram status queue
    this.datagramStatusTable = IPLayerSharedData.getIPLayerProtocol()
        .getTable( "GME", "DatagramStatus" );
    this.logAttribute = new PaneLogAttribute();

  }

  /**
   *  Logs the status of a datagram packet.
   *  @param packetNum packet number
   *  @param status status byte, 1-based index into the status names
   */
  private void logPacketStatus( int packetNum, int status )
  {

    if( logAttribute == null )
    {
      logAttribute = new PaneLogAttribute();
    }

    logAttribute.add( ResourceKeys.EVENT_KEY, ResourceKeys.datagramStatusEvent );
    logAttribute.append( ResourceKeys.tagKey, packetNum );
    // The status is 1-based, so 1 gives "DELIVERED" and 10 gives "RETURNED". A value outside 1..10
    // throws ArrayIndexOutOfBoundsException, but run() only passes 1-8 and 10.
    logAttribute.append( ResourceKeys.STATUS_KEY,
        statusNames[status - 1] );

    ProxyLogger.log( 4, logAttribute );
    // Cleared so the next packet's line does not carry this packet's fields.
    logAttribute.reset();
  }

  /**
   * Runs until the IP layer stops. A bad entry is logged and skipped, so one failure does not end
   * the thread.
   */
  public void run()
  {
    ProxyLogger.logThreadStatus( 4, getName(),
        ResourceKeys.threadStartedEvent );

    DataReader dataReader = datagramStatusTable
        .getReader();
    SendQueueManager sendManager = IPLayerSharedData
        .getSendingQueueManager();

    Object tag = null;
    Object status = null;

    // Read tag and status pairs off the queue until the layer
    // stops, and act on the status byte
    while( !IPLayerSharedData.isLayerStopping() )
    {
      try
      {
        // Tag before status; the two reads must stay in this order to match how the pairs are
        // queued.
        tag = dataReader.readObject();
        status = dataReader.readObject();

        // A tag that is not an Integer, or a status that is not a Byte, throws ClassCastException
        // here. The Throwable handler below logs it and the loop continues.
        int packetNumber = ((Integer) tag).intValue();
        byte statusByte = ((Byte) status).byteValue();

        String deviceID = null;

        // Statuses 1-8 and 10 are handled. 9 and any other value fall to default and are only
        // logged as invalid, with no acknowledgement.
        switch( statusByte )
        {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 10:
          {
            // Acknowledge packet with send manager.
            sendManager.acknowledge( packetNumber );

            // Log that we have received a datagram
            // status.
            logPacketStatus( packetNumber, statusByte );

            // Look up the connection for this tag.
            PushConnection connection = ConnectionsReader
                .unregisterTag( tag );

            // Skip if there is no connection or it is
            // waiting, finished or a zombie.
            if( (connection == null)
                || connection.isWaiting()
                || connection.isFinished()
                || connection.isZombie() )
            {
              // The send manager acknowledgement and the log line have already happened. Only the
              // coverage and flow-control updates are skipped.
              continue;
            }

            // Try to find the device ID.
            PushConnection conn = null;
            // A single-target, untagged push takes its device from the request. Multi-target or
            // tagged pushes map each tag to its own device.
            if( !connection.isMultiTarget()
                && !connection.isTaggedTarget() )
            {
              deviceID = connection.getRequest()
                  .getDeviceId();
            }
            else
            {
              deviceID = connection
                  .getDeviceIdForTag( tag );
            }

            // With no device ID, neither coverage nor flow control can be looked up, so both are
            // skipped.
            if( deviceID != null )
            {
              // Coverage state to store.
              Boolean change = null;

              // Delivered: remove the tag from the
              // connection.
              if( statusByte == 1 )
              {
                // Only a delivered packet removes its tag. Every other status is reported against
                // the tag instead.
                connection.removeTag( tag );
                // A delivered packet means the device
                // is in coverage.
                change = new Boolean(
                    true );

              }
              // Otherwise report the failure status
              // and check for a coverage error.
              else
              {
                connection
                    .reportStatus(
                        statusNames[statusByte - 1],
                        tag );

                // Status 10 means the device is
                // out of coverage.
                if( statusByte == 10 )
                {
                  ProxyLogger
                      .log(
                          4,
                          SharedLogger
                              .getResource( "OUT_OF_COVERAGE" )
                              + ": "
                              + deviceID );
                  // Only status 10 marks the device out of coverage. Other failures leave the
                  // stored coverage unchanged.
                  change = new Boolean(
                      false );
                }
              }

              // Store the coverage state if it
              // changed.
              if( change != null )
              {
                DeviceStorageInterface storage = DeviceStorage
                    .getDeviceStorageFor( deviceID );
                DeviceStorageRecord record = storage
                    .get( "DeviceCoverage" );

                // Writes only when there is no record yet or the stored value differs, so repeated
                // deliveries do not rewrite storage.
                if( (record == null)
                    || (!((Boolean) record
                        .getData()).equals( change )) )
                {
                  storage
                      .add( new DeviceStorageRecord(
                          "DeviceCoverage",
                          change ) );

                }
              }

              // Acknowledge the packet with the
              // device's flow control.
              PushFlowControl flowControl = ConnectionsReader
                  .getFlowControl( deviceID );

              if( flowControl != null )
              {
                flowControl
                    .onPacketAcknowledged( packetNumber );
              }

            }

            break;
          }

          // Unknown statuses are logged with the packet number and raw byte. The packet is not
          // acknowledged.
          default:
          {
            ProxyLogger
                .log( ProxyLogger
                    .getResource( "INVALID_PACKET_STATUS" )
                    + " "
                    + packetNumber
                    + " "
                    + statusByte );
          }
        }
      }
      catch( InterruptedIOException iioe )
      {
        // Re-asserts this thread's interrupt status. The loop itself ends only when the layer is
        // stopping.
        this.interrupt();
      }
      catch( Throwable ex )
      {
        // Logs the pair and the stack trace, then moves on to the next pair.
        ProxyLogger
            .log( "Exception processing packet: "
                + tag
                + " status: "
                + status );
        ProxyLogger.logStackTraceOfThrowable(
            1, ex );
      }
    }
    ProxyLogger.logThreadStatus( 4, getName(),
        ResourceKeys.threadStoppedEvent );
  }
}
