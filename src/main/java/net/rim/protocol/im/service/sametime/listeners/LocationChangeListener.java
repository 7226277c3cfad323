package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.location.Location;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.Hashtable;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.shared.service.log.LogService;

/**
 * Listener for various handlers for the location service.
 * This class handles changes to the external/observed user's location.
 */
public class LocationChangeListener implements LocationServiceListener
{

    /**
     * Handle to the Session
     */
    protected SametimeImSession service;


    /**
     * Constructor
     * @param service
     */
    public LocationChangeListener( SametimeImSession service )
    {
        this.service = service;
    }

    /**
     * Whenever an external user's location changes, this method is called
     * @param event
     */
    public void locationChanged( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: locationChanged " );
        }

        // Events for users without an id are ignored and left unconsumed.
        if( event.getSTUser() != null && event.getSTUser().getId().getId() != null )
        {
            try
            {
                Location loc = event.getLocation();
                // Keys are 1 name, 2 time zone, 3 phone, 4 city, 5 state, 6 country and 7 zip.
                // Hashtable rejects null values, so each one is checked before it is put.
                Hashtable locationAttribs = new Hashtable();
                String city = loc.getCity();
                if( city != null )
                {
                    locationAttribs.put( new Integer( 4 ), city );
                }
                String country = loc.getCountryName();
                if( country != null )
                {
                    locationAttribs.put( new Integer( 6 ), country );
                }
                String phone = loc.getPhoneNumber();
                if( phone != null )
                {
                    locationAttribs.put( new Integer( 3 ), phone );
                }
                String state = loc.getState();
                if( state != null )
                {
                    locationAttribs.put( new Integer( 5 ), state );
                }
                String timeZone = loc.getTimeZoneId();
                if( timeZone != null )
                {
                    locationAttribs.put( new Integer( 2 ), timeZone );
                }
                String zip = loc.getZipCode();
                if( zip != null )
                {
                    locationAttribs.put( new Integer( 7 ), zip );
                }
                String name = loc.getUserDefinedLocationName();
                if( name != null )
                {
                    locationAttribs.put( new Integer( 1 ), name );
                }

                // No update is sent when the location carries none of these fields.
                if( locationAttribs.size() > 0 )
                {
                    PresenceInfo pres = new PresenceInfo();
                    pres.setContactId( event.getSTUser().getId().getId() );
                    // A change uses stealth level 1, while locationRemoved uses 2.
                    pres.setStealthLevel( 1 );
                    pres.setAttributes( locationAttribs );
                    service.getServerListener().sendPresenceItem( pres );
                }
            }
            catch (Exception e)
            {
                //Log
                Logger2.log( LogService.LEVEL_DEBUG, e.getMessage() );
            }
            // Consumed even when sending the update failed.
            event.setConsumed( true );
        }
        else
        {
            return; //Someone we don't care about!
        }

    }

    /**
     * When an external user clears (or, has his or her location cleared), this method executes
     * @param event
     */
    public void locationRemoved( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: locationRemoved " );
        }

        if( event.getSTUser() != null && event.getSTUser().getName() != null )
        {
            // Cached presence is looked up by id, and the contact id below is set from the same id.
            PresenceInfo pres = service.getCachedPresence( event.getSTUser().getId().getId() );

            // Without cached presence, a fresh PresenceInfo is sent with only these fields set.
            if( pres == null )
            {
                pres = new PresenceInfo();
            }

            pres.setContactId( event.getSTUser().getId().getId() );
            pres.setOnline( Boolean.TRUE );
            pres.setStealthLevel( 2 );

            try
            {
                // The user stops being watched first. If that throws CwaException, no presence
                // update is sent.
                service.getLocationService().removeWatchedUser( event.getSTUser() );
                service.getServerListener().sendPresenceItem( pres );
            }
            catch (Exception e)
            {
                //Log
                Logger2.log( LogService.LEVEL_DEBUG, e.getMessage() );
            }
            event.setConsumed( true );
        }
        else
        {
            return; //Someone we don't care about!
        }

    }

    /**
     * Whenever your location changes, this method is called.
     * @param event
     */
    public void myLocationChanged( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: myLocationChanged " );
        }
        // Our own location events are only logged and consumed.
        event.setConsumed( true );
    }

    /**
     * Whenever your location is removed, this method is called.
     * @param event
     */
    public void myLocationRemoved( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: myLocationRemoved " );
        }
        event.setConsumed( true );
    }

    /**
     * Whenever MyLocationChanged event fails , this method is called.
     * @param event
     */
    public void myLocationChangeFailed( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: myLocationChangeFailed " );
        }
        event.setConsumed( true );
    }

    /**
     * Whenever MyLocationRemoved event fails , this method is called.
     * @param event
     */
    public void myLocationRemovedFailed( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: myLocationRemovedFailed " );
        }
        event.setConsumed( true );
    }


    /**
     * Whenever the Sametime LocationService changes from being unavailable  the available, then this method is called.
     * @param event
     */
    public void serviceAvailable( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: serviceAvailable " );
        }
        event.setConsumed( true );
    }

    /**
     * Whenever the Sametime LocationService changes from being available to unavailable, then this method is called.
     * @param event
     */
    public void serviceUnavailable( LocationEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "Location75Listener: serviceUnavailable " );
        }
        event.setConsumed( true );
    }


}
