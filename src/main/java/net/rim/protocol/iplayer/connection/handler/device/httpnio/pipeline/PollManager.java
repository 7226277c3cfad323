package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

/**
 * The shared pool of server connections could not be set up.
 */
class PollManager extends Exception
{
    private static final long serialVersionUID = 1L;

    PollManager()
    {
        super("HTTP connection pool unavailable");
    }
}
