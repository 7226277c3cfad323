/*
 * Gates device requests behind an RSA SecurID sign-on, using a stored per-device record of the
 * last authenticated activity. While that time is within the inactivity timeout, the request
 * passes and the time is refreshed. Otherwise, local-host requests pass with the device PIN
 * attached, and GETs the authorization service exempts also pass. Other GETs are rewritten into a
 * request for the localized SecurID login page, with the original URL saved. Non-GET requests get
 * a SecurID-required error and stop the chain.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.protocol.iplayer.response.SecurIdAuthRequired;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.RSAAuthorizationCommand;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;
import net.rim.shared.service.log.LogService;

public final class SecurIdAuthFilter implements RequestFilter {
  private static SecurIdAuthFilter INSTANCE = new SecurIdAuthFilter();

  private SecurIdAuthFilter() {

  }

  public static SecurIdAuthFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    // The retry count doubles as a mode. 0 disables the check, 1 sends every GET to login without
    // asking the authorization service, and any other value asks per URL.
    int rsaType = DeviceConnection.getAuthRetryCount();

    // 0 turns the SecurID check off
    if (rsaType == 0) {
      return true;
    }

    String deviceId = channel.getDeviceConnection().getDeviceIdentificationString().toLowerCase();
    DeviceMappings database = DeviceMappings.getInstance();
    // When no PIN is mapped for the device, its lowercase identifier is used as the PIN for the
    // header and the email lookup.
    String pin = database.lookupPin(deviceId, false);
    if (pin == null) {
      pin = deviceId;
    }
    String email = database.getEmail2(pin);

    DeviceStorage storage = DeviceStorage.getDeviceStorageFor(deviceId);
    DeviceStorageRecord record = storage.get("SECURID_AUTHENTICATION_RECORD");

    boolean xriddeviceFlag = false;
    URL url = null;
    try {
      url = request.getURL();
      // Requests to the local host are tagged with the device PIN and later skip the login
      // redirect, even when the sign-on has expired.
      if (HostnameUtil.isLocalHost(url)) {
        request.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", pin));
        xriddeviceFlag = true;
      }
    } catch (IOException ex) {
      HttpResponse response = channel.getResponse();
      ErrorHandler2.handle(channel, new SecurIdAuthRequired(), request, response);
      chain.fireWrite(new MessageHolder(response), null);
      return false;
    }

    if (record != null) {
      Calendar timeout = (Calendar) record.getData();
      RimPublicProperties properties = RimPublicProperties.getInstance();
      // The timeout is added to the stored Calendar itself, in minutes with a default of 60. For
      // example, last activity at 10:00 gives 11:00, so a request at 10:30 passes and resets the
      // record to 10:30. The window therefore slides forward with each request.
      timeout.add(Calendar.MINUTE, properties.getIntProperty("SecurID.InactivityTimeout", 60));

      Calendar now = Calendar.getInstance();
      if (timeout.after(now)) {
        record.setData(now);
        return true;
      } else {
        // An expired record is removed, so the next request also faces the full check.
        storage.remove("SECURID_AUTHENTICATION_RECORD");
      }
    }
    if (xriddeviceFlag == true) {
      return true;
    }

    if (request.getMethod().equalsIgnoreCase("GET")) {
      DeviceConnection connection = (DeviceConnection) channel.getChannel();
      if (rsaType != 1) {
        try {
          // A false result means no SecurID rule covers this URL, so the request passes untouched.
          // A SecurityException instead falls through to the login redirect.
          if (checkRsaForUrl(connection, pin, email, url) == false) {
            return true;
          }
        } catch (SecurityException e) {
          // Do nothing here so that it will go through the full authentication
          //  mechanism again.
        }
      }

      // Redirect the request to the SecurID login page
      HttpRequest authRequest = channel.getRequest();
      // The login request reuses the device's headers, with Host set to the listen address and the
      // PIN added, so the SecurID page is served locally.
      authRequest.copyHeadersFrom(request, true);
      authRequest.setMethod("GET");
      if (authRequest.getVersion() == null) {
        authRequest.setVersion("HTTP/1.1");
      }
      authRequest.removeHeader("Host");
      authRequest.setRequestURI(
          "/securID/" + SecurIDServlet.getLanguageForSecurID(authRequest) + "/login.jsp");
      authRequest.setHeader(new HttpHeader("Host", DeviceConnection.getListenAddress()));
      authRequest.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", pin));

      try {
        // The original URL is saved under SECURID_ORIGINAL_URL before the request is overwritten
        // by the login request.
        storage.add(new DeviceStorageRecord("SECURID_ORIGINAL_URL",
                                            request.getURL().toExternalForm()));
      } catch (IOException e) {
        sendResponse(request, chain, channel);
      }
      request.copyFrom(authRequest);
      channel.getHttpHandler().setExtendedMode(false);
      return true;
    } else {
      sendResponse(request, chain, channel);
      return false;
    }
  }

  private boolean checkRsaForUrl(DeviceConnection connection, String pin, String email, URL url) {
    String handlerName = connection.getHandlerName();
    // An empty handler name, or one starting with DEFAULTHANDLER in any case, is sent to the
    // authorization service as "tcp".
    if (handlerName == null || handlerName.length() == 0
        || handlerName.toUpperCase().startsWith("DEFAULTHANDLER")) {

      handlerName = "tcp";
    }

    try {
      int port = url.getPort();
      StringBuilder urlBuffer = new StringBuilder();
      urlBuffer.append(url.getHost()).append(':').append(port == -1 ? url.getDefaultPort() : port)
          .append(url.getPath());
      AuthorizationCommandResult result = null;
      // The email address identifies the user when one is known; otherwise the PIN is sent.
      if (email != null) {
        result =
            (AuthorizationCommandResult) ((CommandHandler) DeviceConnection.getAuthorizationService())
                .runCommand(
                    new RSAAuthorizationCommand(email, handlerName, urlBuffer.toString()), false);
      } else {
        result =
            (AuthorizationCommandResult) ((CommandHandler) DeviceConnection.getAuthorizationService())
                .runCommand(new RSAAuthorizationCommand(pin, handlerName, urlBuffer.toString()), false);
      }
      if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
        LogHelper.log(LogService.LEVEL_ALL,
                      "RSA with NIO, "
                 +
                          "checkIfRsaAppliedForURL, call RSAAuthorizationCommand()," + "email =  "
                      + email + " pin = " + pin + " url = " + urlBuffer.toString() + " ret = "
                      + result.getResult());
      }
      return result.getResult();
    } catch (CommandException e) {
      // Command failures are rethrown as SecurityException, which the caller treats as requiring
      // login.
      throw new SecurityException(e.getMessage());
    }
  }

  private void sendResponse(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    HttpResponse response = channel.getResponse();
    ErrorHandler2.handle(channel, new SecurIdAuthRequired(), request, response);
    chain.fireWrite(new MessageHolder(response), null);
  }

}
