/*
 * Holds one pipe output stream reference behind a plain accessor pair with no checks, so
 * getOutputStream returns null until setOutputStream is called.
 */
package torbeto.mirrim.database;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputStreamHolder extends ServiceHolderBase {
    //
    // Class Implementation
    //

    public ServiceToServiceFilterOutputStream getOutputStream() {
        return this.outputStream;
    }

    public void setOutputStream(ServiceToServiceFilterOutputStream newOutputStream) {
        this.outputStream = newOutputStream;
    }

    //
    // Data Members
    //

    private ServiceToServiceFilterOutputStream outputStream;
}
