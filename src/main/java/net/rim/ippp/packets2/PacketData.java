/*
 * Packet holding a payload and an optional address. readFrom and writeTo move the payload from and
 * to streams. logTo and toString describe the packet by payload size and dotted-hex address, and
 * dispatch writes the packet itself to a ResponseHandler's target.
 */
package net.rim.ippp.packets2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.handlers.BaseResponse;
import net.rim.ippp.handlers.ResponseHandler;
import net.rim.ippp.logging5.LogTags;
import net.rim.ippp.logging5.LogUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketData {
    private byte[] payload;
    private byte[] address;

    /**
     * An empty array rather than null, so payloadLength works on a fresh packet.
     */
    public PacketData() {
        this.setPayload(new byte[0]);
    }

    public PacketData(final byte[] data) {
        this.setPayload(data);
    }

    public void logTo(final PaneLogAttribute pla) {
        pla.appendInt(LogTags.sizeKey, this.payloadLength().intValue());
        pla.add(LogTags.addressKey, this.toHexString());
    }

    /**
     * Other response types are ignored, and write failures are logged, not rethrown.
     */
    public void dispatch(final BaseResponse r) {
        try {
            if (r instanceof ResponseHandler) {
                ((ResponseHandler) r).getTarget().write(this);
            }
        } catch (final Throwable t) {
            LogUtil.logThrowable(t);
        }
    }

    public byte[] getAddress() {
        return this.address;
    }

    /**
     * Each byte is printed unsigned in hex without padding, so address 10, 0, 255 gives a.0.ff;
     * null gives Empty, and an empty array gives an empty string.
     */
    public String toHexString() {
        if (this.address == null) {
            return "Empty";
        }
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.address.length; ++i) {
            buffer.append(Integer.toHexString(this.address[i] & 0xFF)).append('.');
        }
        // Drops the dot after the last byte.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public Integer payloadLength() {
        return new Integer(this.payload.length);
    }

    public void readFrom(final InputStream dis) throws IOException {
        // The array is sized by available() at the time of the call, before the single read into
        // it.
        this.setPayload(new byte[dis.available()]);
        dis.read(this.getPayload());
    }

    public void setAddress(final byte[] address) {
        this.address = address;
    }

    public void setPayload(final byte[] data) {
        this.payload = data;
    }

    public String toString() {
        final PaneLogAttribute pla = new PaneLogAttribute();
        this.logTo(pla);
        return pla.toString();
    }

    public void writeTo(final OutputStream out) throws IOException {
        out.write(this.getPayload());
    }
}
