package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaEvents;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaFailureType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestFailedResponseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaResponses;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.security.auth.login.LoginException;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.utility.transport.http.StreamedHttpResponse;
import net.rim.web.retrieval.protocol.HttpHeader;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

/**
 * Drives one CWA session over a raw IoSession. It is scheduled as a Runnable on the CwaService
 * executor for each OPEN GET, and each response is handled in processOpenGetResponse.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {
  private IoSession ioSession;

  /**
   * The web agent server.
   */
  private final String host2;
  private final int port;
  private final boolean https;
  private final boolean verboseLogging;

  /**
   * SSL context used once the proxy tunnel is established.
   */
  private SSLContext sslContext;

  /**
   * Time between polls for events.
   */
  private long pollWaitMillis = 0;

  /**
   * Epoch time at which the next scheduled OPEN GET runs.
   */
  private long lastEventId = -1;

  /**
   * The HTTP session/cookie so that CWA knows which of its sessions this is.
   */
  private HttpState httpState;

  /**
   * Shared by every unmarshal call. It is only used through unmarshalStream, which is synchronized
   * because a JAXB Unmarshaller is not thread-safe.
   */
  private Unmarshaller unmarshaller;

  /**
   * The last ack ID received from CWA.
   */
  private BigInteger ackId;

  /**
   * Source of request IDs.
   */
  private AtomicLong nextId;

  /**
   * The CWA session ID; events for any other session are rejected.
   */
  private BigInteger sid;

  /**
   * The last CWA-Ticket received.
   */
  private String cwaTicket;

  /**
   * Tells when the login sequence is complete.
   */
  private LoginTracker syncState;

  /**
   * Becomes true once the combined login response has been sent, so it is sent at most once per
   * session.
   */
  private boolean contactsSynced;

  /**
   * When set, IM message content is not masked in the XML log.
   */
  private static boolean forbidRetry;

  /**
   * Whether a session logs in again instead of being kicked out.
   */
  private static boolean reloginEnabled;

  /**
   * When set, Negotiate challenges are not answered.
   */
  private boolean formsOnly = false;

  /**
   * Set when a proxy rejects the tunnel over HTTPS with 407, and cleared once the tunnel is
   * established.
   */
  private boolean integratedAuthFailed;

  /**
   * Number of attempts to authenticate with the server.
   */
  private int authAttempts2;

  /**
   * Number of attempts to authenticate with the proxy server.
   */
  private int connectAttempts;

  /**
   * The authentication scheme being used to authenticate with. Should be one of BASIC, NTLM, Kerberos, Negotiate
   */
  private AuthScheme authScheme;

  /**
   * The authentication scheme being used to authenticate with the proxy server. Should be one of BASIC, NTLM
   */
  private AuthScheme proxyAuthScheme;

  /**
   * Set when a relogin has been started.
   */
  private boolean reloginPending;

  /**
   * Once above its limit without the session initiation completing, the login fails.
   */
  private int getCount;

  /**
   * The scheduled OPEN GET task.
   */
  private ScheduledFuture pendingTask;

  /**
   * Atomic, so requests sent from different threads never share an id.
   */
  private long nextRid() {
    return nextId.incrementAndGet();
  }

  private String nextRidStr() {
    return String.valueOf(nextRid());
  }

  public boolean isHttps() {
    return https;
  }

  @Override
  public void processOpenGetResponse(Object response) {
    try {
      // Nothing is rescheduled on this path, so once logged out the polling loop stops with this
      // response.
      if (!loggedIn || !(response instanceof StreamedHttpResponse)) {
        return;
      }

      StreamedHttpResponse streamedHttpResponse = (StreamedHttpResponse) response;
      int httpCode = streamedHttpResponse.getStatusAsInt();
      String charSet = "UTF-8";
      String contentType = null;

      if (httpCode != 200 && httpCode != 401) {
        log(4, "OPEN GET Response code", httpCode);
      }

      HttpHeader header = streamedHttpResponse.getHeader("Set-Cookie");

      if (header != null) {
        CookieSpec cookieSpec = CookiePolicy.getDefaultSpec();

        // Every Set-Cookie header in the chain is parsed against the CWA host, port and path "/",
        // and merged into httpState so later requests send it back.
        do {
          String value = header.getValueAsString();
          Cookie[] cookies = cookieSpec.parse(host2, port, "/", https, value);

          for (Cookie cookie : cookies) {
            httpState.addCookie(cookie);
          }

          header = header.getNextHeader();
        }
        while (header != null);
      }

      // Cookie values are logged only over plain HTTP, and only when the verbose flag and a
      // verbose logger level are both on.
      if (verboseLogging && (Logger2.isVerbose() || Logger2.getLevel() == 100) && !https) {
        String cookies = getHttpStateCookiesAsString();
        log(4, "OPEN GET Response COOKIE", (cookies == null) ? "null" : cookies);
      }

      HttpHeader vHeader = streamedHttpResponse.getHeader("Content-Type");

      // A 200 without Content-Type is the proxy's answer to CONNECT: TLS starts on the same
      // IoSession and the OPEN GET is resent. Other responses without Content-Type stop here,
      // except 401, which goes on to challenge handling with contentType null.
      if (vHeader == null) {
        if (httpCode == 200
            && streamedHttpResponse.getStatusPhrase().equals("Connection established")) {
          integratedAuthFailed = false;
          ImIoHandler.startSslWithContext(ioSession, sslContext);
          issueOpenGet();
        }

        if (httpCode != 401) {
          return;
        }
      } else {
        // For example, "text/xml; charset=utf-8" yields contentType "text/xml" and charSet
        // "UTF-8". With no ':' in the value, index is -1 and parsing starts at the beginning.
        String headerValue = vHeader.getValueAsString();
        int index = headerValue.indexOf(':');
        int semicolon = headerValue.indexOf(';', index);
        int charset = headerValue.indexOf("charset=", index);

        if (semicolon == -1) {
          contentType = headerValue.substring(index + 1).trim();
        } else {
          // set the content type and character encoding
          contentType = headerValue.substring(index + 1, semicolon).trim();
          charSet = headerValue.substring(charset + 8).trim().toUpperCase();
        }
      }

      switch (httpCode) {
        case 200:
          // A success clears all handshake state, so a later 401 or 407 starts a fresh handshake
          // with its counters at zero.
          authScheme = null;
          proxyAuthScheme = null;
          authAttempts2 = 0;
          connectAttempts = 0;

          // the password is kept only when relogin is enabled
          if (!reloginEnabled) {
            password = null;
          }

          // The comparison is exact and case-sensitive.
          if (!"text/xml".equals(contentType)) {
            log(1, Logger2.getResource("CWA_INVALID_CONTENT_TYPE"), contentType);
            serverListener.notifyError(301, null, "", "");
            onLogout(null);
            throw new CwaException();
          }

          break;

        case 401:
          // Only a 401 whose phrase is "Access Denied", in any case, is answered. Any other 401
          // returns without another OPEN GET.
          if ("Access Denied".equalsIgnoreCase(streamedHttpResponse.getStatusPhrase())) {
            // authenticate
            HttpHeader wwwAuthHeader = streamedHttpResponse.getHeader("WWW-Authenticate");

            if (wwwAuthHeader != null) {
              // Headers are scanned in order, and the first recognised scheme is used. Limits:
              // Negotiate answers three rounds and relogs in on the fourth. NTLM answers two
              // rounds. Kerberos and Basic answer one, and the next challenge throws
              // LoginException.
              do {
                String value = wwwAuthHeader.getValueAsString();

                // With formsOnly set, a Negotiate header is skipped and the next header is tried.
                if (value.startsWith("Negotiate") && !formsOnly) {

                  if (authAttempts2 > 2) {
                    // the server has rejected the ticket repeatedly
                    log(3, Logger2.getResource("CWA_FAILED_KERBEROS_TICKET_EXPIRED"),
                        "");

                    relogin();
                    return;
                  }

                  // The scheme object is created once and reused across rounds, so a multi-step
                  // handshake keeps its state. The counter resets only when a scheme is created.
                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme("Negotiate");
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;

                }

                if (value.startsWith("Kerberos")) {

                  if (authAttempts2 > 0) {
                    // the server has rejected Kerberos once before
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme("Kerberos");
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                // Server NTLM is not used while the proxy is authenticated with NTLM.
                if ((proxyAuthScheme == null || !proxyAuthScheme.getSchemeName().equals(
                    AuthPolicy.NTLM))
                    && value.startsWith("NTLM")) {

                  if (authAttempts2 > 1) {
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme(AuthPolicy.NTLM);
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                if (value.startsWith("Basic")) {

                  if (authAttempts2 > 0) {
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme(AuthPolicy.BASIC);
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                wwwAuthHeader = wwwAuthHeader.getNextHeader();
              }
              while (wwwAuthHeader != null);

              // Incremented and reissued even when no header matched.
              authAttempts2++;

              // reissue the openget request
              issueOpenGet();
              return;
            }
          }
          return;

        case 407:
          // Over HTTPS a 407 means the CONNECT was refused. The connection is dropped if the proxy
          // asks for close.
          if (https) {
            integratedAuthFailed = true;
            vHeader = streamedHttpResponse.getHeader("Connection");

            if (vHeader != null && "close".equalsIgnoreCase(vHeader.getValueAsString())) {
              closeHttpConnection();
            }
          }

          vHeader = streamedHttpResponse.getHeader("Proxy-Authenticate");

          if (vHeader != null) {
            do {
              String value = vHeader.getValueAsString();

              if (value.startsWith("NTLM")) {

                // Same limits as the server side: two NTLM rounds, one Basic round.
                if (connectAttempts > 1) {
                  throw new LoginException();
                }

                if (proxyAuthScheme == null) {
                  proxyAuthScheme = AuthPolicy.getAuthScheme(AuthPolicy.NTLM);
                  connectAttempts = 0;
                }

                proxyAuthScheme.processChallenge(value);
                break;
              }

              if (value.startsWith("Basic")) {

                if (connectAttempts > 0) {
                  throw new LoginException();
                }

                if (proxyAuthScheme == null) {
                  proxyAuthScheme = AuthPolicy.getAuthScheme(AuthPolicy.BASIC);
                  connectAttempts = 0;
                }

                proxyAuthScheme.processChallenge(value);
                break;
              }

              vHeader = vHeader.getNextHeader();
            }
            while (vHeader != null);

            connectAttempts++;

            // reissue the openget request
            issueOpenGet();
            return;
          }
          return;

        // Ends the session with error 317 and clears both schemes before throwing.
        case 492:
          log(1, "OPEN GET Response",
              "Code 492 from CWA server. The BBIM server machine clock is not synchronized with CWA and/or IIS machine clock.");

          authScheme = null;
          proxyAuthScheme = null;

          serverListener.notifyError(317, null, "", "");
          closeHttpConnection();
          throw new CwaException("Response code 492 from CWA");

        // Logs the first and last 20 characters of the ticket, then falls through to relogin.
        case 482:
          log(2, "OPEN GET Response",
              "Code 482 from CWA server. Possible cause is old or invalid CWA-Ticket. Last provided ticket was: "
                  + cwaTicket.substring(0, 20) + "..."
                  + cwaTicket.substring(cwaTicket.length() - 20) + ". RELOGIN REQUIRED.");
          // fall through
        case 484:
        case 488:
          authScheme = null;
          proxyAuthScheme = null;

          // the session is no longer valid, try to log back in
          relogin();
          return;

        // Any code not handled above ends the session with error 300.
        default:
          log(
              1, "OPEN GET Response",
              "Unexpected HTTP code from CWA server: " + httpCode);

          authScheme = null;
          proxyAuthScheme = null;

          serverListener.notifyError(300, null, "", "");
          closeHttpConnection();
          throw new CwaException("Unexpected HTTP response from CWA");
      }

      // Only a 200 reaches this point.
      CwaException exception = null;

      try {
        HttpHeader header1 = streamedHttpResponse.getHeader("CWA-Ticket");

        // An absent or empty header keeps the previous ticket.
        if (header1 != null && header1.getValue().length() > 0) {
          cwaTicket = header1.getValue();
          log(100, "CWA-Ticket", cwaTicket.substring(0, 20) + "..."
              + cwaTicket.substring(cwaTicket.length() - 20));
        }

        // Decoded with the charset from Content-Type, or UTF-8 by default. An unknown name ends in
        // the UnsupportedEncodingException branch.
        String content = new String(streamedHttpResponse.getContent(), charSet);
        processCwaEvents(content);

        // Sent once, after the LoginTracker reports every login step complete.
        if (!contactsSynced && syncState.isComplete()) {
          try {
            sendCombinedLoginResponse();
            contactsSynced = true;
          } catch (PacketTooBigException e) {
            serverListener.notifyError(120, null, "", "");
            onLogout(null);
            log(2, "Login Failure",
                "PacketTooBigException, probable cause: contact limit exceeded");
            throw new CwaException("Login response packet too big");
          }
        }

        // Login fails once getCount exceeds 10 before the combined login response has gone out.
        if (!contactsSynced && getCount > 10) {
          serverListener.notifyError(103, null, "", "");
          onLogout(null);
          log(2, "Login Failure",
              "CWA server busy, did not respond with all critical session initiation events in a timely manner");
          throw new CwaException("CWA server not responding during session initiation");
        }

        // reissue the openget request
        issueOpenGet();

        // issueOpenGet has already used the server's PollWaitTime, so that wait applies to the
        // next poll only. A later response without PollWaitTime polls at once.
        pollWaitMillis = 0;
      }
      // already handled above
      catch (CwaException e) {
        throw e;
      } catch (java.io.UnsupportedEncodingException e) {
        Logger2.logStackTraceOfThrowable(1, e);

        exception = new CwaException("Unsupported encoding exception during OPEN GET processing");
        serverListener.notifyError(300, null, "", "");
        closeHttpConnection();
        throw exception;
      } catch (Exception e) {
        Logger2.logStackTraceOfThrowable(1, e);

        exception = new CwaException("Unexpected exception during OPEN GET processing");
        serverListener.notifyError(300, null, "", "");
        closeHttpConnection();
        throw exception;
      }
    } catch (Throwable throwable) {
      throw rethrow$(throwable);
    }
  }

  /**
   * Writes a raw HTTP/1.1 request with the params as header lines, encoded ISO-8859-1. Nothing is
   * sent while ioSession is null.
   */
  private void doMethod(String method, String host, String path, Map params) {
    StringBuilder buf = new StringBuilder(method.toUpperCase());
    buf.append(' ');
    buf.append(path);
    buf.append(" HTTP/1.1\r\n");
    buf.append("Host: ").append(host).append("\r\n");

    if (params != null && params.size() > 0) {

      Map.Entry entry;
      String key;
      String value;
      Iterator iterator = null;
      Set entries = params.entrySet();

      for (iterator = entries.iterator(); iterator.hasNext();) {
        entry = (Map.Entry) iterator.next();
        key = (String) entry.getKey();
        value = (String) entry.getValue();

        buf.append(key).append(": ").append(value).append("\r\n");
      }
    }

    buf.append("\r\n");

    if (params == null) {
      log(100, "OPEN GET URL", path);
    } else if (Logger2.isVerbose() || Logger2.getLevel() == 100) {
      log(4, "OPEN GET URL", path + (verboseLogging && !https
          ? ", COOKIE = " + params.get("Cookie") : ""));
    }

    try {
      if (ioSession != null)
        ioSession.write(ByteBuffer.wrap(buf.toString().getBytes("ISO-8859-1")));
    } catch (UnsupportedEncodingException e) {
      throw rethrow$(e);
    }
  }

  /**
   * The (?s) pattern is greedy, so it spans from the first <content> to the last </content>. Two
   * messages in one payload become a single "<content>...</content>".
   */
  private String maskMessageContent(String xml) {
    if (!forbidRetry) {
      return xml.replaceAll("<content>(?s).*</content>", "<content>...</content>");
    }
    return xml;
  }

  /**
   * Greedy in the same way as maskMessageContent.
   */
  private String maskPasswordContent(String xml) {
    return xml.replaceAll("<password>(?s).*</password>", "<password>...</password>");
  }

  /**
   * Schedules the next OPEN GET after the current poll wait time.
   */
  private synchronized void issueOpenGet() {
    // Synchronized so lastEventId and pendingTask always describe the same scheduled run. Nothing
    // is scheduled once logged out.
    if (loggedIn) {
      lastEventId = System.currentTimeMillis() + pollWaitMillis;
      pendingTask = CwaService.getScheduledExecutor().schedule(this, pollWaitMillis, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Returns the status text unless it is missing or empty, in which case the fallback is returned.
   */
  private String chooseStatusText(String statusText, String fallback) {
    // Examples: ("", "Away") gives "Away", ("", null) gives "", and (null, null) gives null.
    String chosen;

    if (fallback != null) {
      if (statusText != null) {
        chosen = statusText.length() != 0 ? statusText : fallback;
      } else {
        chosen = fallback;
      }
    } else {
      chosen = statusText;
    }

    return chosen;
  }

  private void processCwaEvents(String cwaEventXmlPayload) {
    // mask out the IM message content before logging
    String xmlContent = maskMessageContent(cwaEventXmlPayload);

    logXmlString(xmlContent);
    // The unmasked payload is parsed. Only the logged copy is masked.
    StreamSource cwaEventXml = new StreamSource(new StringReader(cwaEventXmlPayload));

    try {
      CwaEvents events = (CwaEvents) unmarshalStream(cwaEventXml, CwaEvents.class).getValue();

      // if present, save the ack id in our state variable
      if (events.getAckId() != null) {
        // The ack id is stored before the session id check, so it is kept even from a rejected
        // payload.
        ackId = events.getAckId();
      }

      // reject events whose session id is not ours
      if ((events.getSid() != null) && (!events.getSid().equals(sid))) {
        log(2, "Event Processing exception", "This session has id " + sid
            + ", but received events for session id " + events.getSid());
        throw new CwaException();
      }

      // update the session's poll/ping timeout if we received a new value
      if (events.getPollWaitTime() != null) {
        pollWaitMillis = events.getPollWaitTime();
      }

      /*
       * Everything was valid, so call the appropriate handler for each event in the order received.
       */
      List pollEvents = events.getPollFailedsAndRequestSucceededsAndRequestFaileds();
      Iterator it = pollEvents.iterator();

      while (it.hasNext()) {
        Object event = it.next();

        invokeHandler("Event", event);

      }
    } catch (Exception e) {
      // parsing exceptions are also logged by unmarshalStream()
      log(2, "Event Processing exception", "processCwaEvents():"
          + " exception processing event: " + cwaEventXmlPayload.substring(0, Math.min(80,
              cwaEventXmlPayload.length()))
          + "..." + "\n" + e.getMessage());
    }
  }

  /**
   * Process a CWA responses XML document. An expected error for the given request is skipped.
   */
  private void processCwaResponses(String cwaResponseXmlPayload, String requestId) {
    logXmlString(cwaResponseXmlPayload);

    StreamSource cwaEventXml = new StreamSource(new StringReader(cwaResponseXmlPayload));

    try {
      CwaResponses event = (CwaResponses) unmarshalStream(cwaEventXml, CwaResponses.class)
          .getValue();

      /*
       * Everything was valid, so call the appropriate handler for each response in the order received.
       */
      List responses = event.getRequestSucceededsAndRequestAcceptedsAndRequestFaileds();
      Iterator it = responses.iterator();

      while (it.hasNext()) {
        JAXBElement eventJaxbElement = (JAXBElement) it.next();

        // Known-harmless failures are skipped only when a request id is given.
        if (requestId != null && eventJaxbElement.getValue() instanceof CwaRequestFailedResponseType
            && responseCwaErrorOk(requestId, (CwaRequestFailedResponseType) eventJaxbElement.getValue())) {
          // expected error, nothing to handle
        } else {
          invokeHandler("Response", eventJaxbElement.getValue());
        }

      }
    } catch (Exception e) {
      // parsing exceptions are also logged by unmarshalStream()
      log(2, "Response Processing",
          "processCwaResponses(): exception processing response: "
          + cwaResponseXmlPayload.substring(0, Math.min(80, cwaResponseXmlPayload.length()))
          + "..." + "\n" + e.getMessage());
    }

  }

  /**
   * Returns true if this response for the specified request id is OK even though it comes with a CWA error. Returns false if the 'error' object
   * does not exist/is null
   */
  private boolean responseCwaErrorOk(String requestId, CwaRequestFailedResponseType response) {
    if (requestId != null && response != null) {
      CwaFailureType cwaError;

      if ((cwaError = response.getError()) != null) {
        final String detail = cwaError.getDetail();
        final String reason = cwaError.getReason();

        // a presence subscription without any new target to add is not an error
        if (requestId.indexOf("subscribePresence") >= 0 && cwaError.getCode() == 18102
            && (reason != null && reason.indexOf("Invalid operation") >= 0)
            && (detail != null && detail.indexOf("least 1 new target to add") >= 0)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Unmarshals the XML into a JAXB element of the given type, logging any failure.
   */
  synchronized private JAXBElement unmarshalStream(StreamSource cwaEventXml, Class cls)
      throws JAXBException {
    try {
      final JAXBElement jaxbElement = (JAXBElement) unmarshaller.unmarshal(cwaEventXml, cls);
      return jaxbElement;
    } catch (UnmarshalException e) {
      log(2, "UnmarshalException", "unmarshalStream(): " + e.getMessage());
      throw e;
    } catch (JAXBException e) {
      log(2, "JAXBException", "unmarshalStream(): JAXB ERROR: " + e.getMessage());
      throw e;
    } catch (IllegalArgumentException e) {
      log(2, "IllegalArgumentException", "unmarshalStream(): " + e.getMessage());
      throw e;
    }
  }

  /**
   * Calls the handle method (e.g. handleEvent) whose parameter type is the payload's class.
   */
  private void invokeHandler(String handleWhat, Object payload) {
    try {
      // getMethod finds only public methods whose parameter type is exactly the payload's runtime
      // class. A handler declared for a supertype is not found.
      Method method = this.getClass().getMethod("handle" + handleWhat, new Class[] { payload.getClass() });
      method.invoke(this, new Object[] { payload });
    } catch (NoSuchMethodException e) {
      log(2, "NoSuchMethodException", "invokeHandler(): handle" + handleWhat
          + "() method does not exist: " + e.getMessage());
    } catch (InvocationTargetException e) {
      // A handler's exception is logged and swallowed, so the remaining events are still handled.
      Throwable targetException = e.getTargetException();
      targetException.printStackTrace();

      StackTraceElement[] traceElements = targetException.getStackTrace();
      log(2, "InvocationTargetException", "invokeHandler(): unexpected exception thrown by target handle"
          + handleWhat + "() method for " + payload.getClass().getSimpleName() + " object: " + e.getTargetException() + " at "
          + traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber());
    } catch (Exception e) {
      log(2, "Exception", "invokeHandler(): exception invoking target handle"
          + handleWhat + "() method: " + e.getMessage());
    }

  }

  /**
   * Do a relogin if enabled; otherwise kick out
   */
  private void relogin() {

    // Reuses the stored password, which is kept only when relogin is enabled.
    if (reloginEnabled) {
      reloginPending = true;
      onLoginRequest(userId, password, 255, host, account);
    } else {
      kickout(303);
    }
  }

  /**
   * Notifies the listener with the given reason and releases the session's resources.
   */
  @Override
  public void kickout(int reason) {
    // The finally block releases resources even if notifying the listener throws.
    try {
      serverListener.notifyKickout(reason, null);
    } finally {
      releaseResource();
    }
  }
}
