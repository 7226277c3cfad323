/*
 * Decodes a WBXML browser-session message from a device and applies it to that device's stored
 * BrowserState and its cache entries. parseData skips the header bytes, then walks the tokens. Tag
 * starts and ENDs go through processTag to one processElement method per known tag number. Inline
 * strings and opaque data wait in _currentString and _currentData until the END handler of an
 * element reads them. The session id attribute of tag 5 decides, by request type, which
 * BrowserState the later elements change, and cache commands set _cacheOp, which governs every
 * entry element after them. Parsing stops at the END of tag 5, at end of stream, or silently on an
 * IOException.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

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

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * Parses a stream of WBXML into BSM objects based on BSM DTD.
 */
public class BSMParser1_0 implements BSMConstants
{
    /**
     * Values of _cacheOp: the operation that processElementEntry applies to each entry element
     * that follows a cache command.
     */
    static final int CACHE_OPERATION_ADD = 0;
    static final int CACHE_OPERATION_QUICK_ADD = 2;
    static final int CACHE_OPERATION_REMOVE = 1;
    /**
     * Values of the requestType passed to parseData; processElementBsm uses them to choose between
     * creating, refreshing and discarding the stored session.
     */
    static final int STATE_CONNECT = 0;
    static final int STATE_DISCONNECT = 2;
    static final int STATE_UPDATE = 1;

    /**
     * Stream being parsed; set by parseData and read directly by the element handlers, which
     * consume their own attribute bytes from it.
     */
    DataInputStream _dataInputStream;
    private String _deviceId;

    /**
     * State the current message acts on; set only by processElementBsm, and every later handler
     * skips its work while it is null.
     */
    private BrowserState _browserState;

    /**
     * Persists across entry elements, and across parseData calls on the same instance, until a
     * cache command changes it.
     */
    private int _cacheOp = CACHE_OPERATION_ADD;
    private int _requestType;

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so its use below
     * locks on it.
     */
    private static SimpleDateFormat _gmtFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    //Cache result message data
    String _currentString;
    /**
     * Last opaque payload read outside an attribute list; the size, mem-free and default-expiry
     * END handlers read it, and nothing here clears it after use.
     */
    byte[]    _currentData;

    /**
     * Tag numbers of open elements that have content, so that each END token can be matched to the
     * tag it closes.
     */
    IntStack _tagStack;

