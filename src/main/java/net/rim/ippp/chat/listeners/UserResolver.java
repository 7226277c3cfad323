/*
 * Turns a user name into a Sametime object with a blocking lookup. resolve starts an asynchronous
 * resolver and waits on this object until one of the three callbacks notifies or loginTimeout
 * passes. All methods share this monitor, so lookups run one at a time.
 */
package net.rim.ippp.chat.listeners;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import net.rim.ippp.chat.SametimeServerConnector;

public class UserResolver implements ResolveListener
{
  private STObject resolved;

  private LookupService lookupService;

  public UserResolver( LookupService service )
  {
    this.lookupService = service;
  }

  public synchronized STObject resolve( String name )
  {
    Resolver resolver = lookupService.createResolver( false, true, true, false );
    resolver.addResolveListener( this );

    resolved = null;
    resolver.resolve( name );

    try
    {
      // resolved is cleared before each lookup. After a conflict, a failure or a timeout, this
      // returns null.
      this.wait( SametimeServerConnector.loginTimeout );
    }
    catch( InterruptedException ex )
    {
    }

    return resolved;
  }

  public synchronized void resolveConflict( ResolveEvent event )
  {
    this.notifyAll();
  }

  public synchronized void resolved( ResolveEvent event )
  {
    // Only a successful resolution sets the field that resolve returns.
    resolved = event.getResolved();
    this.notifyAll();
  }

  public synchronized void resolveFailed( ResolveEvent event )
  {
    this.notifyAll();
  }
}
