/*
 * Callback told, per push id, whether a push connection succeeded or failed.
 */
package net.rim.protocol.iplayer.push;

public interface ConnectionStatusListener
{

    public void connectionError(String pushID, Throwable throwable);

   

    public void connectionSuccess(String pushID);

}