    /**
     * Format dates in GMT
     */
    static
    {
        _gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Parse the input stream
     * @param dataInputStream the input stream, which contains WBXML
     * @param deviceId the device whose storage is updated
     * @param requestType connect, update or disconnect
     */
    void parseData(DataInputStream dataInputStream, String deviceId, int requestType)
    {
        // Only these per-call fields are reset here; _browserState and _cacheOp keep their values
        // if the same parser handles another message.
        _deviceId = deviceId;
        _dataInputStream = dataInputStream;
        _requestType = requestType;
        _tagStack = new IntStack();

        //Parse the data into objects
        try
        {
            // Throw away the headers
            // version
            _dataInputStream.read();

            // public id
            _dataInputStream.read();

            // charset
            _dataInputStream.read();

            // string table length
            _dataInputStream.read();

            int tokenByte;
            int tagToken;
            int tagNumber;
            int contentBit = 0;
            boolean finished = false;

            // Each pass reads one token byte. Example: 0xC8 gives tag 8 (0xC8 & 0x3f), which
            // processTag sends to processElementEntry with the whole byte. Bit 0x80 makes that
            // handler read attributes, and bit 0x40 pushes 8, so the matching END later reaches
            // processElementEntry with token 1.
            while (!finished)
            {
                //Get Next Tag and Token
                tokenByte = _dataInputStream.read();

                // EOS. We're done.
                if (tokenByte == -1)
                {
                    return;
                }
                else
                {
                    switch (tokenByte)
                    {
                        case 1: // END

                            // END carries no tag number, so the innermost open tag comes from the
                            // stack; its handler then sees token 1, which it treats as the
                            // element's close.
                            tagNumber = _tagStack.pop();
                            processTag(tokenByte, tagNumber);

                            // Tag 5 goes to processElementBsm; its close ends the message even if
                            // bytes remain in the stream.
                            if (tagNumber == 5)
                            {
                                finished = true;
                            }
                            break;

                        case 3: // inline string
                            // Inline strings and opaque data are not tied to a tag here; they wait
                            // in these fields for the next END handler that reads them.
                            _currentString = readString(_dataInputStream, false);
                            break;

                        case 195: // opaque data
                            _currentData = readByteArray(_dataInputStream, false);
                            break;

                        default:
                            // The low six bits are the tag number; the top two bits are the WBXML
                            // attribute (0x80) and content (0x40) flags.
                            tagNumber = tokenByte & 0x3f;
                            tagToken = tokenByte;
                            processTag(tagToken, tagNumber);

                            // The tag has content; keep it until its END token.
                            contentBit = (tokenByte & 0x40) >> 6;
                            if (contentBit != 0)
                            {
                                _tagStack.push(tagNumber);
                            }
                            break;
                    }
                }
            }
        } // Try
        catch (IOException e)
        {
            // And if something chokes, we're dead.
        }
    }

    /**
     * Combine the tag and token to determine which is which and call the
     * corresponding start or end method.
     *
     * @param token the token byte
     * @param tagNumber the tag number
     */
    private void processTag(int token, int tagNumber) throws IOException
    {
        // Each handler gets the raw token, so it can test 0x80 on a start and recognise token 1 as
        // the close. An unknown tag number only produces a debug line, and any attribute bytes it
        // has are then read by the main loop as ordinary tokens.
        switch (tagNumber)
        {
            case 5:
                processElementBsm(token);
                break;
            case 6:
                processElementCache(token);
                break;
            case 7:
                processElementSize(token);
                break;
            case 8:
                processElementEntry(token);
                break;
            case 9:
                processElementDevice(token);
                break;
            case 10:
                processElementVersion(token);
                break;
            case 11:
                processElementMemFree(token);
                break;
            case 12:
                processElementHMAC(token);
                break;
            case 13:
                processElementDefaultExpiry(token);
                break;
            default:
                BrowserState.DEBUG("Core: BSM Error parsing - " + tagNumber);
                break;
        }
    }

    /**
     * Reads the attribute list of tag 5 until token 1 or end of stream. Only attribute 5, the
     * session id, is acted on, and its value is read as a tagged opaque integer.
     */
    private void processElementBsm(int token) throws IOException
    {
        //check for E code.
        if (token == 1)
        {
            // the tag has no encodings, so we're done.
            return;
        }

        //The tag has encodings. Does it have content
        if (((token & 0x80) >> 7) != 0)
        {
            //B - Browser Session Content
            int tokenByte = _dataInputStream.read();

            while (tokenByte != 1 && tokenByte != -1)
            {
                switch (tokenByte)
                {
                    case 5: // session id
                        final int sid = readOpaqueInteger(_dataInputStream, true);
                        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(_deviceId);
                        DeviceStorageRecord oldRecord = dsi.get("BrowserSession");

                        // New or refreshed session records expire one day from now.
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.add(Calendar.DAY_OF_MONTH, 1);
                        Date expiryDate = currentTime.getTime();

                        // Connect always starts a fresh BrowserState, replacing any stored record
                        // whatever its session id, so its cache lists begin empty.
                        if(_requestType == STATE_CONNECT)
                        {
                            if(oldRecord != null)
                            {
                                dsi.remove(oldRecord);
                            }
                            _browserState = new BrowserState();
                            _browserState.setSessionId(String.valueOf(sid));
                            
                            DeviceStorageRecord record = new DeviceStorageRecord(expiryDate, "BrowserSession", _browserState);
                            dsi.add(record);
                        }
                        else if(_requestType == STATE_DISCONNECT)
                        {
                            // Only clear if the sid matches.
                            if(oldRecord != null)
                            {
                                BrowserState browserState = (BrowserState)oldRecord.getData();
                                // Disconnect drops the session and the device's CookieStore record
                                // only when the stored session id equals the one sent; on a
                                // mismatch both stay in place.
                                if(browserState != null && browserState.getSessionId().equals(String.valueOf(sid)))
                                {
                                    if(oldRecord != null)
                                    {
                                        dsi.remove(oldRecord);
                                    }
                                    DeviceStorageRecord cookieStoreRecord = dsi.get("CookieStore");
                                    if(cookieStoreRecord != null)
                                    {
                                        dsi.remove(cookieStoreRecord);
                                    }
                                }
                            }
                        }
                        else if(_requestType == STATE_UPDATE)
                        {
                            // Only update if the sid matches
                            if(oldRecord != null)
                            {
                                BrowserState browserState = (BrowserState)oldRecord.getData();
                                // Update makes the stored state the target of the following
                                // elements and pushes its record's expiry a day ahead; on a
                                // mismatch _browserState is not set here.
                                if(browserState != null && browserState.getSessionId().equals(String.valueOf(sid)))
                                {
                                    _browserState = browserState;
                                    oldRecord.setExpiryDate(expiryDate);
                                }
                            }
                        }
                        break;
                }
                tokenByte = _dataInputStream.read();
            }
        }
    }

    /**
     * Each recognised command byte sets the operation for the entry elements that follow. Clear
     * empties the confirmed cache list at once and leaves pending entries and _cacheOp unchanged.
     */
    private void processElementCache(int token) throws IOException
    {
        //check for E code.
        if (token == 1)
        {
            // the tag has no encodings, so we're done.
            return;
        }

        //The tag has encodings. Does it have content
        if (((token & 0x80) >> 7) != 0)
        {
            //Cache commands
            int tokenByte = _dataInputStream.read();

            while (tokenByte != 1 && tokenByte != -1)
            {
                switch (tokenByte)
                {
                    case 11: // add
                        _cacheOp = CACHE_OPERATION_ADD;
                        break;
                    case 12: // delete
                        _cacheOp = CACHE_OPERATION_REMOVE;
                        break;
                    case 14: // quick add
                        _cacheOp = CACHE_OPERATION_QUICK_ADD;
                        break;
                    case 13: // clear
                        if (_browserState != null)
                        {
                            _browserState.clearCache();
                        }
                        break;
                }
                tokenByte = _dataInputStream.read();
            }
        }
    }

    /**
     * The device element carries nothing this parser uses; both its start and its close are
     * ignored.
     */
    private void processElementDevice(int token)
    {
        //check for E code.
        if (token == 1)
        {
            return;
        }
    }

    /**
     * Collects one entry's attributes, each value preceded by its type token, then applies the
     * current _cacheOp to them. Attributes absent from the list keep the defaults null, 0 or
     * false.
     */
    private void processElementEntry(int token) throws IOException
    {
        //Check for E code
        if (token == 1)
        {
            return;
        }

        //The tag has encodings. Does it have content
        if ((token & 0x80) >> 7 != 0)
        {
            //Entry attributes
            int tokenByte = _dataInputStream.read();

            byte[] urlHash = null;
            String etag = null;
            String lastModified = null;
            int size = 0;
            long expiry = 0;
            boolean expiryExists = false;

            while (tokenByte != 1 && tokenByte != -1)
            {
                //Read until the tag ends
                switch (tokenByte)
                {
                    case 6: // url hash
                        urlHash = readByteArray(_dataInputStream, true);
                        break;

                    case 7: // etag
                        etag = readString(_dataInputStream, true);
                        break;

                    case 8: // expires, in seconds
                        // Seconds to milliseconds: 60 becomes 60000. expiryExists lets a quick add
                        // tell an expiry that was sent from the default 0.
                        expiry = readOpaqueLong(_dataInputStream, true) * 1000;
                        expiryExists = true;
                        break;

                    case 9: // size
                        size = readOpaqueInteger(_dataInputStream, true);
                        break;

                    case 10: // last modified, in seconds
                        long time = readOpaqueLong(_dataInputStream, true) * 1000;

                        // The last-modified time is kept as a GMT string in the EEE, dd MMM yyyy
                        // HH:mm:ss zzz pattern that HTTP date headers use.
                        synchronized (_gmtFormat)
                        {
                            lastModified = _gmtFormat.format(new Date(time));
                        }
                        break;

                }
                tokenByte = _dataInputStream.read();
            }
            // Add replaces any confirmed entry with the same hash, remove deletes it, and quick
            // add moves a matching pending entry into the cache, overriding its expiry only if one
            // was sent.
            if (_cacheOp == CACHE_OPERATION_ADD && _browserState != null)
            {
                CacheEntry cacheEntry = new CacheEntry(urlHash, expiry, lastModified, etag, size);
                _browserState.addCacheEntry(cacheEntry);
            }
            else if (_cacheOp == CACHE_OPERATION_REMOVE && _browserState != null)
            {
                _browserState.removeCacheEntry(urlHash);
            }
            else if (_cacheOp == CACHE_OPERATION_QUICK_ADD && _browserState != null)
            {
                _browserState.promotePendingEntry(urlHash, expiryExists, expiry);
            }
        }
    }

    /**
     * On close, stores the last inline string read; the start token is not used.
     */
    private void processElementHMAC(int token)
    {
        //check for E code
        if (token == 1)
        {
            if (_browserState != null)
            {
                _browserState.setHmac(_currentString);
            }
            return;
        }
    }

    private void processElementMemFree(int token)
    {
        //Check for E code
        if ( token == 1 )
        {
            // Folds _currentData big-endian into an int: bytes 0x01 0x00 give 256. With more than
            // four bytes, the leading ones are shifted out.
            int memFree = 0;
            if (_currentData != null)
            {
                for (int i = 0; i < _currentData.length; i++)
                {
                    memFree <<= 8;
                    memFree |= _currentData[i] & 0xff;
                }
                if (_browserState != null)
                {
                    _browserState.setMemFree(memFree);
                }
            }
        }
    }

    private void processElementSize(int token)
    {
        //Check for E code
        if ( token == 1 )
        {
            // Same big-endian fold as mem-free; nothing is stored if no opaque data has been read
            // yet.
            int cacheSize = 0;
            if (_currentData != null)
            {
                for (int i = 0; i < _currentData.length; i++)
                {
                    cacheSize <<= 8;
                    cacheSize |= _currentData[i] & 0xff;
                }
                if (_browserState != null)
                {
                    _browserState.setCacheSize(cacheSize);
                }
            }
        }
    }

    private void processElementVersion(int token)
    {
        //Check for E code
        if ( token == 1 )
        {
            // On close, the version takes the last inline string read.
            if (_browserState != null)
            {
                _browserState.setVersion(_currentString);
            }
            return;
        }
    }

    private void processElementDefaultExpiry(int token)
    {
        //Check for E code
        if ( token == 1 )
        {
            // Folds into a long, so up to eight bytes fit: 0x00 0x01 0x00 0x00 gives 65536.
            long defaultExpiry = 0;
            if (_currentData != null)
            {
                for (int i = 0; i < _currentData.length; i++)
                {
                    defaultExpiry <<= 8;
                    defaultExpiry |= _currentData[i] & 0xff;
                }
                if (_browserState != null)
                {
                    _browserState.setDefaultExpiry(defaultExpiry);
                }
            }
        }
    }

    /**
     * Reads a length-prefixed opaque block. With checkTag, the first byte is consumed either way,
     * and the method returns null unless that byte is the opaque token 195.
     */
    private byte[] readByteArray(DataInputStream dataInputStream, boolean checkTag)
            throws IOException
    {
        int type;
        if (checkTag)
        {
            type = dataInputStream.read();
            if (type != 195)
            {
                return null;
            }
        }
        int length = readCompressedInt(dataInputStream);
        if (length < 0)
        {
            throw new IOException("Invalid opaque data length: " + length);
        }

        // Grow the buffer only as data actually arrives
        byte[] chunk = new byte[Math.min(length, 1024)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        // A declared length of 3000 is read through the 1024-byte chunk in at least three reads.
        // If the stream ends first, EOFException is thrown instead of a short array being
        // returned.
        while (remaining > 0)
        {
            int n = dataInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1)
            {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads a tagged opaque value as an int: the length comes from readCompressedInt, then that
     * many bytes are read big-endian. For example, length 2 with 0x01 0x2C gives 300. A missing
     * 195 tag gives 0, and running out of bytes throws EOFException from readUnsignedByte.
     */
    private int readOpaqueInteger(DataInputStream dataInputStream, boolean checkTag)
            throws IOException
    {
        int type;
        if (checkTag)
        {
            type = dataInputStream.read();
            if (type != 195)
            {
                return 0;
            }
        }
        int length = readCompressedInt(dataInputStream);

        // Big-endian value of the given length
        int value = 0;
        for (int i = 0; i < length; i++)
        {
            value <<= 8;
            value |= dataInputStream.readUnsignedByte();
        }
        return value;
    }

    /**
     * Long version of readOpaqueInteger; lengths up to eight keep every byte. A wrong tag byte
     * yields 0, the same as a real zero.
     */
    private long readOpaqueLong(DataInputStream dataInputStream, boolean checkTag)
            throws IOException
    {
        int type;
        if (checkTag)
        {
            type = dataInputStream.read();
            if (type != 195)
            {
                return 0;
            }
        }
        int length = readCompressedInt(dataInputStream);

        // Big-endian value of the given length
        long value = 0;
        for (int i = 0; i < length; i++)
        {
            value <<= 8;
            value |= dataInputStream.readUnsignedByte();
        }
        return value;
    }

    /**
     * Reads a zero-terminated inline string one byte per char, so bytes map to code points 0 to
     * 255 and multi-byte characters are not decoded; end of stream also ends the string. With
     * checkTag, any first byte other than 3 is consumed and null is returned.
     */
    private String readString(DataInputStream dataInputStream, boolean checkTag)
            throws IOException
    {
        byte type;
        if (checkTag)
        {
            type = (byte)dataInputStream.read();
            if (type != 3)
            {
                return null;
            }
        }

        int c;
        StringBuffer stringBuffer = new StringBuffer();

        while ((c = dataInputStream.read()) != 0 && c != -1)
        {
            stringBuffer.append((char)c);
        }

        return stringBuffer.toString();
    }

    /**
     * Reads one line of bytes as chars, ending at \n, \r, \r\n or end of stream, without the
     * terminator. It returns null only when the stream is already at its end.
     */
    public final String readLine(DataInputStream dataInputStream) throws IOException
    {
        InputStream is = dataInputStream;
        char[] data = null;
        char[] buf = data;

        if (buf == null)
        {
            buf = data = new char[128];
        }

        int room = buf.length;
        int len = 0;
        int c;

        while (true)
        {
            c = is.read();

            switch (c)
            {
            case -1:
            case '\n':
                break;
            case '\r':
                int c2 = is.read();
                if ((c2 != '\n') && (c2 != -1))
                {
                    if (!(is instanceof PushbackInputStream))
                    {
                        is = new PushbackInputStream(is);
                    }
                    ((PushbackInputStream) is).unread(c2);
                }
                break;
            default:
                // room counts free slots. On the 129th char it drops to -1, the buffer grows to
                // len + 128 = 256, and room becomes 127, because the current char takes one of the
                // new slots.
                if (--room < 0)
                {
                    buf = new char[len + 128];
                    room = buf.length - len - 1;
                    System.arraycopy(data, 0, buf, 0, len);
                    data = buf;
                }
                buf[len++] = (char) c;
                continue;
            }
            break;
        }

        if ((c == -1) && (len == 0))
            return null;

        return String.copyValueOf(buf, 0, len);
    }

    /**
     * Decodes a WBXML multi-byte integer: seven bits per byte, with the high bit meaning more
     * bytes follow. Bytes 0x81 0x05 give (1 << 7) | 5 = 133.
     */
    public int readCompressedInt(DataInputStream dataInputStream) throws IOException
    {
        int result = 0;
        int i = 0;
        while (true)
        {
            // End of stream, -1, becomes 0xFF here, which has the continuation bit set, so reading
            // past the end keeps looping until the length check throws.
            byte b = (byte)dataInputStream.read();
            result |= b & 0x7f;
            if ((b & 0x80) == 0)
            {
                break;
            }
            // Throws on a fifth continuation byte, or when the next shift would carry set bits
            // beyond bit 31. NumberFormatException is unchecked, so it is not caught by
            // parseData's IOException handler.
            if (++i > 4 || (i == 4 && (result & 0xE000000) != 0))
            {
                throw new NumberFormatException();
            }
            result <<= 7;
        }
        return result;
    }

    public void stop() {
    }
}
