/*
 * A single JabberService instance named "lcs" that keeps a process-wide contact map keyed by
 * lower-cased address and creates an ImProxySession for each new session. getInstance builds the
 * instance lazily, which also creates the LcsMsmqConnector singleton, and logs in on any call that
 * finds the service logged out. A logout with flag 312 marks shutdown and sends a marshalled
 * stream error carrying a system-shutdown condition through the connector before handing over to
 * the base logout.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.im.logging.Logger2;
import net.rim.ippp.session.state.ContactSession;
import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import net.rim.ippp.session.state.RosterItem;
import net.rim.shared.service.log.LogService;

public class LcsService extends JabberService
{
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static LcsService instance = null;
    /**
     * Static, so one map serves every session; the synchronized wrapper makes single get, put and
     * remove calls atomic, but a lookup followed by a removal is not.
     */
    private static Map<String, ContactSession> contactMap = Collections.synchronizedMap(new HashMap<String, ContactSession>());

    private LcsService( String name )
    {
        super( name );
        // Create the connector before any login happens.
        LcsMsmqConnector.getInstance();
    }

    /**
     * Synchronized, so concurrent first callers share one instance and never run serviceLogin at
     * the same time; a failed login is retried on the next call.
     */
    public static synchronized LcsService getInstance()
    {
        if ( instance == null )
        {
            instance = new LcsService( "lcs" );
        }

        // Log in if not already logged in before returning the instance
        if ( !instance.isLoggedIn() )
        {
            instance.serviceLogin();
        }

        return instance;
    }

    /******************************************************************************
     * The implementation routines that the base class will use to perform the
     * implementation specific actions.
     *****************************************************************************/

    // Contacts shared by all users, keyed by lower-case address
    public ContactSession getContact( String remoteJid )
    {
        // Lower-casing makes lookups case-insensitive; a null address throws NullPointerException
        // here.
        return contactMap.get( remoteJid.toLowerCase() );
    }

    /**
     * Keyed by the lower-cased address of the account.
     */
    public void addContact( ContactSession contact )
    {
        ((Map) contactMap).put( contact.getAddress().toLowerCase(), contact );
    }

    @Override
    public void removeContact( RosterItem rostItem )
    {
        // A null address is looked up as a null key instead of throwing, unlike getContact.
        String address = rostItem.getAddress();
        contactMap.remove( address == null ? null : address.toLowerCase() );
    }

    @Override
    protected ImServiceSession createSessionCallback( String layer, String deviceId, PacketProcessorThread packetDispatchThread, int localPort )
    {
        // Note the argument order: the constructor takes deviceId before layer, the reverse of
        // this method's parameters.
        return new ImProxySession( deviceId, layer, packetDispatchThread );
    }

    @Override
    public synchronized void serviceLogout( int restartFlag )
    {
        // Only flag 312 sends the shutdown notice; every other flag goes straight to the base
        // logout.
        if ( restartFlag == 312 )
        {
            // Set before the notice is written, so the shutdown state is already visible while the
            // write is in progress.
            shutdown = true;
            try
            {
                LcsMsmqConnector connector = LcsMsmqConnector.getInstance();
                if ( connector != null )
                {
                    net.rim.protocol.jabber.Streamserror streamErrorObj = JabberService.factory().createStreamserror();
                    streamErrorObj.setSystemShutdown( "" );
                    ByteArrayOutputStream bin = new ByteArrayOutputStream();
                    createMarshaller().marshal( streamErrorObj, bin );
                    // The serialized stream error is written to the connector with destination
                    // "0".
                    connector.writeTo( "0", bin.toByteArray() );
                }
            }
            catch ( javax.xml.bind.JAXBException e )
            {
                // Marshalling and write failures are only logged, so the base logout below still
                // runs.
                Logger2.log( LogService.LEVEL_ERROR, e );
            }
            catch ( java.io.IOException ee )
            {
                Logger2.log( LogService.LEVEL_ERROR, ee );
            }
        }

        super.serviceLogout( restartFlag );
    }
}
