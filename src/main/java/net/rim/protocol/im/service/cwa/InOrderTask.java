package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.jobpool.KeyedTask;
import net.rim.shared.service.log.LogService;

/**
 * wraps processing of a received message so that it can be run by an
 * InOrderThreadPoolExecutor.
 */

public class InOrderTask extends KeyedTask
{
    private CwaImSession session;
    /** the received message to be processed */
    private Object message;

    /**
     * @param aClient owner CwaImSession object
     * @param aMessage messageReceived from MINA
     */
    public InOrderTask(final CwaImSession aClient, final Object aMessage)
    {
        // The session is passed as the task key.
        super(aClient);
        this.session = aClient;
        this.message = aMessage;
    }

    public void run()
    {
        // The elapsed milliseconds are cast to int, which wraps after about 24.8 days (2^31 ms).
        session.log(LogService.LEVEL_ALL, "InOrderThreadPoolExecutor time elapsed since target start time", (int) (System.currentTimeMillis() - startTime));
        try
        {
            this.session.processOpenGetResponse(this.message);
        }
        catch (final Exception protocolException)
        {
            final String detail = protocolException.getMessage();

            // without a message, the stack trace is logged instead
            if (detail == null)
            {
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, protocolException);
            }
            else
            {
                Logger2.log(LogService.LEVEL_WARN, detail);
            }
        }
    }
}
