/*
 * Forwards each incoming announcement to the server listener as a message whose only recipient is
 * the logged-in user. The message carries the sender's id and the announcement text, and the event
 * is then marked consumed.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.announcement.AnnouncementEvent;
import com.lotus.sametime.announcement.AnnouncementListener;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.shared.service.log.LogService;

/**Receives announcement, Hears a announcement
 */
public class AnnouncementHandler implements AnnouncementListener
{
    protected SametimeImSession service;

    /**
     * Constructor
     * @param service
     */
    public AnnouncementHandler( SametimeImSession service )
    {
        this.service = service;
    }
    
    /**
     * Cals when a new annoucement is received.
     * @param event The AnnoucementEvent containing the announcement text, sender, etc.
     */
    public void announcementReceived( AnnouncementEvent event )
    {
        // With no logged-in user there is no recipient id to send to, so the method returns before
        // consuming the event.
        if( service.getSTUser() == null )
        {
            return;
        }
        try
        {
            String[] recipients = new String[1];
            recipients[0] = service.getSTUser().getId().getId();

            // The reply flag is the negation of isResponseAllowed, so an announcement that forbids
            // replies passes true; 256 is passed as it stands.
            service.getServerListener().onMultiMessage( event.getSender().getId().getId(), null, recipients, null, event.getMsgText(),
                    !event.isResponseAllowed(), 256 );
        }
        catch( Exception ex )
        {
            //Log
            Logger2.log( LogService.LEVEL_DEBUG, ex.getMessage() );
        }
        // Reached both after a successful send and after a logged exception, so a failed forward
        // still consumes the event.
        event.setConsumed( true );
    }

}
