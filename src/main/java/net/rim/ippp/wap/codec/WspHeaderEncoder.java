/*
 * Builds the WSP binary form of HTTP headers in one growing byte buffer that toByteArray returns.
 * A static initializer fills three lookup tables by reflecting over WspConstants. addHeaders
 * splits header text into lines and passes each to addHeader. addHeader writes a coded name and a
 * binary value for content types, integer headers, dates and URI headers, and otherwise falls back
 * to a text name and text value. The static write helpers take a target stream, so
 * writeContentType can build its general form in a separate buffer before the length is known.
 */
package net.rim.ippp.wap.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Encodes HTTP headers in the WSP binary header format. Well-known header names, content types and
 * charsets are taken from the codes in WspConstants (each HEADER_x, MEDIA_x and CHARSET_x string
 * is paired with its HEADER_CODE_x, CONTENT_TYPE_x and CHARSET_CODE_x code). Headers whose value
 * form is not encoded here are written as application headers (name and value as text).
 */
public class WspHeaderEncoder implements WspConstants {

    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    private static final byte TEXT_QUOTE = (byte) 0x7f;

    /**
     * Keys are lower-case strings and values the codes masked to 16 bits, so callers must
     * lower-case a name before looking it up.
     */
    private static final Map HEADER_CODES = new HashMap();
    private static final Map CONTENT_TYPE_CODES = new HashMap();
    private static final Map CHARSET_CODES = new HashMap();

    static {
        // Filled once at class load; a string constant without a matching code constant is left
        // out, so its name or value is written as text.
        pairConstants("HEADER_", "HEADER_CODE_", HEADER_CODES);
        pairConstants("MEDIA_", "CONTENT_TYPE_", CONTENT_TYPE_CODES);
        pairConstants("CHARSET_", "CHARSET_CODE_", CHARSET_CODES);
    }

