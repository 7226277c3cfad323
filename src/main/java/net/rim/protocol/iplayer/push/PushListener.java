package net.rim.protocol.iplayer.push;

/**
 * This interface is for listening to the push connection event
 */
public interface PushListener {
   /**
    * Called to report the connection status back to the requested client
    * @param url
    */
   void reportStatus(String url);
   
   /**
    * Called to report a failure
    * @param url
    * @param ex
    */
   void reportFailure(String url, Throwable ex);
}
