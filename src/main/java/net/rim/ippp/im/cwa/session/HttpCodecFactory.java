/*
 * Gives MINA a decode-only codec: every getDecoder call returns the one HttpDecoder built with the
 * factory, and getEncoder returns null, so this codec does no encoding.
 */
package net.rim.ippp.im.cwa.session;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class HttpCodecFactory implements ProtocolCodecFactory {

    private final HttpDecoder decoder;

    public HttpCodecFactory() {
        this.decoder = new HttpDecoder();
    }

    public ProtocolEncoder getEncoder() {
        // no encoder
        return null;
    }

    public ProtocolDecoder getDecoder() {
        return decoder;
    }
}