    /**
     * Bytes accumulate across calls and this class never resets the buffer, so one encoder builds
     * one header block.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Fills codes with (lower-case name -> code) for each String constant prefix+X that has a
     * numeric constant codePrefix+X.
     */
    private static void pairConstants(String prefix, String codePrefix, Map codes) {
        Field[] fields = WspConstants.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            // Skips fields outside the prefix, the code fields themselves (because "HEADER_CODE_"
            // also starts with "HEADER_"), and fields that are not Strings.
            if (!name.startsWith(prefix) || name.startsWith(codePrefix) || fields[i].getType() != String.class) {
                continue;
            }
            try {
                Field code = WspConstants.class.getField(codePrefix + name.substring(prefix.length()));
                String value = (String) fields[i].get(null);
                // The code may be any numeric type; it is widened to int and masked to its low 16
                // bits.
                codes.put(value.toLowerCase(), Integer.valueOf(((Number) code.get(null)).intValue() & 0xFFFF));
            } catch (NoSuchFieldException e) {
                // a name without a code is written as text
            } catch (IllegalAccessException e) {
                // interface constants are public
            }
        }
    }

    /**
     * Adds headers given as "Name: value" lines separated by CRLF. With contentTypeFirst, the
     * Content-Type value is written first without a field name, as a multipart entry requires, and
     * the other headers follow it.
     */
    public void addHeaders(String headers, boolean contentTypeFirst) {
        // A null header string adds nothing beyond the default content type written when
        // contentTypeFirst is set.
        String[] lines = (headers == null) ? new String[0] : headers.split("\r\n");
        if (contentTypeFirst) {
            String contentType = DEFAULT_CONTENT_TYPE;
            for (int i = 0; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                // The loop does not stop at a match, so the last Content-Type line wins; with
                // none, application/octet-stream is written.
                if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(HEADER_CONTENT_TYPE)) {
                    contentType = lines[i].substring(colon + 1).trim();
                }
            }
            writeContentType(contentType);
        }
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines with no colon, or with the colon first, are skipped.
            if (colon <= 0) {
                continue;
            }
            String name = lines[i].substring(0, colon).trim();
            // Content-Type was already written without a name, so it is not written again.
            if (contentTypeFirst && name.equalsIgnoreCase(HEADER_CONTENT_TYPE)) {
                continue;
            }
            addHeader(name, lines[i].substring(colon + 1).trim());
        }
    }

    public void addHeader(String name, String value) {
        String key = name.toLowerCase();
        Integer code = (Integer) HEADER_CODES.get(key);
        if (code != null) {
            if (key.equals(HEADER_CONTENT_TYPE)) {
                // A coded field name is the header code with the high bit set.
                out.write(code.intValue() | 0x80);
                writeContentType(value);
                return;
            }
            if (key.equals(HEADER_CONTENT_LENGTH) || key.equals(HEADER_AGE) || key.equals(HEADER_MAX_FORWARDS)) {
                try {
                    // Content-Length, Age and Max-Forwards go as an Integer-value, one octet with
                    // the high bit set up to SHORT_INTEGER_MAX and a long integer above it; a
                    // value that does not parse falls through to the application header form.
                    long number = Long.parseLong(value);
                    out.write(code.intValue() | 0x80);
                    writeInteger(number);
                    return;
                } catch (NumberFormatException e) {
                    // not a number: written as an application header below
                }
            } else if (key.equals(HEADER_DATE) || key.equals(HEADER_EXPIRES) || key.equals(HEADER_LAST_MODIFIED)
                    || key.equals(HEADER_IF_MODIFIED_SINCE)) {
                // Dates are written as a long integer of seconds; an unparsable date, or one
                // before the epoch, gives a negative result and is written as text instead.
                long seconds = parseDate(value);
                if (seconds >= 0) {
                    out.write(code.intValue() | 0x80);
                    writeLongInteger(seconds);
                    return;
                }
            } else if (key.equals(HEADER_CONTENT_LOCATION) || key.equals(HEADER_CONTENT_BASE) || key.equals(HEADER_LOCATION)
                    || key.equals(HEADER_REFERER) || key.equals(HEADER_X_WAP_CONTENT_URI)) {
                // URI-valued headers keep their coded name and carry the value as a text string.
                out.write(code.intValue() | 0x80);
                writeText(value);
                return;
            }
        }
        // Application header: Token-text name, then the value as Text-string
        writeText(name);
        // Unknown names, and known names whose value could not be encoded, end up here, with the
        // name in its original case.
        writeText(value);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * Content-type-value: a short-integer for a well-known type without parameters, a text-string
     * for another type, or the general form (value-length, media type, parameters).
     */
    private void writeContentType(String contentType) {
        String[] parts = contentType.split(";");
        String media = parts[0].trim();
        Integer mediaCode = (Integer) CONTENT_TYPE_CODES.get(media.toLowerCase());
        // split drops trailing empty strings, so "text/html;" also counts as having no parameters.
        if (parts.length == 1) {
            writeMedia(out, media, mediaCode);
            return;
        }
        // The general form begins with its value length, known only after the media and parameters
        // are written, so they are built here first; "text/html; charset=utf-8" gives the media
        // encoding, the charset parameter code with the high bit set and the charset code as an
        // integer, all prefixed by their total length.
        ByteArrayOutputStream general = new ByteArrayOutputStream();
        writeMedia(general, media, mediaCode);
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            // A parameter without '=' is dropped.
            if (equals < 0) {
                continue;
            }
            String param = parts[i].substring(0, equals).trim();
            String value = unquote(parts[i].substring(equals + 1).trim());
            // The charset parameter gets a coded name and, for a known charset, an integer value,
            // else a text value; other parameters go as a text name and a text value.
            if (param.equalsIgnoreCase(PARAMETER_NAMES[PARAMETER_CODE_CHARSET])) {
                general.write(PARAMETER_CODE_CHARSET | 0x80);
                Integer charset = (Integer) CHARSET_CODES.get(value.toLowerCase());
                if (charset != null) {
                    writeInteger(general, charset.intValue());
                } else {
                    writeText(general, value);
                }
            } else {
                writeText(general, param);
                writeText(general, value);
            }
        }
        writeValueLength(general.size());
        byte[] bytes = general.toByteArray();
        out.write(bytes, 0, bytes.length);
    }

    private static void writeMedia(ByteArrayOutputStream to, String media, Integer mediaCode) {
        // Codes up to SHORT_INTEGER_MAX fit in one octet with the high bit set, larger codes need
        // a long integer, and an unknown type is written as text.
        if (mediaCode != null && mediaCode.intValue() <= SHORT_INTEGER_MAX) {
            to.write(mediaCode.intValue() | 0x80);
        } else if (mediaCode != null) {
            writeLongInteger(to, mediaCode.intValue());
        } else {
            writeText(to, media);
        }
    }

    private static String unquote(String value) {
        // Strips one pair of surrounding quotes; a lone quote or an unquoted value comes back
        // unchanged.
        if (value.length() >= 2 && value.startsWith(QUOTE) && value.endsWith(QUOTE)) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private void writeValueLength(int length) {
        // Lengths below LENGTH_QUOTE take one octet; larger ones are LENGTH_QUOTE followed by a
        // uintvar, which encodeUintvar places at the end of the five-byte array, hence the offset
        // of length minus n.
        if (length < LENGTH_QUOTE) {
            out.write(length);
        } else {
            out.write(LENGTH_QUOTE);
            byte[] uintvar = new byte[5];
            int n = UintvarCodec.encodeUintvar(length, uintvar);
            out.write(uintvar, uintvar.length - n, n);
        }
    }

    private void writeInteger(long value) {
        writeInteger(out, value);
    }

    /**
     * Integer-value: short-integer below 128, long-integer otherwise.
     */
    private static void writeInteger(ByteArrayOutputStream to, long value) {
        if (value >= 0 && value <= SHORT_INTEGER_MAX) {
            to.write((int) value | 0x80);
        } else {
            writeLongInteger(to, value);
        }
    }

    private void writeLongInteger(long value) {
        writeLongInteger(out, value);
    }

    /**
     * Long-integer: a short length followed by the big-endian value octets.
     */
    private static void writeLongInteger(ByteArrayOutputStream to, long value) {
        byte[] octets = new byte[8];
        int n = FixedLongCodec.writeFixedLong(value, octets);
        // When the codec writes no octets, one zero octet is written, so the length octet is never
        // 0.
        if (n == 0) {
            octets[octets.length - 1] = 0;
            n = 1;
        }
        to.write(n);
        to.write(octets, octets.length - n, n);
    }

    private void writeText(String text) {
        writeText(out, text);
    }

    /**
     * Text-string: the bytes followed by a 0; a leading octet of 128 or more is quoted with 0x7F.
     */
    private static void writeText(ByteArrayOutputStream to, String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform charset; Java always supports UTF-8, so this branch is
            // not expected to run.
            bytes = text.getBytes();
        }
        if (bytes.length > 0 && (bytes[0] & 0x80) != 0) {
            to.write(TEXT_QUOTE);
        }
        to.write(bytes, 0, bytes.length);
        to.write(0);
    }

    /**
     * Seconds since the epoch for an HTTP date, or -1 if the value is not one.
     */
    private static long parseDate(String value) {
        // Only the RFC 1123 form in GMT is accepted; other date forms give -1.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Integer division drops the milliseconds, keeping whole seconds.
            return format.parse(value).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }
}
