/*
 * Runs the inherited fetch unchanged and adds no behaviour of its own.
 */
package net.rim.utility.transport.http;

class ClientTask
    extends FetchTask
{
    public ClientTask(EnhancedHttpClient client, String token)
    {
        super(client, token);
    }

    public void run()
    {
        super.run();
    }
}
