/*
 * The IM side of the device stand-in: builds the IM packets a device sends to the server's BBIM
 * layer (sign-in, message, presence, sign-out) and reads the packets the server sends back (login
 * result, contact list, message, presence, logout). It uses the record layout the server's
 * ProtocolCodec reads and writes: a record is its id, a 3-byte compressed length and its fields; a
 * field is its tag, a compressed length and the value. In requests field 0 is the service id.
 */
package standin.im;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.rim.device.api.util.server.DataBuffer;

public final class DeviceImCodec {

    public static final int LOGIN = 1;
    public static final int LOGIN_RESULT = 2;
    public static final int LOGOUT = 3;
    public static final int CONTACT_LIST = 6;
    public static final int PRESENCE = 24;
    public static final int MESSAGE = 26;
    public static final int PRESENCE_EXTENDED = 59;

    private DeviceImCodec() {
    }

    /** One record read from a server packet; its fields by tag, the last value winning. */
    public static final class Record {
        public final int id;
        final Map fields = new LinkedHashMap();
        final List items = new ArrayList();

        Record(int id) {
            this.id = id;
        }

        public String string(int tag) {
            byte[] v = (byte[]) fields.get(Integer.valueOf(tag));
            try {
                return v == null ? null : new String(v, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        public int integer(int tag) {
            byte[] v = (byte[]) fields.get(Integer.valueOf(tag));
            int value = 0;
            for (int i = 0; v != null && i < v.length; i++) {
                value = (value << 8) | (v[i] & 0xFF);
            }
            return value;
        }

        public boolean has(int tag) {
            return fields.containsKey(Integer.valueOf(tag));
        }

        /** The nested records of a repeated field, such as the groups of a contact list. */
        public List records(int tag) {
            List out = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                Object[] item = (Object[]) items.get(i);
                if (((Integer) item[0]).intValue() == tag) {
                    out.add(parseFields(tag, (byte[]) item[1]));
                }
            }
            return out;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("record " + id + " {");
            for (Object key : fields.keySet()) {
                sb.append(' ').append(key).append('=').append(string(((Integer) key).intValue()));
            }
            return sb.append(" }").toString();
        }
    }

    // ---- requests

    /**
     * A sign-in request. The server reads field 3 as the user, 4 as the password, 7 as the host
     * and 8 as the server; version is "major.minor.micro:build".
     */
    public static byte[] login(int serviceId, String version, String user, String password, String host, String server) {
        return login(serviceId, version, user, password, host, server, 0);
    }

    /** A sign-in request announcing the client capabilities (field 9) it has. */
    public static byte[] login(int serviceId, String version, String user, String password, String host, String server,
                               int capabilities) {
        DataBuffer b = new DataBuffer();
        int start = begin(b, LOGIN);
        putInt(b, 0, serviceId);
        putString(b, 1, version);
        putString(b, 3, user);
        putString(b, 4, password);
        putInt(b, 6, 0);
        putString(b, 7, host);
        putString(b, 8, server);
        putInt(b, 9, capabilities);
        end(b, start);
        return b.toArray();
    }

    /** A chat message to a contact, in the conversation the device knows it under. */
    public static byte[] message(int serviceId, String conversationId, String contact, String body) {
        DataBuffer b = new DataBuffer();
        int start = begin(b, MESSAGE);
        putInt(b, 0, serviceId);
        putString(b, 1, contact);
        putString(b, 3, contact);
        putString(b, 4, conversationId);
        putString(b, 5, body);
        end(b, start);
        return b.toArray();
    }

    public static byte[] logout(int serviceId) {
        DataBuffer b = new DataBuffer();
        int start = begin(b, LOGOUT);
        putInt(b, 0, serviceId);
        end(b, start);
        return b.toArray();
    }

    // ---- responses

    /** The records of a packet the server sent, the integrity record included. */
    public static List read(byte[] packet) throws EOFException {
        DataBuffer b = new DataBuffer(packet, 0, packet.length, true);
        List records = new ArrayList();
        while (b.available() > 0) {
            int id = b.readByte() & 0xFF;
            int length = b.readCompressedInt();
            byte[] body = new byte[length];
            b.read(body, 0, length);
            records.add(parseFields(id, body));
        }
        return records;
    }

    /** The first record with the given id, or null. */
    public static Record find(List records, int id) {
        for (int i = 0; i < records.size(); i++) {
            Record r = (Record) records.get(i);
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * The contacts of a contact list record: the contact ids (the group field of each entry),
     * group by group.
     */
    public static List contactIds(Record contactList) {
        List ids = new ArrayList();
        List groups = contactList.records(2);
        for (int g = 0; g < groups.size(); g++) {
            List entries = ((Record) groups.get(g)).records(3);
            for (int e = 0; e < entries.size(); e++) {
                ids.add(((Record) entries.get(e)).string(2));
            }
        }
        return ids;
    }

    static Record parseFields(int id, byte[] body) {
        Record r = new Record(id);
        DataBuffer b = new DataBuffer(body, 0, body.length, true);
        try {
            while (b.available() > 0) {
                int tag = b.readByte() & 0xFF;
                int length = b.readCompressedInt();
                byte[] value = new byte[length];
                b.read(value, 0, length);
                r.fields.put(Integer.valueOf(tag), value);
                r.items.add(new Object[] {Integer.valueOf(tag), value});
            }
        } catch (EOFException e) {
            // a field cut short ends the record
        }
        return r;
    }

    // ---- writing

    private static int begin(DataBuffer b, int id) {
        b.writeInt(id << 24);
        return b.getPosition();
    }

    private static void end(DataBuffer b, int start) {
        int end = b.getPosition();
        int length = end - start;
        b.setPosition(start - 3);
        b.writeByte(((length >> 14) & 0x7F) | 0x80);
        b.writeByte(((length >> 7) & 0x7F) | 0x80);
        b.writeByte(length & 0x7F);
        b.setPosition(end);
    }

    private static void putInt(DataBuffer b, int tag, int value) {
        b.writeByte(tag);
        b.writeByte(4);
        b.writeInt(value);
    }

    private static void putString(DataBuffer b, int tag, String value) {
        if (value == null) {
            return;
        }
        try {
            byte[] utf8 = value.getBytes("UTF-8");
            b.writeByte(tag);
            b.writeCompressedInt(utf8.length);
            b.write(utf8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
