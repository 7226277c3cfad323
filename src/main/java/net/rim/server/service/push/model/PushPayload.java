/*
 * Serializable push body that reports its payload type, raw bytes and byte length.
 */
package net.rim.server.service.push.model;

import java.io.Serializable;

public interface PushPayload extends Serializable
{
        public abstract PayloadType getPayloadType();

        public abstract byte[] getContent();

        public abstract int getContentLength();
}
