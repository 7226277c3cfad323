package net.rim.ippp.session2.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.packet.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Reads packets from the pending connection named by the key and hands each one to a
 * RoutingMessage. The RoutingMessage writes on that same connection.
 */
public class SenderThread extends Thread
{
  private String key;
  private ServiceConnection cache;
  private RoutingMessage dispatcher;

  private PaneLogAttribute logAttribute;

  public SenderThread()
  {
  }

  public SenderThread( Runnable target )
  {
    super( target );
  }

  public SenderThread( Runnable target,
                       String name )
  {
    super( target,
           name );
  }

  public SenderThread( String name )
  {
    super( name );
  }

  public SenderThread( ThreadGroup group,
                       Runnable target )
  {
    super( group,
           target );
  }

  public SenderThread( ThreadGroup group,
                       Runnable target,
                       String name )
  {
    super( group,
           target,
           name );
  }

  public SenderThread( ThreadGroup group,
                       String name )
  {
    super( group,
           name );
  }

  private String getKey()
  {
    return key;
  }

  private ServiceConnection getCache()
  {
    return cache;
  }

  /**
   * Must be called before start. The key must map to a pending connection, because the dispatcher
   * and run use it without checking.
   */
  public void init( String newKey )
  {
    setKey( newKey );

    setCache( (ServiceConnection)SessionState.getPending().get( getKey() ) );

    dispatcher = new RoutingMessage();
    dispatcher.setChannel( getCache().getWriter() );

    if ( SessionState.isInitialized() )
    {
      // Created only if logging is initialized now. run logs only under the same check.
      logAttribute = new PaneLogAttribute();
    }
  }

  @Override
  public void run()
  {
    LogUtil.logFrom( getName(),
                     LogKeys.startedKey );

    Packet packet = null;

    while ( !SessionState.isSecure() )
    {
      try
      {
        // Read what ever is there;
        packet = (Packet)getCache().getReader().read();

        if ( SessionState.isInitialized() )
        {
          logAttribute.append( LogKeys.eventKey,
                            LogKeys.receivingKey );
          // Logged before processing, so a packet that fails in process still appears as received.
          packet.logAttributes( logAttribute );
          LogUtil.logAttribute( logAttribute );
          logAttribute.reset();
        }

        // Hand the packet to the dispatcher.
        packet.process( dispatcher );
      }
      catch ( InterruptedIOException ex )
      {
        // Will be in secure state if this is expected behavior.
        this.interrupt();
      }
      catch ( Throwable error )
      {
        // The error is logged and the next read is attempted, unless the pipe is closed or no
        // longer connected, which fails every read: then the loop ends.
        LogUtil.logException( error );
        PipedInput pipe = getCache().getReader().getPipe();
        if ( pipe.isClosed() || !pipe.isConnected() )
        {
          break;
        }
      }
    }

    LogUtil.logFrom( getName(),
                     LogKeys.stoppedKey );
  }

  private void setKey( String newValue )
  {
    key = newValue;
  }

  private void setCache( ServiceConnection newValue )
  {
    cache = newValue;
  }
}
