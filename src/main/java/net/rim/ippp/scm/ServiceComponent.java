package net.rim.ippp.scm;

import net.rim.application.SCMEventManager;
import net.rim.ippp.impl.common.scm.exception.ServiceException;

/**
 * Abstract class that defines minimum features for an IP Proxy component.
 *
 */
public abstract class ServiceComponent
implements SCMEventListener
{
    public ServiceComponent()
        throws Throwable
    {
        // Registers during construction, so an event can reach this object before a subclass
        // constructor has finished.
        SCMEventManager.getInstance().addSCMEventListener( this );
    }

    /**
     * Component method called by a component manager to start the component.
     *
     * @exception ServiceException exception thrown when component cannot start.
     */
    public abstract void start()
        throws ServiceException;


    /**
     * Component method called by a component manager to stop the component.
     *
     * @exception ServiceException exception thrown when component cannot stop.
     */
    public abstract void stop()
        throws ServiceException;

    /**
     * Provides SCM event notification to a service component via a <i>ServiceEvent</i>.
     * A stop event stops the component.
     *
     * @param event SCM event that needs to be posted to this component.
     */
    public void handleSCMEvent ( ServiceEvent event )
    {
        if ( event != null ) {
            // Null events and every type other than EVENT_STOP are ignored. A failure in stop is
            // swallowed, so the event source never hears of it.
            switch ( event.getType() ) {
                case ServiceEvent.EVENT_STOP:
                    try {
                        stop();
                    }
                    catch ( ServiceException exception ) {
                        // Ignored: handleSCMEvent declares no exceptions.
                    }
                    break;
            }
        }
    }
}
