/*
 * Turns transfer events into the outcome of a CountdownListener: completion sets a value,
 * cancellation sets a CancellationException, and an error passes its cause on.
 */
package net.rim.protocol.im.service.http.outbound;

import java.util.concurrent.CancellationException;

import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.utility.executor.CountdownListener;

class ResponseFutureAdapter extends TransferListenerAdapter
{
   final BlobPartSource owner;

   final CountdownListener future;

   ResponseFutureAdapter( final BlobPartSource owner, final CountdownListener future )
   {
      this.owner = owner;
      this.future = future;
   }

   @Override
   public void onComplete()
   {
      // Completion carries no data, so the value is null.
      future.setValue(null);
   }

   @Override
   public void onCancel()
   {
      future.setException(new CancellationException());
   }

   @Override
   public void onError( final Throwable cause )
   {
      future.setException(cause);
   }
}
