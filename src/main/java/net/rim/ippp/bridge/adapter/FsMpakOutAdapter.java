/*
 * Wraps the data of each outgoing FsPacket in a new MpakRecord and sends that record to the output
 * channel.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.fs.packet.FsPacket;
import net.rim.ippp.gateway.core.protocol.mpak.MpakRecord;

public class FsMpakOutAdapter extends WriterAdapter {
    private MpakRecord record;

    public FsMpakOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        record = new MpakRecord();
        // Any argument that is not an FsPacket fails here with ClassCastException, not
        // IOException.
        FsPacket packet = (FsPacket) o;
        record.setData(packet.getData());
        getOutput().send(record);
        // The field holds the record only for the span of one write.
        record = null;
    }
}
