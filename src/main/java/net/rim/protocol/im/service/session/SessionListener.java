package net.rim.protocol.im.service.session;

import net.rim.protocol.im.service.sync.SyncController;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.sync.SyncResponse;

/**
 * Interface implemented by all services.
 */
public  interface SessionListener
{
 /**
  * Resets the state of this service.
  */
 void reset();

 /**
  * Sends a SyncCursor w/ callback.
  * @param cursor The cursor
  * @param callback The callback
  */
 void sendAsync(final SyncCursor cursor, final ResponseCallback callback);

 /**
  * Sends a "tracked" SyncController w/ callback.
  * @param controller The controller
  * @param callback The callback
  */
 void sendTracked(final SyncController controller, final ResponseCallback callback);

 /**
  * Sends a "one way" SyncController w/o expecting a response.
  * @param controller The controller
  */
 void sendOnly(final SyncController controller);

 /**
  * Callback for a SyncCursor that could not be sent.
  * @param cursor The cursor that was outstanding when the error occurred.
  * @param cause The error or cause
  */
 void onFailure(final SyncCursor cursor, final Throwable cause);

 /**
  * Callback for a response received from the server.
  * @param response The response
  */
 void onResponse(final SyncResponse response);

 /**
  * Close down any outstanding callback etc.
  */
 void close();
}
