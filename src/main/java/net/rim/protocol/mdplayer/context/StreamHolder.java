/*
 * Carries one lower-layer output stream inside an Environment object; LowerLayerListeningThread
 * fills it in setup and passes it to each received packet's handle call.
 */
package net.rim.protocol.mdplayer.context;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamHolder extends Environment {

    private ServiceToServiceFilterOutputStream _outputStream;

    public StreamHolder() {
    }

    public ServiceToServiceFilterOutputStream getOutputStream() {
        return _outputStream;
    }

    public void setOutputStream(final ServiceToServiceFilterOutputStream outputStream) {
        _outputStream = outputStream;
    }

}
