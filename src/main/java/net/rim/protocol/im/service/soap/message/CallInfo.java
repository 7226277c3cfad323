/*
 * Adapts a SOAP Call to the CallDetails interface, reading each value from the wrapped call on
 * every request and converting its attendee list through AttendeeWrapper.wrapAll.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;

import java.util.List;

import net.rim.protocol.im.service.conversation.CallDetails;

class CallInfo implements CallDetails {
    /**
     * Never reassigned after construction, so every accessor reads the same call.
     */
    private Call call;

    public CallInfo(Call call) {
        this.call = call;
    }

    @Override
    public List getAttendees() {
        // The call passed to the constructor must be non-null; no accessor checks it.
        return AttendeeWrapper.wrapAll(call.getAttendee());
    }

    @Override
    public String getId() {
        return call.getCallID();
    }

    @Override
    public String getFrom() {
        return call.getFrom();
    }

    @Override
    public String getTo() {
        return call.getTo();
    }
}
