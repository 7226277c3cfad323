package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.security.SecuritySession;
import net.rim.protocol.im.service.security.SecurityVerificationException;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.tokens.TokenHolder;
import net.rim.shared.service.log.LogService;

/**
 * Class to manage a single sync connection
 */
class SyncSession implements Connection2, BindingListener, FaultInspector {

    /** Handler for sync messages. */
    private final BaseHandler listener;

    /** Client token. */
    private final String clientId;

    /** Security session used to secure outgoing and verify incoming messages. */
    private final SecuritySession securitySession;

    /** Underlying connection. */
    private Connection2 connection;

    /**
     * A UUID-type generator that supplies a fresh message id for each request in send.
     */
    private final IdGeneratorBase idGenerator;

    /** Information passed to the SOAP server about the agent calling the service. */
    private final ApplicationInfo application;

    /** Information passed to the SOAP server about the device calling the service. */
    private final DeviceOptions2 device;

    /** Billing information copied into every outgoing request. */
    private final BillingInfo routing;
    
    /**
     * Set by setAction and sent as the session id of every later request. It is null until
     * setAction is called.
     */
    private String correlationId;

    /**
     * Creates a sync session.
     * 
     * @param clientId the client id.
     * @param device the device options.
     * @param application the device application.
     * @param routing the billing information.
     * @param listener the listener for sync events.
     * @param securitySession the security session used to secure and verify the SOAP messages.
     */
    SyncSession(String clientId, DeviceOptions2 device, ApplicationInfo application, BillingInfo routing,
            BaseHandler listener, SecuritySession securitySession) {

        this.application = application;

        this.device = device;

        this.routing = routing;

        this.clientId = clientId;
        this.listener = listener;
        this.securitySession = securitySession;
        this.idGenerator = IdGeneratorBase.create(IdType.UUID);
    }

    /** {@inheritDoc} */
    @Override
    public void send(Object req) {
        // Only SyncOperation requests are accepted; any other type throws ClassCastException.
        SyncOperation request = (SyncOperation) req;
        WmlCodeBook body = request.newRequest();
        body.setIdentity(request.getIdentity());
        body.setAction(request.getAction());
        body.setSessionId(correlationId);
        body.setMessageId(idGenerator.generateId());
        body.setMessageUuid(clientId);

        // Attach security token to SOAP request.
        try {
            // The token is attached before the request is filled in further. On failure the
            // handler receives the error through onResult, and nothing is sent.
            securitySession.writeTokens(request.getTokenWriter());
        } catch (SecurityVerificationException sve) {
            listener.onRequestFailed(req, sve);
            return;
        }
        
        request.setApplication(application);
        request.setDeviceOptions(device);
        
        if (routing != null) {
            // Each message gets its own BillingInfo. The transaction id and start time set below
            // go on that copy, not on routing.
            BillingInfo messagePolicy = new BillingInfo(routing);
            // Associate a transaction id to every message.
            messagePolicy.setTransactionId(TokenHolder.getIdToken().generateId());
            
            // Associate the transaction start date to every message.
            messagePolicy.setTransactionStart(Timestamp2.now());

            // Configure the request.
            request.setRouting(messagePolicy);
        }
        
        // Requires connectionOpened to have run first, because connection is null until then.
        connection.send(req);
    }

    @Override
    public void close() {
        // Also requires an opened connection. The security session is destroyed only after the
        // connection is closed.
        connection.close();
        securitySession.destroy();
    }

    @Override
    public boolean isConnected() {
        // The field is read once, so the null check and the call use the same connection.
        final Connection2 con = connection;
        return con != null ? con.isConnected() : false;
    }

    @Override
    public void setWriterIdleTime(int priority) {
        final Connection2 con = connection;
        if (con != null) con.setWriterIdleTime(priority);
    }

    @Override
    public void setAction(String action) {
        // The string given here becomes the session id of every request sent afterwards.
        this.correlationId = action;
    }

    @Override
    public void setNotificationUrl(String url) {
        listener.setNotificationUrl(url);
    }

    @Override
    public void connectionClosed() {
        listener.connectionClosed();
    }
    
    /**
     * Stores the opened connection and notifies the handler.
     */
    @Override
    public void send(Connection2 connection) {
        // The connection is stored before the handler is notified, so the handler can send from
        // onConnect.
        this.connection = connection; 
        listener.onConnectionEstablished(this);
    }
    
    /*
     * Callbacks forwarded to the handler.
     */

    @Override
    public void onOpen() {
        listener.connectionOpened();
    }

    @Override
    public void onResult(Object result, Throwable failure) {
        listener.onMessageWriteError(result, failure);
    }

    @Override
    public void onFailure(Throwable failure) {
        listener.onMessageReadError(failure);
    }

    @Override
    public void exceptionCaught(Throwable failure) {
        listener.exceptionCaught(failure);
    }

    @Override
    public void messageSent(Object msg) {
        listener.messageSent(msg);
    }

    /**
     * The message must implement MessageListener, or a ClassCastException is thrown. The message
     * chooses the receive callback through accept.
     */
    @Override
    public void messageReceived(Object msg) {
        ((MessageListener) msg).accept(this);
    }

    /*
     * Bindings messages
     */

    @Override
    public void inspect(SyncEnvelope msg) {
        SyncInfo syncInfo = msg.getSyncInfo();
        
        try {
            // A request is passed on only if its context token validates. A false result is
            // reported through onVerificationFailure, an exception through onResult, and in both
            // cases the message is dropped.
            if (!securitySession.validate(msg.getContextToken())) {
                if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    Logger2.log(LogService.LEVEL_ALL, "Security verification failed for " + msg.getSyncInfo().getAction());
                }
                listener.onSecurityVerificationFailed(syncInfo);
                return;
            }
        } catch (SecurityVerificationException exc) {
            listener.onRequestFailed(msg, exc);
            return;
        }
        
        BillingInfo billingInfo = msg.getBillingInfo();
        // Billing info from a validated request configures TokenHolder before the handler sees the
        // request.
        if (billingInfo != null) TokenHolder.configure(billingInfo);
        
        listener.messageReceived(syncInfo);
    }

    @Override
    public void visit(SyncReply msg) {
        // The handler receives the wrapped message, not the reply object itself.
        listener.messageReceived(msg.getMessage());
    }

    @Override
    public void inspect(SyncMessageReply msg) {
        // Notifications are passed to the handler as they are.
        listener.messageReceived(msg);
    }
}
