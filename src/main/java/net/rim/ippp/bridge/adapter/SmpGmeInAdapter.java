/*
 * Returns each object read from the input channel as it is, with no cast.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;

public class SmpGmeInAdapter extends ReaderAdapter {
    public SmpGmeInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        return getInput().readObject();
    }
}
