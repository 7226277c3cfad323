/*
 * Returns each object read from the input channel as it is. There is no cast, so any type passes
 * through.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;

public class ServiceBookGmeInAdapter extends ReaderAdapter {
    public ServiceBookGmeInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        return getInput().readObject();
    }
}
