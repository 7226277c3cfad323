package net.rim.protocol.im.service.session;

import net.rim.protocol.im.service.sync.SyncResponse;

/**
 * Receives the outcome of a request sent by a service session.
 */
public  interface ResponseCallback
{
 /**
  * Returns the request id this callback is registered for.
  * @return the request id
  */
 int getRequestId();

 /**
  * Invoked when a result with the matching request id is received.
  * @param syncInfo the result
  */
 void onResult(final Object syncInfo);

 /**
  * Invoked when the request fails.
  * @param error - the Exception.
  */
 void onError(final Exception error);

 /**
  * Invoked when the server answers with a fault.
  * @param fault - the fault response. 
  */
 void onFault(final SyncResponse fault);
}
