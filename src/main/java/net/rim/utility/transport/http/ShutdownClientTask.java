/*
 * Runs the inherited fetch, then shuts down the client it was given.
 */
package net.rim.utility.transport.http;

class ShutdownClientTask
    extends FetchTask
{
    public ShutdownClientTask(EnhancedHttpClient client, String token, String pacURL)
    {
        super(client, token, pacURL);
    }

    public void run()
    {
        super.run();
        client.shutdown();
    }
}
