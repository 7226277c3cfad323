package net.rim.ippp.session2.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.packet.Datagram;
import net.rim.ippp.session2.queue.PacketQueue;
import net.rim.ippp.app.common.util.format.ByteFormat;

/**
 * Reads datagrams from the session connection registered under the key and queues each, with its
 * whole parent chain, on a PacketQueue that writes to a pending connection. Runs until
 * SessionState reports secure.
 */
public class PageReaderThread extends Thread
{

  private String key;
  private ServiceConnection cache;
  private ServiceConnection fallbackCache;

  private PacketQueue queue;

  public PageReaderThread()
  {
  }

  public PageReaderThread( Runnable target )
  {
    super( target );
  }

  public PageReaderThread( Runnable target, String name )
  {
    super( target,
           name );
  }

  public PageReaderThread( String name )
  {
    super( name );
  }

  public PageReaderThread( ThreadGroup group, Runnable target )
  {
    super( group, target );
  }

  public PageReaderThread( ThreadGroup group, Runnable target, String name )
  {
    super( group, target, name );
  }

  public PageReaderThread( ThreadGroup group, String name )
  {
    super( group, name );
  }

  public ServiceConnection getCache()
  {
    return cache;
  }

  public String getKey()
  {
    return key;
  }

  public ServiceConnection getFallbackCache()
  {
    return fallbackCache;
  }


  /**
   * Must be called before start, because run uses both connections without checking them. The
   * fallback is whichever pending connection the Hashtable enumeration yields first, and that
   * order is unspecified. If nothing is pending, the fallback keeps its previous value.
   */
  public void setup( String gatewayAddress )
  {
    setKey( gatewayAddress );
    setCache( (ServiceConnection)SessionState.getSessions().get( getKey() ) );

    Enumeration addresses = SessionState.getPending().keys();
    if ( addresses.hasMoreElements() )
    {
      String address = (String)addresses.nextElement();
      setFallbackCache( (ServiceConnection)SessionState.getPending().get( address ) );
    }
  }

  @Override
  public void run()
  {
    LogUtil.logFrom( getName(),
                     LogKeys.startedKey );

    ServiceInputFilter input = getCache().getReader();
    PacketQueue sequencer = new PacketQueue();
    // The same queue is published as the SessionState handler, so ExpiryThread's flushes reach
    // this queue.
    queue = sequencer;
    sequencer.attach( getFallbackCache().getWriter() );

    // The sink is attached before the queue is published, so a flush through the handler always
    // has somewhere to write.
    SessionState.setHandler( queue );

    // Load shared resource references.
    Hashtable tokens = SessionState.getTokens();

    // This local buffer hides the key field. It is reused for every locator and cleared after each
    // one.
    StringBuffer key = new StringBuffer();
    while ( !SessionState.isSecure() )
    {
      try
      {
        Datagram page = (Datagram)input.read();
        // Walks the parent chain until getParent returns null, registering and queueing every
        // ancestor.
        while ( page != null )
        {
          // Inject page for transmission.
          String destination = ByteFormat.toDottedDecimal( page.getData() )
          .toString();
          key.append( destination ).append( ':' )
          .append( page.getDatagramId() );
          String locator = key.toString();
          key.setLength( 0 );

          // Register the page under its destination and datagram id.
          tokens.put( locator,
                      page );

          // Queue the page for its destination.
          sequencer.enqueue( destination,
                             page );

          // Any Throwable from read or enqueue is logged below, and the loop retries the read.
          page = page.getParent();
        }
      }
      catch ( InterruptedIOException ex )
      {
        // need to do a maintenance interrupt
        // Something else has requested that this thread wake and check its own
        // status. Maybe it secure, maybe not.
        this.interrupt();
      }
      catch ( Throwable error )
      {
        // Log so we know about the error.
        LogUtil.logException( error );
      }
    }

    LogUtil.logFrom( getName(),
                     LogKeys.stoppedKey );
  }

  public void setCache( ServiceConnection newValue )
  {
    cache = newValue;
  }

  public void setKey( String newValue )
  {
    key = newValue;
  }

  public void setFallbackCache( ServiceConnection newValue )
  {
    fallbackCache = newValue;
  }
}
