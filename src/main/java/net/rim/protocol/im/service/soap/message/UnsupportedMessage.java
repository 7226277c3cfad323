/*
 * Answers every fault, sync-response and binding query with constants while returning the action
 * given at construction, and reports itself both as the response and to a fault inspector.
 */
package net.rim.protocol.im.service.soap.message;

import net.rim.protocol.im.service.binding.BindingTypeLookup;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.binding.MessageSize;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.soap.FaultInspector;
import net.rim.protocol.im.service.soap.SyncMessageReply;

/**
 * Reply carrying only an action name. Every other accessor returns a fixed value, 0 or null, so
 * callers must accept a null service descriptor, reason, details and description.
 */
class UnsupportedMessage implements Fault, SyncResponse, SyncMessageReply {

    /**
     * Stored as given; a null action is not rejected, and getAction then returns null.
     */
    private final String action;

    public UnsupportedMessage(String action) {
        this.action = action;
    }

    @Override
    public int getRevision() {
        return 0;
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return null;
    }

    @Override
    public String getAction() {
        return action;
    }

    /**
     * The lookup is discarded because no value here depends on binding types.
     */
    @Override
    public void setLookup(BindingTypeLookup lookup) {
    }

    @Override
    public void accept(BaseHandler handler) {
        // The cast selects the SyncInfo overload of onResponse, not the SyncResponse one.
        handler.onResponse((SyncInfo) this);
    }

    @Override
    public MessageSize getMessageSize() {
        return MessageSize.SMALL;
    }

    /**
     * Returns fixed text rather than XML, so the output is the same for every action.
     */
    @Override
    public String toXml() {
        return "Unsupported message";
    }

    @Override
    public void accept(FaultInspector inspector) {
        inspector.inspect(this);
    }

    @Override
    public SyncResponse getResponse() {
        return this;
    }

    /**
     * The code never reflects the action; read getAction to tell instances apart.
     */
    @Override
    public String getCode() {
        return "Unsupported Message";
    }

    @Override
    public String getReason() {
        return null;
    }

    /**
     * Zero matches what SoapFaultMessage.getErrorCode returns when a fault carries no error code.
     */
    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getDetails() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
