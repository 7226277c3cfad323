/*
 * Holds two service-to-service output streams, one for normal output and one for errors, which are
 * set and read independently through plain accessors.
 */
package torbeto.mirrim.database;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputStreamPair extends ProtocolMarker {

    private ServiceToServiceFilterOutputStream outputStream; // Normal Output
    private ServiceToServiceFilterOutputStream errorStream; // Error Output

    /**
     * Both streams stay null until their setters are called.
     */
    public OutputStreamPair() {}

    public ServiceToServiceFilterOutputStream getOutputStream() {
        return(outputStream);
    }

    public ServiceToServiceFilterOutputStream getErrorStream() {
        return(errorStream);
    }

    public void setOutputStream(ServiceToServiceFilterOutputStream out) {
        outputStream = out;
    }

    public void setErrorStream(ServiceToServiceFilterOutputStream err) {
        errorStream = err;
    }
}
