/*
 * Empty base type; PacketData.dispatch acts only on its ResponseHandler subclass.
 */
package net.rim.ippp.handlers;

public class BaseResponse {
    public BaseResponse() {
    }
}
