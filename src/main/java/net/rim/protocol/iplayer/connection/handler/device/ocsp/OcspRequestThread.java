/*
 * Performs one OCSP query on its own thread for one requestor, responder URL and attempt. run
 * builds the request from requestBytes plus the shared requestor's hashes, serial and nonce, then
 * POSTs it to url as application/ocsp-request. It parses the reply, maps the certificate status to
 * 0, 1 or 2, and hands it with the response times to the requestor's recordResponse. Whether this
 * succeeds or throws, it finally takes the owner's monitor and wakes waiting threads once the
 * owner's pending count is zero.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

import torbeto.mirrim.database.OcspLogger;

class OcspRequestThread extends Thread
{
   /** How long a connect or a read may wait for the responder, in milliseconds. */
   private static final int RESPONDER_TIMEOUT = 30 * 1000;

   /**
    * Shared requestor whose fields feed the request and whose recordResponse receives this
    * thread's result.
    */
   private OcspRequestorConfig requestor;
   private String              url;
   /**
    * requestorIndex and attempt only tag log lines and the recordResponse call; they do not change
    * what is sent.
    */
   private int                 requestorIndex;
   private int                 attempt;
   private byte[]              requestBytes;
   /**
    * Lock whose monitor and pending count decide, at the end of run, whether waiting threads are
    * woken.
    */
   private final OcspRequestorLock owner;

   public OcspRequestThread(OcspRequestorLock owner, OcspRequestorConfig requestor, String url, int requestorIndex, int attempt, byte[] requestBytes)
   {
      this.owner = owner;
      this.requestor = requestor;
      this.url = url;
      this.requestorIndex = requestorIndex;
      this.attempt = attempt;
      this.requestBytes = requestBytes;
   }

   public void run()
   {
      try
      {
         OcspLogger.logInfo(MessageFormat.format(IPLayerLogger.getResource("EV_REQUESTOR_THREAD_STARTED"), new String[] {
                     this.url, Integer.toString(this.requestorIndex), Integer.toString(this.attempt)
         }));
         // The builder starts from requestBytes and receives the requestor's hash algorithm,
         // issuer hashes, serial and nonce before writeTo serializes it into request.
         OcspRequestBuilder orb = new OcspRequestBuilder(this.requestBytes);
         orb.setRequestFields(this.requestor.hashAlgorithm, this.requestor.issuerNameHash, this.requestor.issuerKeyHash,
                  this.requestor.serialNumber, this.requestor.requestNonce);
         ByteArrayOutputStream requestByteStream = new ByteArrayOutputStream();
         orb.writeTo(requestByteStream);
         byte[] request = requestByteStream.toByteArray();
         OcspLogger.logInfo(IPLayerLogger.getResource("EV_CONNECTING_TO") + " " + this.url);

         HttpURLConnection urlConnection = (HttpURLConnection)new URL(this.url).openConnection();
         urlConnection.setConnectTimeout(RESPONDER_TIMEOUT);
         urlConnection.setReadTimeout(RESPONDER_TIMEOUT);
         urlConnection.setDoOutput(true);
         urlConnection.setRequestMethod("POST");
         urlConnection.setRequestProperty("Content-Type", "application/ocsp-request");
         // Content-Length is the length of the serialized request array written just below.
         urlConnection.setRequestProperty("Content-Length", "" + request.length);
         urlConnection.connect();
         OcspLogger.logInfo(IPLayerLogger.getResource("EV_OCSP_REQUEST_SIZE") + ": " + request.length);
         urlConnection.getOutputStream().write(request);

         // Reading the response completes the POST; an HTTP error status or a timeout throws here
         // and ends in the catch block.
         InputStream responseData = urlConnection.getInputStream();
         OcspResponseParser rp = new OcspResponseParser(responseData);
         urlConnection.disconnect();
         // Only response status 0 leads to a recorded result; any other status logs that no
         // response arrived and records nothing for this attempt.
         if (rp.getResponseStatus() == 0)
         {
            // Starts at 2, so a checkCertStatus result outside 0 to 2 is recorded as 2 with no log
            // line of its own.
            int statusValue = 2;
            switch (rp.checkCertStatus(this.requestor.issuerNameHash, this.requestor.issuerKeyHash, this.requestor.serialNumber))
            {
               case 0:
                  statusValue = 0;
                  OcspLogger.logInfo(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_GOOD"),
                           new String[] {
                              Integer.toString(this.requestor.requestorId), this.url
                           }));
                  break;
               case 1:
                  statusValue = 1;
                  OcspLogger.logInfo(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_REVOKED"),
                           new String[] {
                              Integer.toString(this.requestor.requestorId), this.url
                           }));
                  break;
               case 2:
                  statusValue = 2;
                  OcspLogger.logInfo(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_UNKNOWN"),
                           new String[] {
                              Integer.toString(this.requestor.requestorId), this.url
                           }));
                  break;
            }
            this.requestor.recordResponse(this.requestorIndex, this.attempt, this.url, statusValue, rp
                     .getThisUpdate(), rp.getProducedAt(), rp.getNextUpdate(), rp.getRevocationTime());
         }
         else
         {
            OcspLogger.logInfo(MessageFormat.format(IPLayerLogger.getResource("EV_NO_RESPONSE_RECEIVED"), new String[] {
               this.url
            }));
         }
      }
      catch (Throwable t)
      {
         // Any failure, including timeouts, parse errors or an exception from recordResponse, is
         // logged and swallowed, so control still reaches the wake-up step below.
         OcspLogger
                  .logIfEnabled(1, MessageFormat.format(IPLayerLogger.getResource("EV_THROWABLE_KILLED_THREAD"),
                     new String[] {
                        this.url
                     }));
         OcspLogger.logThrowable(t);
      }
      // notifyAll must run while holding the monitor; a thread that finishes while getPendingCount
      // is above zero wakes nobody.
      synchronized (OcspRequestorLock.getMonitor(this.owner))
      {
         if (OcspRequestorLock.getPendingCount(this.owner) == 0)
            OcspRequestorLock.getMonitor(this.owner).notifyAll();
      }
   }
}
