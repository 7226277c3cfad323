/*
 * Receives the outcome of a login and either opens a sync connection or reports the failure to the
 * request handler. When a security session opens, it builds a SyncSession from the constructor's
 * client id, device options, billing info and handler plus the poller's application info, and
 * hands it to the poller's binding with a transport parameter map. Security, I/O and other
 * failures each end in handler.onLoginFailed; the last two are first wrapped in a StatusException.
 * Auth request and response messages are passed to the handler for tracing.
 */
package net.rim.protocol.im.service.soap;

import java.io.IOException;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.binding.BindingMessage;
import net.rim.protocol.im.service.binding.toplayer.TcpTransport;
import net.rim.protocol.im.service.a.b.transport.HttpTransport;
import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.security.SecuritySession;
import net.rim.protocol.im.service.security.SecurityVerificationException;
import net.rim.protocol.im.service.security.SyncTransportListener;
import net.rim.protocol.im.service.status.StatusCode;
import net.rim.protocol.im.service.status.StatusException;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.keyed.MapLookup;
import net.rim.shared.service.log.LogService;

/**
 * Listens for the outcome of the sync login and opens a sync session over the connector once a security session is
 * available.
 */
class LoginListener2 implements SyncTransportListener {

    /**
     * Used as the session's client id and also as both the HTTP device id and the TCP device GUID
     * in the transport parameters.
     */
    private final String clientId;

    private final DeviceOptions2 device;

    /**
     * Passed to the session as is; when null, SyncSession attaches no routing to outgoing
     * requests.
     */
    private final BillingInfo routing;

    /** Poll manager client. */
    final PollManager poller;

    /** Client request handler. */
    private final BaseHandler handler;

    public LoginListener2(PollManager poller, String clientId, DeviceOptions2 device, BillingInfo routing,
            BaseHandler handler) {
        this.poller = poller;
        this.clientId = clientId;
        this.device = device;
        this.routing = routing;
        this.handler = handler;
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionOpened(SecuritySession securitySession) {
        // The application info comes from the poller, not from this listener's constructor.
        SyncSession session = new SyncSession(clientId, device, poller.application, routing, handler, securitySession);

        // Open the sync connection for the new session.
        poller.binding.handle(session, buildLookup());
    }

    /** {@inheritDoc} */
    @Override
    public void onSecurityFailure(SecurityVerificationException sve) {
        handler.onLoginFailed(sve);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onException(IOException exc) {
        log("Failed to login due to I/O error", exc);

        // I/O failures map to status code 302, while any other failure in onFailure maps to 300,
        // so the handler can tell them apart.
        StatusException statusException = new StatusException(new StatusCode(302),
                "Failed to login due to I/O error", exc);

        // Call error operation with status exception.
        handler.onLoginFailed(statusException);
    }

    /** {@inheritDoc} */
    @Override
    public void onFailure(Exception exc) {
        log("Failed to login due to internal server error", exc);

        StatusException statusException = new StatusException(new StatusCode(300),
                "Failed to login due to internal server error", exc);
        
        // Call error operation with status exception.
        handler.onLoginFailed(statusException);
    }
    
    /** Logs handled exceptions. */
    private void log(String message, Throwable t) {
        // The message is always written at debug level; the stack trace is written only when the
        // ALL level is enabled.
        Logger2.log(LogService.LEVEL_DEBUG, message);

        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, t);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onAuthRequest(BindingMessage exc) {
        handler.traceOutgoing(exc);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onAuthResponse(BindingMessage exc) {
        handler.traceIncoming(exc);
    }
    
    /** Creates SOAP transport configuration bundle. */
    private Lookup buildLookup() {
        String username = null;
        String password = null;
        
        Msp30Service msp = Msp30Service.getInstance();
        
        if (username == null || password == null) {
            // Credentials are read from the MSP service properties.
            username = msp.getProperty("improxy.msp.session.username");
            password = msp.getProperty("improxy.msp.session.password");
        }
        
        // The value true is passed as the default for this property.
        boolean preemptive = msp.getBooleanProperty("improxy.msp.http.auth.preemptive", true);
        
        MapLookup parameters = new MapLookup();
        
        // Credentials and the configured preemptive flag are set only when both username and
        // password are non-null; if either is missing, for example a username with no password, no
        // credentials are added and preemptive is forced to false.
        if (username != null && password != null) {
            parameters.put(HttpTransport.USERNAME_KEY, username);
            parameters.put(HttpTransport.PASSWORD_KEY, password);
            parameters.put(HttpTransport.PREEMPTIVE_KEY, preemptive);
        } else {
            parameters.put(HttpTransport.PREEMPTIVE_KEY, false);
        }
        
        // The same client id goes under both keys so that either the HTTP or the TCP transport can
        // identify the device.
        parameters.put(HttpTransport.DEVICE_ID_KEY, clientId);
        parameters.put(TcpTransport.deviceGuidKey, clientId);
        
        return parameters;
    }
    
}
