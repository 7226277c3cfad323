/*
 * Filter that holds two ServiceToServiceFilterOutputStream references, upstream and downstream,
 * which are set and read through accessors. The code here never writes to either stream, and it
 * never opens, flushes or closes them.
 */
package torbeto.mirrim.protocol;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamFilter extends FilterBase {
    /**
     * Both start null, so the getters return null until the matching setter runs. Setting one
     * never changes the other.
     */
    private ServiceToServiceFilterOutputStream   upstream;
    private ServiceToServiceFilterOutputStream   downstream;

    public StreamFilter() {
        super();
    }

    public ServiceToServiceFilterOutputStream getUpstream() {
        try {
            return upstream;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public ServiceToServiceFilterOutputStream getDownstream() {
        try {
            return downstream;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * Replaces the reference without flushing or closing the stream held before, which stays the
     * caller's to manage.
     */
    public void setUpstream(ServiceToServiceFilterOutputStream stream) {
        try {
            upstream = stream;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setDownstream(ServiceToServiceFilterOutputStream stream) {
        try {
            downstream = stream;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
