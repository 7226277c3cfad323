/*
 * Protocol type whose constructor always throws UnsupportedOperationException once
 * MdsProtocolBase's constructor returns.
 */
package torbeto.mirrim.protocol;

import net.rim.shared.SharedLogger;

public class UnsupportedMdsProtocol extends MdsProtocolBase {
    public UnsupportedMdsProtocol() {
        super();
        throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
    }
}
