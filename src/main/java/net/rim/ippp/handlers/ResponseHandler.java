/*
 * Response that holds the output filter PacketData.dispatch writes to; a null target makes
 * dispatch fail and log the error.
 */
package net.rim.ippp.handlers;

import net.rim.ippp.bridge.ServiceOutputFilter;

public class ResponseHandler extends BaseResponse {
    private ServiceOutputFilter target;

    public ServiceOutputFilter getTarget() {
        return this.target;
    }

    public void setTarget(final ServiceOutputFilter target) {
        this.target = target;
    }
}
