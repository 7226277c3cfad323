/*
 * Life of a SoapFrameSender: INIT before enqueue, SOAP_PART while SOAP bytes remain, and DONE
 * after the last SOAP frame or a failed enqueue. fromString throws IllegalArgumentException for an
 * unknown name.
 */
package net.rim.protocol.im.service.frame;

enum SendState {
    INIT,
    SOAP_PART,
    DONE;

    public static SendState fromString(final String name) {
        return Enum.valueOf(SendState.class, name);
    }
}
