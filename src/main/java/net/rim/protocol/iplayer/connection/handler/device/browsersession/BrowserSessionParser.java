/*
 * Reads a binary, WBXML-like token stream that describes a device browser session and applies it
 * to a BrowserState kept in per-device storage. parse walks the top-level tokens. It keeps the
 * last inline string in text and the last OPAQUE payload in valueBytes, and pushes the code of
 * each tag that has bit 64 set so that a later END can be routed back to that tag through
 * dispatchTag. The session, cache-control and cache-entry handlers read their own nested content
 * directly from the shared input; the value handlers act only when their tag closes. A SESSION_ID
 * inside the session tag has to come first, since handlers that touch session skip their work
 * while it is null, and the target set by cache control decides what each later cache entry does.
 */
package net.rim.protocol.iplayer.connection.handler.device.browsersession;

import com.sun.org.apache.xml.internal.utils.IntStack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class BrowserSessionParser implements WbxmlTokens {

    // mode of update
    static final int MODE_CREATE = 0;
    static final int MODE_UPDATE = 1;
    static final int MODE_DELETE = 2;

    // what are we adding or removing from the cache
    static final int TARGET_ENTRY = 0;
    static final int TARGET_CONTENT = 1;
    static final int TARGET_RESPONSE = 2;

    /**
     * Stream shared by parse and every handler; handlers that read nested content advance it, so
     * parse resumes right after their content END.
     */
    DataInputStream input;

    /**
     * Most recent top-level inline string; applyText and applyVersion read it when their tag
     * closes. It is never cleared, so a tag without its own string sees an earlier one.
     */
    String text;
    /**
     * Most recent top-level OPAQUE payload, decoded by the apply methods on close; like text, it
     * is never cleared.
     */
    byte[] valueBytes;

    /**
     * Codes of open tags whose byte had bit 64 set; each top-level END pops one and dispatches it.
     */
    IntStack tagStack;

    /**
     * Set only by SESSION_ID handling, in create mode or on a matching update; while null, later
     * handlers leave the session untouched.
     */
    private BrowserState session;

    private String _deviceId;
    /*
     *  The current target of cache entry additions and removals
     */
    private int target = TARGET_ENTRY;

    /**
     * Fixed per parse call; decides whether SESSION_ID creates, refreshes or removes the stored
     * session.
     */
    private int mode;

    private static SimpleDateFormat DATE_FORMAT = null;
    static {
        // HTTP date layout in GMT with US day and month names, used to turn a seconds timestamp
        // into a Last-Modified string; SimpleDateFormat is not thread-safe, so each use
        // synchronizes on it.
        DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Applies changes to storage as tags arrive. An IOException, including end of stream inside a
     * nested read, ends parsing quietly and keeps whatever was already applied. target is not
     * reset here, so it carries over between calls on one instance.
     */
    void parse(DataInputStream in, String deviceId, int updateMode) {
        _deviceId = deviceId;
        input = in;
        mode = updateMode;
        tagStack = new IntStack();
        try {
            // The four header bytes are read and their values are not checked.
            input.read(); // version
            input.read(); // public id
            input.read(); // charset
            input.read(); // uninline string table size

            int tag = SWITCH_PAGE;
            boolean endSeen = false;
            while (!endSeen) {
                tag = input.read();
                // -1 means the stream ended without the session END.
                if (tag == -1) break;

                switch (tag) {
                case END:
                    // END has no code of its own, so the popped code tells which tag it closes;
                    // closing the session tag ends the loop even if bytes remain.
                    int close = tagStack.pop();
                    dispatchTag(tag, close);
                    if (close == SESSION_TOKEN) endSeen = true;
                    break;
                case OPAQUE:
                    valueBytes = readBytes(input, false);
                    break;
                case STRING_INLINE:
                    text = readString(input, false);
                    break;
                default:
                    // The low six bits hold the tag code; e.g. 0xC8 (200) gives code 8, a cache
                    // entry, with both bit 128 (content) and bit 64 set.
                    final int code = tag & 0x3f;
                    // Dispatched before the push, so a handler with nested content consumes it up
                    // to its own END first, and the pushed tag still needs a separate END.
                    dispatchTag(tag, code);
                    // tags flagged this way are closed by a later END
                    final boolean attr = ((tag & ATTRIBUTE_FLAG) >> 6) != 0;
                    if (attr) {
                        tagStack.push(code);
                    }
                }
            }

        } catch (IOException e) {
        }

    }

    /**
     * Called with the raw tag byte when a tag opens and with END when it closes; each handler
     * tells the two apart by testing tag == END. Unknown codes are only logged.
     */
    private void dispatchTag(int tag, int code) throws IOException {

        switch (code) {
        case SESSION_TOKEN:         handleSession(tag);break;
        case CACHE_CONTROL_TOKEN:   handleCacheControl(tag);break;
        case CACHE_SIZE_TOKEN:      applyCacheSize(tag);break;
        case CACHE_ENTRY_TOKEN:     handleCacheEntry(tag);break;
        case EMPTY_TOKEN:           handleEmpty(tag);break;
        case VERSION_TOKEN:         applyVersion(tag);break;
        case MEM_FREE_TOKEN:        applyIntValue(tag);break;
        case HMAC_TOKEN:            applyText(tag);break;
        case DEFAULT_EXPIRY_TOKEN:  applyExpiry(tag);break;
        default: BrowserState.log("Core: BSM Error parsing - " + code);
        }
    }

    /**
     * Only SESSION_ID is acted on. Its value is an OPAQUE-prefixed big-endian integer, compared as
     * a decimal string with the stored session id.
     */
    private void handleSession(int tag) throws IOException {
        // check for a close tag
        if (tag == END) {
            return;
        }

        // determine if there is content
        final boolean content = ((tag & CONTENT_FLAG) >> 7) != 0;
        if (content) {
            tag = input.read();
            while (tag != END) {
                // End of stream inside content becomes an EOFException, which parse swallows.
                if (tag == -1) throw new EOFException();

                switch (tag) {
                    case SESSION_ID_TOKEN:
                        int id = readInt(input, true);
                        DeviceStorageInterface deviceStorageInstance = DeviceStorage.getDeviceStorageFor(_deviceId);
                        DeviceStorageRecord cachedBrowserStateDeviceRecord = deviceStorageInstance.get("BrowserSession");

                        Calendar c = Calendar.getInstance();
                        // The record expiry is now plus a configured number of minutes, 1440 (one
                        // day) by default; it is applied on create and on a matching update.
                        c.add(Calendar.MINUTE, RimPublicProperties.getInstance().getIntProperty("application.handler.bsm.expire.minutes", 1440));
                        long expiredTime = c.getTimeInMillis();

                        // Create replaces any stored session record with a new BrowserState that
                        // holds only the id.
                        if (mode == MODE_CREATE) {
                            // remove existing session
                            if(cachedBrowserStateDeviceRecord != null) {
                                deviceStorageInstance.remove(cachedBrowserStateDeviceRecord);
                            }

                            session = new BrowserState();
                            session.setSessionId(String.valueOf(id));
                            cachedBrowserStateDeviceRecord = new DeviceStorageRecord(expiredTime, "BrowserSession", session);
                            deviceStorageInstance.add(cachedBrowserStateDeviceRecord);
                        } else if (mode == MODE_DELETE) {
                            // fetch existing session and delete it
                            if(cachedBrowserStateDeviceRecord != null) {
                                /*
                                 * Verify if the session is the same
                                 */
                                BrowserState cachedSession = (BrowserState)cachedBrowserStateDeviceRecord.getData();
                                // Delete acts only when the stored id matches; it then also drops
                                // the CookieStore record, and it never sets session.
                                if(cachedSession != null && cachedSession.getSessionId().equals(String.valueOf(id))) {
                                    deviceStorageInstance.remove(cachedBrowserStateDeviceRecord);

                                    /*
                                     *  Also remove the cookies kept in the "CookieStore" device record.
                                     */
                                    DeviceStorageRecord cachedCookieStoreDeviceRecord = deviceStorageInstance.get("CookieStore");
                                    if(cachedCookieStoreDeviceRecord != null) {
                                        deviceStorageInstance.remove(cachedCookieStoreDeviceRecord);
                                    }
                                }
                            }
                        } else if (mode == MODE_UPDATE) {
                            if(cachedBrowserStateDeviceRecord != null) {
                                /*
                                 * Verify if the session is the same
                                 */
                                BrowserState cachedSession = (BrowserState)cachedBrowserStateDeviceRecord.getData();

                                // Update adopts the stored object itself, so later tags change the
                                // cached state in place. A missing or mismatched record leaves
                                // session as it was.
                                if(cachedSession != null && cachedSession.getSessionId().equals(String.valueOf(id))) {
                                    session = cachedSession;
                                    cachedBrowserStateDeviceRecord.setExpiredTime(expiredTime);
                                }
                            }
                        }

                        break;
                    default:
                        // Other tokens are skipped one byte at a time, without reading any
                        // payload.
                        break;
                }
                tag = input.read();
            }
        }

    }

    /**
     * Sets target for the cache entries that follow; the choice stays in force for all later
     * entries. TARGET_RESET selects TARGET_RESPONSE, and TARGET_CLEAR empties the session cache
     * without changing target.
     */
    private void handleCacheControl(int tag) throws IOException {
        // check for a close tag
        if (tag == END) {
            return;
        }

        // determine if there is content
        final boolean content = ((tag & CONTENT_FLAG) >> 7) != 0;
        if (content) {
            tag = input.read();
            while (tag != END) {
                if (tag == -1) throw new EOFException();
                switch (tag) {
                case TARGET_ENTRY_TOKEN:
                    target = TARGET_ENTRY;
                    break;
                case TARGET_CONTENT_TOKEN:
                        target = TARGET_CONTENT;
                    break;
                case TARGET_RESET_TOKEN:
                        target = TARGET_RESPONSE;
                        break;
                case TARGET_CLEAR_TOKEN:
                    if (session != null) {
                        session.clearCache();
                    }
                    break;
                }
            tag = input.read();
            }
        }
    }

    /**
     * Accepted so the tag is not logged as unknown; it reads nothing from the stream.
     */
    private void handleEmpty(int tag) {
        if (tag == END) {
            return;
        }

       // Empty tag does not expect to add any functionality
    }

    /**
     * Collects one entry's fields, then acts by target: add a new CacheEntry, remove the entry
     * with this hash, or promote a pending entry. Fields that are not sent keep their defaults:
     * null hash and strings, size 0 and expiry 0.
     */
    private void handleCacheEntry(int tag) throws IOException {
        // check for a close tag
        if (tag == END) {
            return;
        }

        // determine if there is content
        final boolean content = ((tag & CONTENT_FLAG) >> 7) != 0;
        if (content) {
            String etag = null;
            String lastModified= null;
            int size = 0;
            byte[] urlHash = null;
            long expiry = 0;
            boolean expSeen = false;
            tag = input.read();
            while (tag != END) {
                if (tag == -1) throw new EOFException();
                switch (tag) {
                case BYTES_TOKEN:
                    urlHash = readBytes(input, true);
                    break;
                    case EXPIRY_TOKEN:
                    // Expiry and date arrive in seconds and are scaled to milliseconds; expSeen
                    // tells promotePendingEntry whether an expiry was sent at all, since 0 is also
                    // the default.
                    expiry = readLong(input, true) * 1000L;
                       expSeen = true;
                       break;
                case ETAG_TOKEN:
                    etag = readString(input, true);
                    break;
                case INT_TOKEN:
                    size = readInt(input, true);
                    break;
                case DATE_TOKEN:
                    // The modification time becomes an HTTP date string; e.g. 0 seconds gives Thu,
                    // 01 Jan 1970 00:00:00 GMT.
                    long modVal = readLong(input, true) * 1000L;
                    synchronized (DATE_FORMAT) {
                        lastModified = DATE_FORMAT.format(new Date(modVal));
                    }
                    break;
                }
                tag = input.read();
            }
            // Nothing changes when no session is active.
            if ( target == TARGET_ENTRY  && session != null ) {
                CacheEntry newEntry = new CacheEntry(urlHash, expiry, lastModified, etag, size);
                session.addEntry(newEntry);
            } else if ( target == TARGET_CONTENT  && session != null ) {
                session.removeEntry(urlHash);
            } else if ( target == TARGET_RESPONSE  && session != null ) {
                session.promotePendingEntry(urlHash, expSeen, expiry);
            }
        }
    }

    /*
    * Applies the last inline string as the session HMAC
    */
    private void applyText(int tag) {
        if (tag == END) {
            if (session != null) {
                session.setHmac(text);
            }
            return;
        }
    }


    /**
     * Acts only on close and decodes valueBytes big-endian; e.g. {0x01, 0x00} gives 256. With more
     * than four bytes, the earliest bytes shift out of the int.
     */
    private void applyIntValue(int tag) {
        if (tag == END && valueBytes != null) {
            int value = 0;
            for (int i = 0; i < valueBytes.length; i++) {
                value = (value << 8) | (valueBytes[i]&0xff);
            }
            if (session != null) {
                session.setMemFree(value);
            }
        }
    }

    /**
     * Same decoding as applyIntValue, stored as the cache size.
     */
    private void applyCacheSize(int tag) {
       if (tag == END && valueBytes != null) {
            int value = 0;
            for (int i = 0; i < valueBytes.length; i++) {
                value = (value << 8) | (valueBytes[i]&0xff);
            }
            if (session != null) {
                session.setCacheSize(value);
            }
        }
    }

    /**
     * Uses the last inline string read before the close.
     */
    private void applyVersion(int tag) {
        if (tag == END) {
            if (session != null) {
                session.setVersion(text);
            }
            return;
       }
    }

    /**
     * Decodes into a long, so up to eight bytes keep all their bits; the value is passed on
     * without scaling.
     */
    private void applyExpiry(int tag) {
       if (tag == END && valueBytes != null) {
            long value = 0;
            for (int i = 0; i < valueBytes.length; i++) {
                value =  (value << 8) | (valueBytes[i]&0xff);
            }
            if (session != null) {
                session.setDefaultExpiry(value);
            }
       }
    }

    /**
     * With skipOpaque set, one byte is read and must be OPAQUE; otherwise null is returned, with
     * that byte already consumed.
     */
    private byte[] readBytes(DataInputStream in, boolean skipOpaque) throws IOException {
        int opq;
        if (skipOpaque == true) {
            opq = in.read();
            if (opq != OPAQUE) {
                return null;
            }
        }
        int len = readVarInt(in);
        if (len < 0) {
            throw new IOException("Invalid opaque length: " + len);
        }
        // grow with the data actually present rather than trusting the declared length
        int chunk = Math.min(len, 4096);
        ByteArrayOutputStream value = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int left = len;
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, left));
            if (n < 0) {
                throw new EOFException();
            }
            value.write(buf, 0, n);
            left -= n;
        }
        return value.toByteArray();
    }

    /**
     * Reads a varint length, then that many bytes big-endian; e.g. length 2 with bytes 01 02 gives
     * 258. A missing OPAQUE token gives 0, and more than four bytes keep only the last four.
     */
    private int readInt(DataInputStream in, boolean skipOpaque) throws IOException {
        int opq;
        if (skipOpaque == true) {
            opq = in.read();
            if (opq != OPAQUE) {
                return 0;
            }
        }
        int len = readVarInt(in);
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | in.readUnsignedByte();
        }
        return value;
    }

    /**
     * Same as readInt but into a long, keeping up to eight bytes.
     */
    private long readLong(DataInputStream in, boolean skipOpaque) throws IOException {
        int opq;
        if (skipOpaque == true) {
            opq = in.read();
            if (opq != OPAQUE) {
                return 0;
            }
        }
        int len = readVarInt(in);
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | in.readUnsignedByte();
        }
        return value;
    }

    /**
     * Reads bytes up to a 0 terminator or end of stream and maps each byte to the char of the same
     * value, so multi-byte encodings are not combined.
     */
    private String readString(DataInputStream in, boolean skipOpaque) throws IOException {
        int opq;
        if (skipOpaque == true) {
            opq = in.read();
            if (opq != STRING_INLINE) {
                return null;
            }
        }
        StringBuilder sb = new StringBuilder();
        opq  = in.read();
        while (opq > 0) {
            sb.append((char)opq);
            opq  = in.read();
        }
        return sb.toString();
    }

    /**
     * Reads up to a newline, a carriage return or end of stream and drops the terminator; a
     * newline right after a carriage return is consumed too. Returns null only when the stream
     * ends before any character.
     */
    public final String readLine(DataInputStream in) throws IOException {
        InputStream stream = in;
        char[] line = null;

        char[] lbuf = line;
        if (lbuf == null) {
            lbuf = line = new char[128];
        }

        int room = lbuf.length;
        int offset = 0;
        int c;

loop:     while (true) {
            switch (c = stream.read()) {
              case -1:
              case '\n':
                break loop;

              case '\r':
                int c2 = stream.read();
                if ((c2 != '\n') && (c2 != -1)) {
                    if (!(stream instanceof PushbackInputStream)) {
                        stream = new PushbackInputStream(stream);
                    }
                    ((PushbackInputStream)stream).unread(c2);
                }
                break loop;

              default:
                // The buffer grows by 128 when full; e.g. at the 129th character it becomes 256
                // long with 127 slots left.
                if (--room < 0) {
                    lbuf = new char[offset + 128];
                    room = lbuf.length - offset - 1;
                    System.arraycopy(line, 0, lbuf, 0, offset);
                    line = lbuf;
                }
                lbuf[offset++] = (char) c;
                break;
            }
        }
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(lbuf, 0, offset);
    }



/**
 * e.g. bytes 0x81 0x01: the first gives 1, which is shifted to 128, and the second gives 128 | 1 =
 * 129. A fifth byte with its high bit set throws NumberFormatException, which is unchecked and so
 * passes through parse's IOException catch.
 */
public int readVarInt(DataInputStream in) throws IOException {
    int result = 0;
    int count = 0;

    // most significant 7-bit group first; the high bit marks a following byte
    while (true) {
        byte b = (byte) in.read();
        int value = result | (b & 0x7f);

        if ((b & 0x80) == 0) {
            return value;
        }
        if (++count > 4 || (count == 4 && (value & 0xe000000) != 0)) {
            throw new NumberFormatException();
        }
        result = value << 7;
    }
    }

    public void stop() {
    }
}
