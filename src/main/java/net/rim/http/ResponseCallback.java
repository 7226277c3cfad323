/*
 * Transfer listener that ProxyConnection.onResponse attaches to a response body's transfer. When
 * the transfer completes, fails or is cancelled, it releases the ProxyConnection's connection,
 * marks it closed and calls throttleRelease on the client.
 */
package net.rim.http;

import net.rim.utility.buffer2.TransferListenerAdapter;

class ResponseCallback extends TransferListenerAdapter
{
   // ---------- instance variables ----------
   final BasicResponse   response;
   final ProxyConnection connection;

   ResponseCallback(ProxyConnection connection, BasicResponse response)
   {
      this.connection = connection;
      this.response = response;
   }

   @Override
   public void onComplete()
   {
      finish(false);
   }

   @Override
   public void onError(Throwable cause)
   {
      finish(true);
   }

   @Override
   public void onCancel()
   {
      finish(true);
   }

   private void finish(boolean force)
   {
      // force is true for errors and cancellation; with recycle false, every outcome releases the
      // connection. throttleRelease runs in finally even if the release throws.
      try
      {
         PooledConnection completed = connection.activeConnection;
         response.isKeepAlive();
         // connections are not recycled here; they are always released
         boolean recycle = false;
         
         if (!recycle || force)
            connection.releaseConnection();
         
         connection.activeConnection = null;
         connection.closed = true;
         
         if (recycle)
            connection.recycle(completed);
         
      } finally
      {
         connection.connectionManager.throttleRelease(connection);
      }
   }
}
