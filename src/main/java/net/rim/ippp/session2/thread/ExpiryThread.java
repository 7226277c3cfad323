package net.rim.ippp.session2.thread;

import java.util.Hashtable;
import java.util.Iterator;

import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.packet.Datagram;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Once per tick, counts down the timestamps of unsent datagrams in the token table and incomplete
 * ones in the registry. Entries reaching zero are dropped, and for tokens their destination queue
 * is flushed.
 */
public class ExpiryThread extends Thread
{
  public ExpiryThread( ThreadGroup group,
                       String name )
  {
    super( group,
           name );

    if ( SessionState.isInitialized() )
    {
      logAttribute = new PaneLogAttribute();
    }
  }

  private PaneLogAttribute logAttribute;

  private Hashtable waiting;
  private Hashtable pending;
  private long timeout;

  @Override
  public void run()
  {
    LogUtil.logFrom( this.getName(),
                     LogKeys.startedKey );

    pending = SessionState.getTokens();
    waiting = SessionState.getRegistry();

    //Wake every second by default
    long quanta = 1000;

    while ( !SessionState.isSecure() )
    {
      try
      {
        // Go through each of the 'hard' sessions and reduce the
        // expiration by 1 second.
        if ( pending.size() > 0 )
        {
          // Holding the Hashtable's own monitor blocks its synchronized puts from other threads
          // during the traversal. Removal happens only through iter.remove, so the iterator stays
          // valid.
          synchronized( pending )
          {
            Iterator iter = pending.keySet().iterator();
            while ( iter.hasNext() )
            {
              Object key = iter.next();
              Datagram session = (Datagram)pending.get( key );
              // Obviate completed sessions.
              if ( session != null && !session.isSent() )
              {
                // Level the base time in the event of delay.
                long tickTock = session.getTimestamp() - quanta;
                if ( tickTock <= 0 )
                {
                  // Log the incident so we know about the expiration.
                  // But only do this when the logger is around.
                  if ( SessionState.isInitialized() )
                  {
                    logAttribute.append( LogKeys.eventKey,
                                      LogKeys.dropped );
                    session.fillLogAttributes( logAttribute );
                    LogUtil.logAttribute( logAttribute );
                    logAttribute.reset();
                  }

                  // Release associated resources.
                  // Remove if the timeout has expired.
                  // But with the logger going it is easier to do this here
                  // rather than as a post traversal clean up operation.
                  iter.remove();

                  // Flush whatever is still queued for the destination.
                  String destination = ByteFormat.toDottedDecimal( session.getData() )
                  .toString();
                  // Relies on a PageReaderThread having set the handler. Only the oldest datagram
                  // for the destination is written.
                  SessionState.getHandler().flush( destination );
                }
                else
                {
                  // Update outstanding session with correct timeout.
                  session.setTimestamp( tickTock );
                }
              }
            }
          }
        }

        if ( waiting.size() > 0 )
        {
          //Go through each of the 'soft' sessions and reduce the
          //expiration by 1 second.
          synchronized( waiting )
          {
            // Keys and datagrams both come from the registry, traversed under its own monitor.
            Iterator iter = waiting.keySet().iterator();
            while ( iter.hasNext() )
            {
              Object key = iter.next();
              Datagram session = (Datagram)waiting.get( key );
              //Obviate completed sessions.
              if ( session != null && !session.isComplete() )
              {
                //Level the base time in the event of delay.
                long tickTock = session.getTimestamp() - quanta;
                if ( tickTock <= 0 )
                {
                  // Remove if the timeout has expired.
                  // But with the logger going it is easier to do this here
                  // rather than as a post traversal clean up operation.
                  // Log the incident so we know about the expiration.
                  iter.remove();

                  if ( SessionState.isInitialized() )
                  {
                    logAttribute.append( LogKeys.eventKey,
                                      LogKeys.dropped );
                    session.fillLogAttributes( logAttribute );
                    LogUtil.logAttribute( logAttribute );
                    logAttribute.reset();
                  }
                }
                else
                {
                  //Update outstanding session with correct timeout.
                  session.setTimestamp( tickTock );
                }
              }
            }
          }
        }

        //Now sleep.
        sleep( quanta );
      }
      catch ( InterruptedException ex )
      {
        // Will be in secure state if this is expected behavior.
        // The loop control will interpret this.
        if ( SessionState.isSecure() )
        {
          this.interrupt();
        }
      }
      catch ( Throwable error )
      {
        // Other errors are logged and the loop continues with the next tick.
        LogUtil.logException( error );
      }
    }
    //enable garbage collection
    pending = null;
    waiting = null;

    LogUtil.logFrom( this.getName(),
                     LogKeys.stoppedKey );
  }
}
