/*
 * Runs one OCSP status query on its own thread. It builds a request from the stored request bytes
 * plus the certificate identifiers held in the CertificateStatus, posts it over HTTP to a single
 * responder URL, and parses the reply. A usable answer is passed back through updateStatus along
 * with this request's index and total. On every path, including any Throwable, the thread then
 * decrements the owning engine's pendingCount under its _lock, and the last thread to finish wakes
 * all waiters.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * Background thread to perform the actual fetch.
 */
class RequestorThread extends Thread {
  /**
   * The request for status info.
   */
  private CertificateStatus callback;
  /**
   * The URL to obtain status info from.
   */
  private String url;

  /**
   * The index of this url request.
   */
  private int index;

  /**
   * The total number of requested urls.
   */
  private int total;

  /**
   * The actual bytes of the request to send.
   */
  private byte[] requestBytes;

  /**
   * The engine that started this thread, told when the thread is done.
   */
  final OcspQueryEngine owner;  
  /**
   * Creates a new status requestor thread.
   * 
   * @param c the request for status info
   * @param u the url
   * @param n the index of the url request
   * @param t the total number of requested urls
   * @param rb the request byte array
   */
  public RequestorThread(
    OcspQueryEngine outer,
    CertificateStatus c,
    String u,
    int n,
    int t,
    byte[] rb) {
    super();
    owner = outer;
    callback = c;
    url = u;
    index = n;
    total = t;
    requestBytes = rb;
  }

  /**
   * Main entry point for the thread.
   */
  public void run() {
    try {
      OcspLogger.log(
        MessageFormat.format(
          LogHelper.getResource("EV_REQUESTOR_THREAD_STARTED"),
          new Object[] { url, Integer.toString(index), Integer.toString(total)
    }));

      // The builder starts from requestBytes and gets one entry for the single certificate this
      // thread checks, identified by hash algorithm, issuer name and key hashes and serial number.
      ResponseBuilder builder = new ResponseBuilder(requestBytes);
      builder.addEntry(
        callback.hashAlgorithm,
        callback.issuerNameHash,
        callback.issuerKeyHash,
        callback.serialNumber,
        callback.responderCertificates);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      // The request is serialized into memory so the whole body can be posted as one byte array.
      builder.writeTo(bos);

      byte[] tempBytes = bos.toByteArray();

      OcspLogger.log(LogHelper.getResource("EV_CONNECTING_TO") + " " + url);

      // Make the connection.
      Object[] responseInfo =
        new HttpFetcher(null, null).postRawUrl(
          url,
          "application/ocsp-request",
          tempBytes);

      // The response body is read from slot 2 of the array postRawUrl returns. A null result, or
      // one with fewer than three slots, leaves this null, so nothing is reported through
      // updateStatus.
      byte[] responseBuffer = null;
      if (responseInfo != null && responseInfo.length > 2) {
        responseBuffer = (byte[]) responseInfo[2];
      }

      if (responseBuffer != null) {

        // Handle the response to the OCSP request.
        ByteArrayInputStream respStream =
          new ByteArrayInputStream(responseBuffer);

        OcspResponse ocspResp = new OcspResponse(respStream);
        // Only response status 0 leads to a status update; any other value is just logged.
        if (ocspResp.getResponseStatus() == 0) {
          // Starts at 2 so that a certificate status outside 0, 1 and 2 matches no case and is
          // reported as 2, the same as unknown; for example, a result of 5 leaves reason at 2.
          int reason = 2;
          // Getting the status of the certificate.
          switch (ocspResp.findCertStatus(
            callback.issuerNameHash,
            callback.issuerKeyHash,
            callback.serialNumber)) {

          case 0:
            reason = 0;
            OcspLogger.log(
              MessageFormat.format(
                LogHelper.getResource("EV_STATUS_REPORTED_GOOD"),
                new Object[] { Integer.toString(callback.certIndex), url }));
            break;
          case 1:
            reason = 1;
            OcspLogger.log(
              MessageFormat.format(
                LogHelper.getResource("EV_STATUS_REPORTED_REVOKED"),
                new Object[] { Integer.toString(callback.certIndex), url }));
                
            break;
          case 2:
            reason = 2;
            OcspLogger.log(
              MessageFormat.format(
                LogHelper.getResource("EV_STATUS_REPORTED_UNKNOWN"),
                new Object[] { Integer.toString(callback.certIndex), url }));
            break;
          }

          // The callback receives the mapped reason together with the signed response data,
          // signature algorithm, signature and certificates from the reply.
          callback.updateStatus(
            index,
            total,
            url,
            reason,
            ocspResp.getResponseData(),
            ocspResp.getSignatureAlgorithm(),
            ocspResp.getSignature(),
            ocspResp.getCertificates());

        } else {
          OcspLogger.log(
            MessageFormat.format(
              LogHelper.getResource("EV_NO_RESPONSE_RECEIVED"),
              new Object[] { url }));
        }
      }
    } catch (Throwable t) {
      // Catching Throwable, not just Exception, ensures that even an Error lets the thread reach
      // the count decrement below; otherwise a waiter on _lock could stay blocked.
      OcspLogger.log(
        LogService.LEVEL_ERROR,
        MessageFormat.format(
          LogHelper.getResource("EV_THROWABLE_KILLED_THREAD"),
          new Object[] { url }));
      OcspLogger.logStackTraceOfThrowable(t);
    }

    // This sits outside the try so it runs exactly once per thread, whether the fetch succeeded,
    // returned nothing or failed.
    synchronized (owner._lock) {
      --owner.pendingCount;
      if (owner.pendingCount == 0)
        owner._lock.notifyAll();
    }
  }

}
