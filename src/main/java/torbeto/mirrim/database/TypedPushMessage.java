package torbeto.mirrim.database;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import net.rim.utility.formatting.yxzww;

/**
 * Push message with a specified type
 */
public class TypedPushMessage
        extends PushMessageBase {
    /**
     * @param messageType the message type
     */
    public TypedPushMessage(Byte messageType) {
        super(messageType);
    }

    /**
     * Writes this message and all of its fields to the output stream.
     *
     * @param outputStream the stream to write to
     */
    public void writeContents(OutputStream outputStream) throws IOException {
        try {
            Enumeration e = fields.elements();
            DataOutputStream dataStream = new DataOutputStream(outputStream);
            // Header order is byte 32, then what yxzww.XXWw writes for 1, then the id as a 4-byte
            // big-endian int.
            dataStream.writeByte(32);
            yxzww.XXWw(dataStream, 1);
            dataStream.writeInt(messageId.intValue());
            while (e.hasMoreElements()) {
                LoadSharingBase field = (LoadSharingBase) e.nextElement();
                // Fields write to the underlying stream directly; DataOutputStream does not
                // buffer, so order is kept.
                field.writeTo(outputStream);
            }
            outputStream.flush();
        } catch (Throwable t) {
            // Every failure, unchecked ones included, becomes an IOException with only the
            // message; the cause is not attached.
            throw new IOException(t.getMessage());
        }

    }
}
