package net.rim.utility.transport.http;

class ShutdownClientTask
    extends FetchTask
{
    public ShutdownClientTask(EnhancedHttpClient client, String token)
    {
        super(client, token);
    }

    public void run()
    {
        super.run();
        // Shuts the client down only after the fetch in super.run() has returned.
        client.shutdown();
    }
}
