/*
 * MINA codec factory that supplies one XmlStreamDecoder, created in the constructor and returned
 * by every getDecoder() call, and no encoder.
 */
package net.rim.ippp.jabber.session;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * MINA codec factory for the XML stream protocol.
 */
public class XmlCodecFactory implements ProtocolCodecFactory {

    /**
     * The decoder keeps buffer and parse state, so every user of this factory feeds the same parse
     * state.
     */
    private final XmlStreamDecoder decoder;

    public XmlCodecFactory() {
        decoder = new XmlStreamDecoder();
    }

    public ProtocolEncoder getEncoder() {
        return null;
    }

    public ProtocolDecoder getDecoder() {
        return decoder;
    }
}
