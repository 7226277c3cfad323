package net.rim.protocol.im.service.contacts;

/**
 * Runnable that flushes pending presence items through the service
 * handler.
 */
class PresenceFlushTask implements Runnable
{
    /**
     * Constructor.
     * @param service the ContactsService to flush.
     */
    PresenceFlushTask(final ContactsService service)
    {
        this.service = service;
    }

    //Javadoc inherited.
    @Override
    public void run()
    {
        // Runs on the session's timer. flushPending decides whether the timer is rearmed.
        service.flushPending();
    }

    final ContactsService service;
}
