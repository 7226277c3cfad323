/*
 * Runs one OCSP exchange on its own thread. It rebuilds an OcspRequest from the cached request
 * bytes plus the listener's certificate fields, DER-encodes it and POSTs it to the responder. It
 * then parses the reply, maps the certificate status to a ProviderResponseData code and hands the
 * result to the listener. Whatever happens, each run ends by decrementing the requestor's pending
 * count under its lock, and the thread that brings the count to zero wakes any waiters.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

import torbeto.mirrim.gateway.OcspLogger;

/**
 * Thread that sends an OCSP request to a responder, parses the response and
 * delivers it to the listener.
 */
class OcspRequestorThread extends Thread
{
    /** How long a connect or a read may wait for the responder, in milliseconds. */
    private static final int RESPONDER_TIMEOUT = 30 * 1000;

    /**
     * Holds the issuer name, issuer key, serial number, nonce and signature for the request, and
     * also receives the result.
     */
    private OcspListener listener;
    private String url;
    private int requestId;
    private int retries;
    private byte[] requestData;
    private final OcspRequestor requestor;


    /**
     * The request id and retry count only appear in log messages and are passed back through
     * onResponse.
     */
    public OcspRequestorThread(OcspRequestor requestor, OcspListener listener, String responderUrl, int requestId, int retries, byte[] requestData)
    {
        super();

        this.requestor = requestor;
        this.listener = listener;
        this.url = responderUrl;
        this.requestId = requestId;
        this.retries = retries;
        this.requestData = requestData;
    }

    /**
     * All failures before the final block are caught, so the decrement of the pending count always
     * runs.
     */
    public void run()
    {
        URL responderUrl;
        HttpURLConnection connection;

        int ocspStatus;

      try
      {
           OcspLogger.logMessage(MessageFormat.format(IPLayerLogger.getResource("EV_REQUESTOR_THREAD_STARTED"), new String[]{url, Integer.toString(requestId), Integer.toString(retries)}));

          // Create new request wrapper to be encoded
          OcspRequest request = new OcspRequest(requestData);

          // Set the non-cached fields for request
          request.setRequestFields(listener.issuerName, listener.issuerKey, listener.serialNumber,
              listener.nonce, listener.signature);

          // Turn request wrapper in to DER-encoding
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          // The request must be fully encoded before connecting, because its length goes into the
          // Content-Length header.
          request.encode(bos);
          byte[] requestBytes = bos.toByteArray();

          // Create HTTP request
          OcspLogger.logMessage(IPLayerLogger.getResource("EV_CONNECTING_TO") + " " + url);

          responderUrl = new URL(url);
          connection = (HttpURLConnection) responderUrl.openConnection();
          // Limits the connect and each read to 30 seconds, so a stalled responder ends this
          // thread instead of keeping the pending count above zero.
          connection.setConnectTimeout(RESPONDER_TIMEOUT);
          connection.setReadTimeout(RESPONDER_TIMEOUT);
          connection.setDoOutput(true);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Content-Type",
                                        "application/ocsp-request");

          connection.setRequestProperty("Content-Length", "" + requestBytes.length);
          connection.connect();

          OcspLogger.logMessage(IPLayerLogger.getResource("EV_OCSP_REQUEST_SIZE") + ": " + requestBytes.length);
          // The body is written only after connect(); opening the input stream below sends it and
          // waits for the reply.
          connection.getOutputStream().write(requestBytes);

          // Parse response of server
          InputStream is = connection.getInputStream();

          // The response is parsed from the stream before disconnect is called.
          OcspResponse response = new OcspResponse(is);

          connection.disconnect();

          // Only a response status of 0 reaches the listener; any other status is logged and
          // yields no callback.
          if (response.getResponseStatus() == 0)
          {
              switch (response.getCertStatus(listener.issuerKey,
                                        listener.serialNumber,
                                        listener.nonce))
              {

                  // Maps the parsed certificate status to ProviderResponseData codes: 0 becomes
                  // GOOD, 1 becomes REVOKED and 2 becomes UNKNOWN.
                  case 0:
                      ocspStatus = ProviderResponseData.STATUS_GOOD;
                      OcspLogger.logMessage(IPLayerLogger.getResource("EV_STATUS_REPORTED_GOOD") + " " + url);
                      break;

                  case 1:
                      ocspStatus = ProviderResponseData.STATUS_REVOKED;
                      OcspLogger.logMessage(IPLayerLogger.getResource("EV_STATUS_REPORTED_REVOKED") + " " + url);
                      break;

                  case 2:
                      ocspStatus = ProviderResponseData.STATUS_UNKNOWN;
                      OcspLogger.logMessage(IPLayerLogger.getResource("EV_STATUS_REPORTED_UNKNOWN") + " " + url);
                      break;

                  // Any other value is reported as UNKNOWN without a log line.
                  default:
                      ocspStatus = ProviderResponseData.STATUS_UNKNOWN;
                      break;
              }

              // Notify listeners with info from response
              listener.onResponse(requestId, retries, url,
                                   ocspStatus,
                                   response.getGlobalFields(),
                                   response.getCertFields(),
                                   response.getCertData(),
                                   response.getPriority());
          }
          else
          {
              // No listener call happens on this path, so the caller only sees the pending count
              // drop.
              OcspLogger.logMessage(MessageFormat.format(
                  IPLayerLogger.getResource("EV_NO_RESPONSE_RECEIVED"),
                  new String[]{url}));
          }
      }
      catch (Throwable t)
      {
          // Logged at level 1 together with the full throwable; the thread then falls through to
          // the pending-count update.
          OcspLogger.logAtLevel(1, MessageFormat.format(
              IPLayerLogger.getResource("EV_THROWABLE_KILLED_THREAD"),
              new String[]{url}));

          OcspLogger.logThrowable(t);
      }

      // Thread is ended, so update the status of the responder processor
      synchronized (OcspRequestor.getPendingLock(requestor))
      {

          // If number of pending responders is now 0, signal
          // that there are no more pending responders to main thread
          // in case it is waiting
          if (OcspRequestor.decrementPendingCount(requestor) == 0)
          {
              // Wakes every thread waiting on the requestor's pending lock once the last
              // outstanding requestor thread has finished.
              OcspRequestor.getPendingLock(requestor).notifyAll();
          }
      }
    }
  }
