/*
 * Holds the numeric codes and text forms used when encoding WSP headers: header field names,
 * cache-control directives, content types, languages, charsets, methods, parameters and a few
 * value tokens. Most groups come in pairs, a byte, int or short code and a String, declared mostly
 * in matching order so that the n-th string of a group goes with the n-th code. As interface
 * fields they are implicitly public, static and final, and the primitive and String ones are
 * compile-time constants. Byte fields holding 0x80 or more read as negative in Java, so comparing
 * them with unsigned input needs a 0xFF mask.
 */
package net.rim.ippp.wap.codec;

/**
 * Constants for WSP header encoding: well-known codes and their string forms.
 */
public  interface WspConstants {

    // Well-known header field codes
    static final byte HEADER_CODE_ACCEPT = (byte) 0x00;

    /**
     * Header field codes run from 0x00 upward with no gaps through 0x3a for trailer. Every one is
     * below 0x80, so each byte stays positive and equals its unsigned value. The HEADER_* strings
     * further down follow the same order, so HEADER_CODE_ACCEPT_CHARSET, 0x01, pairs with
     * "accept-charset".
     */
    static final byte HEADER_CODE_ACCEPT_CHARSET = (byte) 0x01;

    static final byte HEADER_CODE_ACCEPT_ENCODING = (byte) 0x02;

    static final byte HEADER_CODE_ACCEPT_LANGUAGE = (byte) 0x03;

    static final byte HEADER_CODE_ACCEPT_RANGES = (byte) 0x04;

    static final byte HEADER_CODE_AGE = (byte) 0x05;

    static final byte HEADER_CODE_ALLOW = (byte) 0x06;

    static final byte HEADER_CODE_AUTHORIZATION = (byte) 0x07;

    static final byte HEADER_CODE_CACHE_CONTROL = (byte) 0x08;

    static final byte HEADER_CODE_CONNECTION = (byte) 0x09;

    static final byte HEADER_CODE_CONTENT_BASE = (byte) 0x0a;

    static final byte HEADER_CODE_CONTENT_ENCODING = (byte) 0x0b;

    static final byte HEADER_CODE_CONTENT_LANGUAGE = (byte) 0x0c;

    static final byte HEADER_CODE_CONTENT_LENGTH = (byte) 0x0d;

    static final byte HEADER_CODE_CONTENT_LOCATION = (byte) 0x0e;

    static final byte HEADER_CODE_CONTENT_MD5 = (byte) 0x0f;

    static final byte HEADER_CODE_CONTENT_RANGE = (byte) 0x10;

    static final byte HEADER_CODE_CONTENT_TYPE = (byte) 0x11;

    static final byte HEADER_CODE_DATE = (byte) 0x12;

    static final byte HEADER_CODE_ETAG = (byte) 0x13;

    static final byte HEADER_CODE_EXPIRES = (byte) 0x14;

    static final byte HEADER_CODE_FROM = (byte) 0x15;

    static final byte HEADER_CODE_HOST = (byte) 0x16;

    static final byte HEADER_CODE_IF_MODIFIED_SINCE = (byte) 0x17;

    static final byte HEADER_CODE_IF_MATCH = (byte) 0x18;

    static final byte HEADER_CODE_IF_NONE_MATCH = (byte) 0x19;

    static final byte HEADER_CODE_IF_RANGE = (byte) 0x1a;

    static final byte HEADER_CODE_IF_UNMODIFIED_SINCE = (byte) 0x1b;

    static final byte HEADER_CODE_LOCATION = (byte) 0x1c;

    static final byte HEADER_CODE_LAST_MODIFIED = (byte) 0x1d;

    static final byte HEADER_CODE_MAX_FORWARDS = (byte) 0x1e;

    static final byte HEADER_CODE_PRAGMA = (byte) 0x1f;

    static final byte HEADER_CODE_PROXY_AUTHENTICATE = (byte) 0x20;

    static final byte HEADER_CODE_PROXY_AUTHORIZATION = (byte) 0x21;

    static final byte HEADER_CODE_PUBLIC = (byte) 0x22;

    static final byte HEADER_CODE_RANGE = (byte) 0x23;

    static final byte HEADER_CODE_REFERER = (byte) 0x24;

    static final byte HEADER_CODE_RETRY_AFTER = (byte) 0x25;

    static final byte HEADER_CODE_SERVER = (byte) 0x26;

    static final byte HEADER_CODE_TRANSFER_ENCODING = (byte) 0x27;

    static final byte HEADER_CODE_UPGRADE = (byte) 0x28;

    static final byte HEADER_CODE_USER_AGENT = (byte) 0x29;

    static final byte HEADER_CODE_VARY = (byte) 0x2a;

    static final byte HEADER_CODE_VIA = (byte) 0x2b;

    static final byte HEADER_CODE_WARNING = (byte) 0x2c;

    static final byte HEADER_CODE_WWW_AUTHENTICATE = (byte) 0x2d;

    static final byte HEADER_CODE_CONTENT_DISPOSITION = (byte) 0x2e;

    static final byte HEADER_CODE_X_WAP_APPLICATION_ID = (byte) 0x2f;

    static final byte HEADER_CODE_X_WAP_CONTENT_URI = (byte) 0x30;

    static final byte HEADER_CODE_X_WAP_INITIATOR_URI = (byte) 0x31;

    static final byte HEADER_CODE_ACCEPT_APPLICATION = (byte) 0x32;

    static final byte HEADER_CODE_BEARER_INDICATION = (byte) 0x33;

    static final byte HEADER_CODE_PUSH_FLAG = (byte) 0x34;

    static final byte HEADER_CODE_PROFILE = (byte) 0x35;

    static final byte HEADER_CODE_PROFILE_DIFF = (byte) 0x36;

    static final byte HEADER_CODE_PROFILE_WARNING = (byte) 0x37;

    static final byte HEADER_CODE_EXPECT = (byte) 0x38;

    static final byte HEADER_CODE_TE = (byte) 0x39;

    static final byte HEADER_CODE_TRAILER = (byte) 0x3a;

    /**
     * After 0x3a the codes skip to 0x3d, and no header constant here holds 0x3b, 0x3c or 0x3e. No
     * separate HEADER_* string is declared for this code.
     */
    static final byte HEADER_CODE_CACHE_CONTROL_V1_3 = (byte) 0x3d;

    static final byte HEADER_CODE_X_WAP_TOD = (byte) 0x3f;

    /**
     * From HEADER_CODE_X_WAP_TOD at 0x3f the codes run with no gaps to 0x44.
     */
    static final byte HEADER_CODE_CONTENT_ID = (byte) 0x40;

    static final byte HEADER_CODE_SET_COOKIE = (byte) 0x41;

    static final byte HEADER_CODE_COOKIE = (byte) 0x42;

    static final byte HEADER_CODE_ENCODING_VERSION = (byte) 0x43;

    /**
     * Like HEADER_CODE_CACHE_CONTROL_V1_3, this code has no string of its own among the HEADER_*
     * names below.
     */
    static final byte HEADER_CODE_PROFILE_WARNING_V1_4 = (byte) 0x44;

    // Cache-control value codes
    static final int CACHE_CODE_NO_CACHE = 0x80;

    /**
     * Cache-control codes are int, not byte, so 0x80 to 0x8a keep their unsigned values 128 to
     * 138. A byte field holding 0x80 would read as -128 instead. They compare directly with an int
     * from InputStream.read, which returns 0 to 255 or -1.
     */
    static final int CACHE_CODE_NO_STORE = 0x81;

    static final int CACHE_CODE_MAX_AGE = 0x82;

    static final int CACHE_CODE_MAX_STALE = 0x83;

    static final int CACHE_CODE_MIN_FRESH = 0x84;

    static final int CACHE_CODE_ONLY_IF_CACHE = 0x85;

    static final int CACHE_CODE_PUBLIC = 0x86;

    static final int CACHE_CODE_PRIVATE = 0x87;

    static final int CACHE_CODE_NO_TRANSFORM = 0x88;

    static final int CACHE_CODE_MUST_REVALIDATE = 0x89;

    /**
     * The eleven codes 0x80 to 0x8a are listed in the same order as the eleven CACHE_* strings
     * below, so CACHE_CODE_MAX_AGE, 0x82, pairs with "Max-age".
     */
    static final int CACHE_CODE_PROXY_REVALIDATE = 0x8a;

    /**
     * Header names are all lower case. They appear in the order of the HEADER_CODE_* values up to
     * "trailer" at 0x3a, and the last five, from "x-wap-tod" to "encoding-version", pair with 0x3f
     * to 0x43.
     */
    static final String HEADER_ACCEPT = "accept";

    static final String HEADER_ACCEPT_CHARSET = "accept-charset";

    static final String HEADER_ACCEPT_ENCODING = "accept-encoding";

    static final String HEADER_ACCEPT_LANGUAGE = "accept-language";

    static final String HEADER_ACCEPT_RANGES = "accept-ranges";

    static final String HEADER_AGE = "age";

    static final String HEADER_ALLOW = "allow";

    static final String HEADER_AUTHORIZATION = "authorization";

    static final String HEADER_CACHE_CONTROL = "cache-control";

    static final String HEADER_CONNECTION = "connection";

    static final String HEADER_CONTENT_BASE = "content-base";

    static final String HEADER_CONTENT_ENCODING = "content-encoding";

    static final String HEADER_CONTENT_LANGUAGE = "content-language";

    static final String HEADER_CONTENT_LENGTH = "content-length";

    static final String HEADER_CONTENT_LOCATION = "content-location";

    static final String HEADER_CONTENT_MD5 = "content-md5";

    static final String HEADER_CONTENT_RANGE = "content-range";

    static final String HEADER_CONTENT_TYPE = "content-type";

    static final String HEADER_DATE = "date";

    static final String HEADER_ETAG = "etag";

    static final String HEADER_EXPIRES = "expires";

    static final String HEADER_FROM = "from";

    static final String HEADER_HOST = "host";

    static final String HEADER_IF_MODIFIED_SINCE = "if-modified-since";

    static final String HEADER_IF_MATCH = "if-match";

    static final String HEADER_IF_NONE_MATCH = "if-none-match";

    static final String HEADER_IF_RANGE = "if-range";

    static final String HEADER_IF_UNMODIFIED_SINCE = "if-unmodified-since";

    static final String HEADER_LOCATION = "location";

    static final String HEADER_LAST_MODIFIED = "last-modified";

    static final String HEADER_MAX_FORWARDS = "max-forwards";

    static final String HEADER_PRAGMA = "pragma";

    static final String HEADER_PROXY_AUTHENTICATE = "proxy-authenticate";

    static final String HEADER_PROXY_AUTHORIZATION = "proxy-authorization";

    /**
     * Holds the same text as CACHE_PUBLIC, so the string alone does not tell a header name from a
     * cache-control value.
     */
    static final String HEADER_PUBLIC = "public";

    static final String HEADER_RANGE = "range";

    static final String HEADER_REFERER = "referer";

    static final String HEADER_RETRY_AFTER = "retry-after";

    static final String HEADER_SERVER = "server";

    static final String HEADER_TRANSFER_ENCODING = "transfer-encoding";

    static final String HEADER_UPGRADE = "upgrade";

    static final String HEADER_USER_AGENT = "user-agent";

    static final String HEADER_VARY = "vary";

    static final String HEADER_VIA = "via";

    static final String HEADER_WARNING = "warning";

    static final String HEADER_WWW_AUTHENTICATE = "www-authenticate";

    static final String HEADER_CONTENT_DISPOSITION = "content-disposition";

    static final String HEADER_X_WAP_APPLICATION_ID = "x-wap-application-id";

    static final String HEADER_X_WAP_CONTENT_URI = "x-wap-content-uri";

    static final String HEADER_X_WAP_INITIATOR_URI = "x-wap-initiator-uri";

    static final String HEADER_ACCEPT_APPLICATION = "accept-application";

    static final String HEADER_BEARER_INDICATION = "bearer-indication";

    static final String HEADER_PUSH_FLAG = "push-flag";

    static final String HEADER_PROFILE = "profile";

    static final String HEADER_PROFILE_DIFF = "profile-diff";

    static final String HEADER_PROFILE_WARNING = "profile-warning";

    static final String HEADER_EXPECT = "expect";

    static final String HEADER_TE = "te";

    static final String HEADER_TRAILER = "trailer";

    /**
     * Pairs with HEADER_CODE_X_WAP_TOD at 0x3f, the first code after the gap that follows trailer.
     */
    static final String HEADER_X_WAP_TOD = "x-wap-tod";

    static final String HEADER_CONTENT_ID = "content-id";

    static final String HEADER_SET_COOKIE = "set-cookie";

    static final String HEADER_COOKIE = "cookie";

    /**
     * Pairs with 0x43. HEADER_CODE_PROFILE_WARNING_V1_4, at 0x44, has no string here.
     */
    static final String HEADER_ENCODING_VERSION = "encoding-version";

    // Header values - Cache-control (values are strings)
    static final String CACHE_NO_CACHE = "No-cache";

    /**
     * Cache-control strings mix case. Most start with a capital, while "public" and "private" are
     * all lower case. An exact equals against "no-store" fails, while equalsIgnoreCase matches.
     */
    static final String CACHE_NO_STORE = "No-store";

    static final String CACHE_MAX_AGE = "Max-age";

    static final String CACHE_MAX_STALE = "Max-stale";

    static final String CACHE_MIN_FRESH = "Min-fresh";

    static final String CACHE_ONLY_IF_CACHE = "Only-if-cache";

    static final String CACHE_PUBLIC = "public";

    static final String CACHE_PRIVATE = "private";

    static final String CACHE_NO_TRANSFORM = "No-transform";

    static final String CACHE_MUST_REVALIDATE = "Must-revalidate";

    /**
     * Last of the eleven strings, paired with CACHE_CODE_PROXY_REVALIDATE, 0x8a.
     */
    static final String CACHE_PROXY_REVALIDATE = "Proxy-revalidate";

    // End header values

    public static final int MAX_CONTENT_TYPE_CODE = 0x34;

    static final String MEDIA_ANY = "*/*";

    static final String MEDIA_TEXT_ANY = "text/*";

    static final String MEDIA_TEXT_HTML = "text/html";

    static final String MEDIA_TEXT_PLAIN = "text/plain";

    static final String MEDIA_TEXT_X_HDML = "text/x-hdml";

    static final String MEDIA_TEXT_X_TTML = "text/x-ttml";

    static final String MEDIA_TEXT_X_VCALENDAR = "text/x-vcalendar";

    static final String MEDIA_TEXT_X_VCARD = "text/x-vcard";

    static final String MEDIA_TEXT_WML = "text/vnd.wap.wml";

    static final String MEDIA_TEXT_VND_WAP_WMLSCRIPT = "text/vnd.wap.wmlscript";

    static final String MEDIA_TEXT_VND_WAP_CHANNEL = "text/vnd.wap.channel";

    static final String MEDIA_MULTIPART_ANY = "multipart/*";

    static final String MEDIA_MULTIPART_MIXED = "multipart/mixed";

    static final String MEDIA_MULTIPART_FORM_DATA = "multipart/form-data";

    static final String MEDIA_MULTIPART_BYTERANGES = "multipart/byteranges";

    static final String MEDIA_MULTIPART_ALTERNATIVE = "multipart/alternative";

    static final String MEDIA_APPLICATION_ANY = "application/*";

    static final String MEDIA_APPLICATION_JAVA_VM = "application/java-vm";

    static final String MEDIA_FORM_URLENCODED = "application/x-www-form-urlencoded";

    static final String MEDIA_APPLICATION_X_HDMLC = "application/x-hdmlc";

    static final String MEDIA_APPLICATION_VND_WAP_WMLC = "application/vnd.wap.wmlc";

    static final String MEDIA_APPLICATION_VND_WAP_WMLSCRIPTC = "application/vnd.wap.wmlscriptc";

    static final String MEDIA_APPLICATION_VND_WAP_CHANNELC = "application/vnd.wap.channelc";

    static final String MEDIA_APPLICATION_VND_WAP_UAPROF = "application/vnd.wap.uaprof";

    static final String MEDIA_APPLICATION_VND_WAP_WTLS_CA_CERTIFICATE = "application/vnd.wap.wtls-ca-certificate";

    static final String MEDIA_APPLICATION_VND_WAP_WTLS_USER_CERTIFICATE = "application/vnd.wap.wtls-user-certificate";

    static final String MEDIA_APPLICATION_X_X509_CA_CERT = "application/x-x509-ca-cert";

    static final String MEDIA_APPLICATION_X_X509_USER_CERT = "application/x-x509-user-cert";

    /**
     * The two x968 certificate types sit before the image types, although their codes are 0x2b and
     * 0x2c. By position alone they would line up with the image codes 0x1c and 0x1d, so pair them
     * by name.
     */
    static final String MEDIA_APPLICATION_X_X968_CA_CERT = "application/x-x968-ca-cert";

    static final String MEDIA_APPLICATION_X_X968_USER_CERT = "application/x-x968-user-cert";

    /**
     * Pairs with CONTENT_TYPE_IMAGE_ANY, 0x1c. Each later string down to the x968 cross cert takes
     * the next code up. The next two strings then skip 0x2b and 0x2c, which the x968 pair above
     * holds.
     */
    static final String MEDIA_IMAGE_ANY = "image/*";

    static final String MEDIA_IMAGE_GIF = "image/gif";

    static final String MEDIA_IMAGE_JPEG = "image/jpeg";

    static final String MEDIA_IMAGE_TIFF = "image/tiff";

    static final String MEDIA_IMAGE_PNG = "image/png";

    static final String MEDIA_IMAGE_VND_WAP_WBMP = "image/vnd.wap.wbmp";

    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_ANY = "application/vnd.wap.multipart.*";

    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";

    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_FORM_DATA = "application/vnd.wap.multipart.form-data";

    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_BYTERANGES = "application/vnd.wap.multipart.byteranges";

    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_ALTERNATIVE = "application/vnd.wap.multipart.alternative";

    static final String MEDIA_APPLICATION_XML = "application/xml";

    static final String MEDIA_TEXT_XML = "text/xml";

    static final String MEDIA_APPLICATION_VND_WAP_WBXML = "application/vnd.wap.wbxml";

    /**
     * Pairs with 0x2a, the code just below the x968 CA and user codes.
     */
    static final String MEDIA_APPLICATION_X_X968_CROSS_CERT = "application/x-x968-cross-cert";

    static final String MEDIA_TEXT_VND_WAP_SI = "text/vnd.wap.si";

    static final String MEDIA_APPLICATION_VND_WAP_SIC = "application/vnd.wap.sic";

    static final String MEDIA_TEXT_VND_WAP_SL = "text/vnd.wap.sl";

    static final String MEDIA_APPLICATION_VND_WAP_SLC = "application/vnd.wap.slc";

    static final String MEDIA_TEXT_VND_WAP_CO = "text/vnd.wap.co";

    static final String MEDIA_APPLICATION_VND_WAP_COC = "application/vnd.wap.coc";

    /**
     * Pairs with 0x33. "application/vnd.wap.sia" next goes with 0x34.
     */
    static final String MEDIA_APPLICATION_VND_WAP_MULTIPART_RELATED = "application/vnd.wap.multipart.related";

    static final String MEDIA_APPLICATION_VND_WAP_SIA = "application/vnd.wap.sia";

    /**
     * The XML types declared from here have codes 0x3b, 0x3c and 0x45, all above
     * MAX_CONTENT_TYPE_CODE, 0x34. MEDIA_APPLICATION_VND_WAP_WML_XML has no CONTENT_TYPE_* code at
     * all.
     */
    static final String MEDIA_APPLICATION_XHTML_XML = "application/xhtml+xml";

    static final String MEDIA_APPLICATION_WML_XML = "application/wml+xml";

    static final String MEDIA_APPLICATION_VND_WAP_WML_XML = "application/vnd.wap.wml+xml";

    static final String MEDIA_APPLICATION_VND_WAP_XHTML_XML = "application/vnd.wap.xhtml+xml";

    // Well-known content type codes
    static final byte CONTENT_TYPE_ANY = (byte) 0x00;

    /**
     * Content type codes run from 0x00 to 0x34 with no gaps, then jump to 0x3b, 0x3c and 0x45. All
     * are below 0x80, so each byte equals its unsigned value.
     */
    static final byte CONTENT_TYPE_TEXT_ANY = (byte) 0x01;

    static final byte CONTENT_TYPE_TEXT_HTML = (byte) 0x02;

    static final byte CONTENT_TYPE_TEXT_PLAIN = (byte) 0x03;

    static final byte CONTENT_TYPE_TEXT_X_HDML = (byte) 0x04;

    static final byte CONTENT_TYPE_TEXT_X_TTML = (byte) 0x05;

    static final byte CONTENT_TYPE_TEXT_X_VCALENDAR = (byte) 0x06;

    static final byte CONTENT_TYPE_TEXT_X_VCARD = (byte) 0x07;

    static final byte CONTENT_TYPE_TEXT_WML = (byte) 0x08;

    static final byte CONTENT_TYPE_TEXT_VND_WAP_WMLSCRIPT = (byte) 0x09;

    static final byte CONTENT_TYPE_TEXT_VND_WAP_CHANNEL = (byte) 0x0a;

    static final byte CONTENT_TYPE_MULTIPART_ANY = (byte) 0x0b;

    static final byte CONTENT_TYPE_MULTIPART_MIXED = (byte) 0x0c;

    static final byte CONTENT_TYPE_MULTIPART_FORM_DATA = (byte) 0x0d;

    static final byte CONTENT_TYPE_MULTIPART_BYTERANGES = (byte) 0x0e;

    static final byte CONTENT_TYPE_MULTIPART_ALTERNATIVE = (byte) 0x0f;

    static final byte CONTENT_TYPE_APPLICATION_ANY = (byte) 0x10;

    static final byte CONTENT_TYPE_APPLICATION_JAVA_VM = (byte) 0x11;

    static final byte CONTENT_TYPE_FORM_URLENCODED = (byte) 0x12;

    static final byte CONTENT_TYPE_APPLICATION_X_HDMLC = (byte) 0x13;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WMLC = (byte) 0x14;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WMLSCRIPTC = (byte) 0x15;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_CHANNELC = (byte) 0x16;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_UAPROF = (byte) 0x17;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WTLS_CA_CERTIFICATE = (byte) 0x18;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WTLS_USER_CERTIFICATE = (byte) 0x19;

    static final byte CONTENT_TYPE_APPLICATION_X_X509_CA_CERT = (byte) 0x1a;

    static final byte CONTENT_TYPE_APPLICATION_X_X509_USER_CERT = (byte) 0x1b;

    static final byte CONTENT_TYPE_IMAGE_ANY = (byte) 0x1c;

    static final byte CONTENT_TYPE_IMAGE_GIF = (byte) 0x1d;

    static final byte CONTENT_TYPE_IMAGE_JPEG = (byte) 0x1e;

    static final byte CONTENT_TYPE_IMAGE_TIFF = (byte) 0x1f;

    static final byte CONTENT_TYPE_IMAGE_PNG = (byte) 0x20;

    static final byte CONTENT_TYPE_IMAGE_VND_WAP_WBMP = (byte) 0x21;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_ANY = (byte) 0x22;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_MIXED = (byte) 0x23;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_FORM_DATA = (byte) 0x24;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_BYTERANGES = (byte) 0x25;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_ALTERNATIVE = (byte) 0x26;

    static final byte CONTENT_TYPE_APPLICATION_XML = (byte) 0x27;

    static final byte CONTENT_TYPE_TEXT_XML = (byte) 0x28;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WBXML = (byte) 0x29;

    static final byte CONTENT_TYPE_APPLICATION_X_X968_CROSS_CERT = (byte) 0x2a;

    static final byte CONTENT_TYPE_APPLICATION_X_X968_CA_CERT = (byte) 0x2b;

    static final byte CONTENT_TYPE_APPLICATION_X_X968_USER_CERT = (byte) 0x2c;

    static final byte CONTENT_TYPE_TEXT_VND_WAP_SI = (byte) 0x2d;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SIC = (byte) 0x2e;

    static final byte CONTENT_TYPE_TEXT_VND_WAP_SL = (byte) 0x2f;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SLC = (byte) 0x30;

    static final byte CONTENT_TYPE_TEXT_VND_WAP_CO = (byte) 0x31;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_COC = (byte) 0x32;

    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_RELATED = (byte) 0x33;

    /**
     * 0x34 is 52, the same as MAX_CONTENT_TYPE_CODE, and the largest code in the gap-free run. The
     * three codes after it are larger.
     */
    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SIA = (byte) 0x34;

    /**
     * 0x3b and 0x3c are 59 and 60. No content type constant here holds 0x35 to 0x3a.
     */
    static final byte CONTENT_TYPE_APPLICATION_XHTML_XML = (byte) 0x3b;

    static final byte CONTENT_TYPE_APPLICATION_WML_XML = (byte) 0x3c;

    /**
     * 0x45 is 69. No content type constant here holds the codes from 0x3d to 0x44.
     */
    static final byte CONTENT_TYPE_APPLICATION_VND_WAP_XHTML_XML = (byte) 0x45;

    /**
     * 0x8c is 140, the same as LANGUAGE_RM, the largest language code below. As a short it stays
     * positive, while the byte LANGUAGE_RM reads as -116.
     */
    static final short LANGUAGE_COUNT = (short) 0x8c;

    /**
     * A lone asterisk, the same character that ends MEDIA_ANY and the other wildcard media types.
     */
    static final String CODE_STAR = "*";

    // Assigned numbers for languages
    static final byte LANGUAGE_ANY = (byte) 0x80;

    /**
     * Language codes start at 0x01 and mostly follow the alphabetical order of the two-letter
     * names. Twelve of them are placed at 0x81 to 0x8c, after LANGUAGE_ANY at 0x80. Ten of the
     * slots they leave below 0x80 hold names from the end of the alphabet, such as UR at 0x21.
     * Codes of 0x80 and above read as negative bytes; for example, (byte) 0x82 is -126, so mask
     * with 0xFF before comparing with an int.
     */
    static final byte LANGUAGE_AA = (byte) 0x01;

    static final byte LANGUAGE_AB = (byte) 0x02;

    static final byte LANGUAGE_AF = (byte) 0x03;

    static final byte LANGUAGE_AM = (byte) 0x04;

    static final byte LANGUAGE_AR = (byte) 0x05;

    static final byte LANGUAGE_AS = (byte) 0x06;

    static final byte LANGUAGE_AY = (byte) 0x07;

    static final byte LANGUAGE_AZ = (byte) 0x08;

    static final byte LANGUAGE_BA = (byte) 0x09;

    static final byte LANGUAGE_BE = (byte) 0x0a;

    static final byte LANGUAGE_BG = (byte) 0x0b;

    static final byte LANGUAGE_BH = (byte) 0x0c;

    static final byte LANGUAGE_BI = (byte) 0x0d;

    static final byte LANGUAGE_BN = (byte) 0x0e;

    static final byte LANGUAGE_BO = (byte) 0x0f;

    static final byte LANGUAGE_BR = (byte) 0x10;

    static final byte LANGUAGE_CA = (byte) 0x11;

    static final byte LANGUAGE_CO = (byte) 0x12;

    static final byte LANGUAGE_CS = (byte) 0x13;

    static final byte LANGUAGE_CY = (byte) 0x14;

    static final byte LANGUAGE_DA = (byte) 0x15;

    static final byte LANGUAGE_DE = (byte) 0x16;

    static final byte LANGUAGE_DZ = (byte) 0x17;

    static final byte LANGUAGE_EL = (byte) 0x18;

    static final byte LANGUAGE_EN = (byte) 0x19;

    static final byte LANGUAGE_EO = (byte) 0x1a;

    static final byte LANGUAGE_ES = (byte) 0x1b;

    static final byte LANGUAGE_ET = (byte) 0x1c;

    static final byte LANGUAGE_EU = (byte) 0x1d;

    static final byte LANGUAGE_FA = (byte) 0x1e;

    static final byte LANGUAGE_FI = (byte) 0x1f;

    static final byte LANGUAGE_FJ = (byte) 0x20;

    /**
     * 0x82 breaks the alphabetical run. FJ is 0x20 and FR is 0x22, and 0x21 is held by LANGUAGE_UR
     * further down.
     */
    static final byte LANGUAGE_FO = (byte) 0x82;

    static final byte LANGUAGE_FR = (byte) 0x22;

    static final byte LANGUAGE_FY = (byte) 0x83;

    static final byte LANGUAGE_GA = (byte) 0x24;

    static final byte LANGUAGE_GD = (byte) 0x25;

    static final byte LANGUAGE_GL = (byte) 0x26;

    static final byte LANGUAGE_GN = (byte) 0x27;

    static final byte LANGUAGE_GU = (byte) 0x28;

    static final byte LANGUAGE_HA = (byte) 0x29;

    static final byte LANGUAGE_HE = (byte) 0x2a;

    static final byte LANGUAGE_HI = (byte) 0x2b;

    static final byte LANGUAGE_HR = (byte) 0x2c;

    static final byte LANGUAGE_HU = (byte) 0x2d;

    static final byte LANGUAGE_HY = (byte) 0x2e;

    static final byte LANGUAGE_IA = (byte) 0x84;

    static final byte LANGUAGE_ID = (byte) 0x30;

    static final byte LANGUAGE_IE = (byte) 0x86;

    static final byte LANGUAGE_IK = (byte) 0x87;

    static final byte LANGUAGE_IS = (byte) 0x33;

    static final byte LANGUAGE_IT = (byte) 0x34;

    static final byte LANGUAGE_IU = (byte) 0x89;

    static final byte LANGUAGE_JA = (byte) 0x36;

    static final byte LANGUAGE_JW = (byte) 0x37;

    static final byte LANGUAGE_KA = (byte) 0x38;

    static final byte LANGUAGE_KK = (byte) 0x39;

    static final byte LANGUAGE_KL = (byte) 0x8a;

    static final byte LANGUAGE_KM = (byte) 0x3b;

    static final byte LANGUAGE_KN = (byte) 0x3c;

    static final byte LANGUAGE_KO = (byte) 0x3d;

    static final byte LANGUAGE_KS = (byte) 0x3e;

    static final byte LANGUAGE_KU = (byte) 0x3f;

    static final byte LANGUAGE_KY = (byte) 0x40;

    static final byte LANGUAGE_LA = (byte) 0x8b;

    static final byte LANGUAGE_LN = (byte) 0x42;

    static final byte LANGUAGE_LO = (byte) 0x43;

    static final byte LANGUAGE_LT = (byte) 0x44;

    static final byte LANGUAGE_LV = (byte) 0x45;

    static final byte LANGUAGE_MG = (byte) 0x46;

    static final byte LANGUAGE_MI = (byte) 0x47;

    static final byte LANGUAGE_MK = (byte) 0x48;

    static final byte LANGUAGE_ML = (byte) 0x49;

    static final byte LANGUAGE_MN = (byte) 0x4a;

    static final byte LANGUAGE_MO = (byte) 0x4b;

    static final byte LANGUAGE_MR = (byte) 0x4c;

    static final byte LANGUAGE_MS = (byte) 0x4d;

    static final byte LANGUAGE_MT = (byte) 0x4e;

    static final byte LANGUAGE_MY = (byte) 0x4f;

    /**
     * NA takes 0x81, the first code after LANGUAGE_ANY. The slot 0x50, between MY at 0x4f and NE
     * at 0x51, goes to LANGUAGE_UK.
     */
    static final byte LANGUAGE_NA = (byte) 0x81;

    static final byte LANGUAGE_NE = (byte) 0x51;

    static final byte LANGUAGE_NL = (byte) 0x52;

    static final byte LANGUAGE_NO = (byte) 0x53;

    static final byte LANGUAGE_OC = (byte) 0x54;

    static final byte LANGUAGE_OM = (byte) 0x55;

    static final byte LANGUAGE_OR = (byte) 0x56;

    static final byte LANGUAGE_PA = (byte) 0x57;

    static final byte LANGUAGE_PO = (byte) 0x58;

    static final byte LANGUAGE_PS = (byte) 0x59;

    static final byte LANGUAGE_PT = (byte) 0x5a;

    static final byte LANGUAGE_QU = (byte) 0x5b;

    /**
     * RM at 0x8c is the largest language code and equals LANGUAGE_COUNT. ZU fills 0x5c, between QU
     * at 0x5b and RN at 0x5d.
     */
    static final byte LANGUAGE_RM = (byte) 0x8c;

    static final byte LANGUAGE_RN = (byte) 0x5d;

    static final byte LANGUAGE_RO = (byte) 0x5e;

    static final byte LANGUAGE_RU = (byte) 0x5f;

    static final byte LANGUAGE_RW = (byte) 0x60;

    static final byte LANGUAGE_SA = (byte) 0x61;

    static final byte LANGUAGE_SD = (byte) 0x62;

    static final byte LANGUAGE_SG = (byte) 0x63;

    static final byte LANGUAGE_SH = (byte) 0x64;

    static final byte LANGUAGE_SI = (byte) 0x65;

    static final byte LANGUAGE_SK = (byte) 0x66;

    static final byte LANGUAGE_SL = (byte) 0x67;

    static final byte LANGUAGE_SM = (byte) 0x68;

    static final byte LANGUAGE_SN = (byte) 0x69;

    static final byte LANGUAGE_SO = (byte) 0x6a;

    static final byte LANGUAGE_SQ = (byte) 0x6b;

    static final byte LANGUAGE_SR = (byte) 0x6c;

    static final byte LANGUAGE_SS = (byte) 0x6d;

    static final byte LANGUAGE_ST = (byte) 0x6e;

    static final byte LANGUAGE_SU = (byte) 0x6f;

    static final byte LANGUAGE_SV = (byte) 0x70;

    static final byte LANGUAGE_SW = (byte) 0x71;

    static final byte LANGUAGE_TA = (byte) 0x72;

    static final byte LANGUAGE_TE = (byte) 0x73;

    static final byte LANGUAGE_TG = (byte) 0x74;

    static final byte LANGUAGE_TH = (byte) 0x75;

    static final byte LANGUAGE_TI = (byte) 0x76;

    static final byte LANGUAGE_TK = (byte) 0x77;

    static final byte LANGUAGE_TL = (byte) 0x78;

    static final byte LANGUAGE_TN = (byte) 0x79;

    static final byte LANGUAGE_TO = (byte) 0x7a;

    static final byte LANGUAGE_TR = (byte) 0x7b;

    static final byte LANGUAGE_TS = (byte) 0x7c;

    static final byte LANGUAGE_TT = (byte) 0x7d;

    static final byte LANGUAGE_TW = (byte) 0x7e;

    static final byte LANGUAGE_UG = (byte) 0x7f;

    static final byte LANGUAGE_UK = (byte) 0x50;

    /**
     * UR, UZ, VI, WO, XH, YO, ZA, ZH, UK and ZU fill the ten low slots 0x21, 0x23, 0x2f, 0x31,
     * 0x32, 0x35, 0x3a, 0x41, 0x50 and 0x5c. With them each language value from 0x01 to 0x7f is
     * used once.
     */
    static final byte LANGUAGE_UR = (byte) 0x21;

    static final byte LANGUAGE_UZ = (byte) 0x23;

    static final byte LANGUAGE_VI = (byte) 0x2f;

    /**
     * VO and YI sit in the high range, at 0x85 and 0x88, rather than filling a low slot.
     */
    static final byte LANGUAGE_VO = (byte) 0x85;

    static final byte LANGUAGE_WO = (byte) 0x31;

    static final byte LANGUAGE_XH = (byte) 0x32;

    static final byte LANGUAGE_YI = (byte) 0x88;

    static final byte LANGUAGE_YO = (byte) 0x35;

    static final byte LANGUAGE_ZA = (byte) 0x3a;

    static final byte LANGUAGE_ZH = (byte) 0x41;

    static final byte LANGUAGE_ZU = (byte) 0x5c;

    /**
     * Two-letter language codes, each packed as two ASCII characters into a
     * short.
     */
    static final short LANGUAGE_ISO_AA = (short) 0x6161;

    /**
     * Each value holds the first letter in the high byte and the second in the low byte as ASCII.
     * 'a' is 0x61 and 'b' is 0x62, so "ab" becomes 0x6162. Every lower-case letter is below 0x80,
     * so the packed letter pairs stay positive as shorts.
     */
    static final short LANGUAGE_ISO_AB = (short) 0x6162;

    static final short LANGUAGE_ISO_AF = (short) 0x6166;

    static final short LANGUAGE_ISO_AM = (short) 0x616d;

    static final short LANGUAGE_ISO_AR = (short) 0x6172;

    static final short LANGUAGE_ISO_AS = (short) 0x6173;

    static final short LANGUAGE_ISO_AY = (short) 0x6179;

    static final short LANGUAGE_ISO_AZ = (short) 0x617a;

    static final short LANGUAGE_ISO_BA = (short) 0x6261;

    static final short LANGUAGE_ISO_BE = (short) 0x6265;

    static final short LANGUAGE_ISO_BG = (short) 0x6267;

    static final short LANGUAGE_ISO_BH = (short) 0x6268;

    static final short LANGUAGE_ISO_BI = (short) 0x6269;

    static final short LANGUAGE_ISO_BN = (short) 0x626e;

    static final short LANGUAGE_ISO_BO = (short) 0x626f;

    static final short LANGUAGE_ISO_BR = (short) 0x6272;

    static final short LANGUAGE_ISO_CA = (short) 0x6361;

    static final short LANGUAGE_ISO_CO = (short) 0x636f;

    static final short LANGUAGE_ISO_CS = (short) 0x6373;

    static final short LANGUAGE_ISO_CY = (short) 0x6379;

    static final short LANGUAGE_ISO_DA = (short) 0x6461;

    static final short LANGUAGE_ISO_DE = (short) 0x6465;

    static final short LANGUAGE_ISO_DZ = (short) 0x647a;

    static final short LANGUAGE_ISO_EL = (short) 0x656c;

    /**
     * Unpacking works in reverse: (char) (v >> 8) gives 'e' from 0x65, and (char) (v & 0xFF) gives
     * 'n' from 0x6e. Because both bytes are ASCII letters, two letter pairs order the same way as
     * their packed shorts.
     */
    static final short LANGUAGE_ISO_EN = (short) 0x656e;

    static final short LANGUAGE_ISO_EO = (short) 0x656f;

    static final short LANGUAGE_ISO_ES = (short) 0x6573;

    static final short LANGUAGE_ISO_ET = (short) 0x6574;

    static final short LANGUAGE_ISO_EU = (short) 0x6575;

    static final short LANGUAGE_ISO_FA = (short) 0x6661;

    static final short LANGUAGE_ISO_FI = (short) 0x6669;

    static final short LANGUAGE_ISO_FJ = (short) 0x666a;

    /**
     * Unlike the byte code LANGUAGE_FO at 0x82, the packed form follows the alphabet: 0x666f sits
     * between FJ at 0x666a and FR at 0x6672.
     */
    static final short LANGUAGE_ISO_FO = (short) 0x666f;

    static final short LANGUAGE_ISO_FR = (short) 0x6672;

    static final short LANGUAGE_ISO_FY = (short) 0x6679;

    static final short LANGUAGE_ISO_GA = (short) 0x6761;

    static final short LANGUAGE_ISO_GD = (short) 0x6764;

    static final short LANGUAGE_ISO_GL = (short) 0x676c;

    static final short LANGUAGE_ISO_GN = (short) 0x676e;

    static final short LANGUAGE_ISO_GU = (short) 0x6775;

    static final short LANGUAGE_ISO_HA = (short) 0x6861;

    static final short LANGUAGE_ISO_HE = (short) 0x6865;

    static final short LANGUAGE_ISO_HI = (short) 0x6869;

    static final short LANGUAGE_ISO_HR = (short) 0x6872;

    static final short LANGUAGE_ISO_HU = (short) 0x6875;

    static final short LANGUAGE_ISO_HY = (short) 0x6879;

    static final short LANGUAGE_ISO_IA = (short) 0x6961;

    static final short LANGUAGE_ISO_ID = (short) 0x6964;

    static final short LANGUAGE_ISO_IE = (short) 0x6965;

    static final short LANGUAGE_ISO_IK = (short) 0x696b;

    static final short LANGUAGE_ISO_IS = (short) 0x6973;

    static final short LANGUAGE_ISO_IT = (short) 0x6974;

    static final short LANGUAGE_ISO_IU = (short) 0x6975;

    static final short LANGUAGE_ISO_JA = (short) 0x6a61;

    static final short LANGUAGE_ISO_JW = (short) 0x6a77;

    static final short LANGUAGE_ISO_KA = (short) 0x6b61;

    static final short LANGUAGE_ISO_KK = (short) 0x6b6b;

    static final short LANGUAGE_ISO_KL = (short) 0x6b6c;

    static final short LANGUAGE_ISO_KM = (short) 0x6b6d;

    static final short LANGUAGE_ISO_KN = (short) 0x6b6e;

    static final short LANGUAGE_ISO_KO = (short) 0x6b6f;

    static final short LANGUAGE_ISO_KS = (short) 0x6b73;

    static final short LANGUAGE_ISO_KU = (short) 0x6b75;

    static final short LANGUAGE_ISO_KY = (short) 0x6b79;

    static final short LANGUAGE_ISO_LA = (short) 0x6c61;

    static final short LANGUAGE_ISO_LN = (short) 0x6c6e;

    static final short LANGUAGE_ISO_LO = (short) 0x6c6f;

    static final short LANGUAGE_ISO_LT = (short) 0x6c74;

    static final short LANGUAGE_ISO_LV = (short) 0x6c76;

    static final short LANGUAGE_ISO_MG = (short) 0x6d67;

    static final short LANGUAGE_ISO_MI = (short) 0x6d69;

    static final short LANGUAGE_ISO_MK = (short) 0x6d6b;

    static final short LANGUAGE_ISO_ML = (short) 0x6d6c;

    static final short LANGUAGE_ISO_MN = (short) 0x6d6e;

    static final short LANGUAGE_ISO_MO = (short) 0x6d6f;

    static final short LANGUAGE_ISO_MR = (short) 0x6d72;

    static final short LANGUAGE_ISO_MS = (short) 0x6d73;

    static final short LANGUAGE_ISO_MT = (short) 0x6d74;

    static final short LANGUAGE_ISO_MY = (short) 0x6d79;

    static final short LANGUAGE_ISO_NA = (short) 0x6e61;

    static final short LANGUAGE_ISO_NE = (short) 0x6e65;

    static final short LANGUAGE_ISO_NL = (short) 0x6e6c;

    static final short LANGUAGE_ISO_NO = (short) 0x6e6f;

    static final short LANGUAGE_ISO_OC = (short) 0x6f63;

    static final short LANGUAGE_ISO_OM = (short) 0x6f6d;

    static final short LANGUAGE_ISO_OR = (short) 0x6f72;

    static final short LANGUAGE_ISO_PA = (short) 0x7061;

    static final short LANGUAGE_ISO_PO = (short) 0x706f;

    static final short LANGUAGE_ISO_PS = (short) 0x7073;

    static final short LANGUAGE_ISO_PT = (short) 0x7074;

    static final short LANGUAGE_ISO_QU = (short) 0x7175;

    static final short LANGUAGE_ISO_RM = (short) 0x726d;

    static final short LANGUAGE_ISO_RN = (short) 0x726e;

    static final short LANGUAGE_ISO_RO = (short) 0x726f;

    static final short LANGUAGE_ISO_RU = (short) 0x7275;

    static final short LANGUAGE_ISO_RW = (short) 0x7277;

    static final short LANGUAGE_ISO_SA = (short) 0x7361;

    static final short LANGUAGE_ISO_SD = (short) 0x7364;

    static final short LANGUAGE_ISO_SG = (short) 0x7367;

    static final short LANGUAGE_ISO_SH = (short) 0x7368;

    static final short LANGUAGE_ISO_SI = (short) 0x7369;

    static final short LANGUAGE_ISO_SK = (short) 0x736b;

    static final short LANGUAGE_ISO_SL = (short) 0x736c;

    static final short LANGUAGE_ISO_SM = (short) 0x736d;

    static final short LANGUAGE_ISO_SN = (short) 0x736e;

    static final short LANGUAGE_ISO_SO = (short) 0x736f;

    static final short LANGUAGE_ISO_SQ = (short) 0x7371;

    static final short LANGUAGE_ISO_SR = (short) 0x7372;

    static final short LANGUAGE_ISO_SS = (short) 0x7373;

    static final short LANGUAGE_ISO_ST = (short) 0x7374;

    static final short LANGUAGE_ISO_SU = (short) 0x7375;

    static final short LANGUAGE_ISO_SV = (short) 0x7376;

    static final short LANGUAGE_ISO_SW = (short) 0x7377;

    static final short LANGUAGE_ISO_TA = (short) 0x7461;

    static final short LANGUAGE_ISO_TE = (short) 0x7465;

    static final short LANGUAGE_ISO_TG = (short) 0x7467;

    static final short LANGUAGE_ISO_TH = (short) 0x7468;

    static final short LANGUAGE_ISO_TI = (short) 0x7469;

    static final short LANGUAGE_ISO_TK = (short) 0x746b;

    static final short LANGUAGE_ISO_TL = (short) 0x746c;

    static final short LANGUAGE_ISO_TN = (short) 0x746e;

    static final short LANGUAGE_ISO_TO = (short) 0x746f;

    static final short LANGUAGE_ISO_TR = (short) 0x7472;

    static final short LANGUAGE_ISO_TS = (short) 0x7473;

    static final short LANGUAGE_ISO_TT = (short) 0x7474;

    static final short LANGUAGE_ISO_TW = (short) 0x7477;

    static final short LANGUAGE_ISO_UG = (short) 0x7567;

    static final short LANGUAGE_ISO_UK = (short) 0x756b;

    static final short LANGUAGE_ISO_UR = (short) 0x7572;

    static final short LANGUAGE_ISO_UZ = (short) 0x757a;

    static final short LANGUAGE_ISO_VI = (short) 0x7669;

    static final short LANGUAGE_ISO_VO = (short) 0x766f;

    static final short LANGUAGE_ISO_WO = (short) 0x776f;

    static final short LANGUAGE_ISO_XH = (short) 0x7868;

    static final short LANGUAGE_ISO_YI = (short) 0x7969;

    static final short LANGUAGE_ISO_YO = (short) 0x796f;

    static final short LANGUAGE_ISO_ZA = (short) 0x7a61;

    static final short LANGUAGE_ISO_ZH = (short) 0x7a68;

    static final short LANGUAGE_ISO_ZU = (short) 0x7a75;

    static final short LANGUAGE_ISO_0BB7 = (short) 0x0bb7;

    /**
     * Charset names are lower case except "shift_JIS". The CHARSET_CODE_* block below gives a code
     * for each name here, in the same order, except CHARSET_GSM_DEFAULT_ALPHABET.
     */
    static final String CHARSET_BIG5 = "big5";

    static final String CHARSET_ISO_10646_UCS_2 = "iso-10646-ucs-2";

    static final String CHARSET_ISO_8859_1 = "iso-8859-1";

    static final String CHARSET_ISO_8859_2 = "iso-8859-2";

    static final String CHARSET_ISO_8859_3 = "iso-8859-3";

    static final String CHARSET_ISO_8859_4 = "iso-8859-4";

    static final String CHARSET_ISO_8859_5 = "iso-8859-5";

    static final String CHARSET_ISO_8859_6 = "iso-8859-6";

    static final String CHARSET_ISO_8859_7 = "iso-8859-7";

    static final String CHARSET_ISO_8859_8 = "iso-8859-8";

    static final String CHARSET_ISO_8859_9 = "iso-8859-9";

    /**
     * Mixed case, so an exact equals with "shift_jis" fails while equalsIgnoreCase, which
     * StringUtils wraps, matches.
     */
    static final String CHARSET_SHIFT_JIS = "shift_JIS";

    static final String CHARSET_US_ASCII = "us-ascii";

    static final String CHARSET_UTF8 = "utf-8";

    static final String CHARSET_UTF16 = "utf-16";

    static final String CHARSET_UTF16BE = "utf-16be";

    static final String CHARSET_UTF16LE = "utf-16le";

    static final String CHARSET_WINDOWS_1252 = "windows-1252";

    static final String CHARSET_GB2312 = "gb2312";

    /**
     * Has no CHARSET_CODE_* counterpart below.
     */
    static final String CHARSET_GSM_DEFAULT_ALPHABET = "gsm-default-alphabet";

    /**
     * Numeric codes (MIBenum values) of the charsets above.
     */
    static final short CHARSET_CODE_BIG5 = (short) 0x07ea;

    /**
     * 0x03e8 is 1000 in decimal, and BIG5 just above is 0x07ea, 2026.
     */
    static final short CHARSET_CODE_ISO_10646_UCS_2 = (short) 0x03e8;

    static final short CHARSET_CODE_ISO_8859_1 = (short) 0x0004;

    static final short CHARSET_CODE_ISO_8859_2 = (short) 0x0005;

    static final short CHARSET_CODE_ISO_8859_3 = (short) 0x0006;

    static final short CHARSET_CODE_ISO_8859_4 = (short) 0x0007;

    static final short CHARSET_CODE_ISO_8859_5 = (short) 0x0008;

    static final short CHARSET_CODE_ISO_8859_6 = (short) 0x0009;

    static final short CHARSET_CODE_ISO_8859_7 = (short) 0x000a;

    static final short CHARSET_CODE_ISO_8859_8 = (short) 0x000b;

    static final short CHARSET_CODE_ISO_8859_9 = (short) 0x000c;

    static final short CHARSET_CODE_SHIFT_JIS = (short) 0x0011;

    /**
     * US-ASCII is 3, one below ISO_8859_1 at 4. ISO_8859_1 to ISO_8859_9 run from 4 to 12 in step
     * with their part numbers.
     */
    static final short CHARSET_CODE_US_ASCII = (short) 0x0003;

    /**
     * 0x006a is 106. All charset codes fit in a short and stay positive; the largest here is
     * WINDOWS_1252 at 0x08cc, 2252.
     */
    static final short CHARSET_CODE_UTF8 = (short) 0x006a;

    /**
     * UTF16 is 0x03f7, 1015. UTF16BE and UTF16LE are 0x03f5 and 0x03f6, 1013 and 1014, so these
     * three are not in declaration order by value.
     */
    static final short CHARSET_CODE_UTF16 = (short) 0x03f7;

    static final short CHARSET_CODE_UTF16BE = (short) 0x03f5;

    static final short CHARSET_CODE_UTF16LE = (short) 0x03f6;

    static final short CHARSET_CODE_WINDOWS_1252 = (short) 0x08cc;

    /**
     * 0x07e9 is 2025, one below CHARSET_CODE_BIG5.
     */
    static final short CHARSET_CODE_GB2312 = (short) 0x07e9;

    /**
     * Constant declarations for Method code
     */
    static final byte METHOD_CODE_GET = (byte) 0x40;

    /**
     * Method codes 0x40 to 0x44 cover GET, OPTIONS, HEAD, DELETE and TRACE in that order, and POST
     * and PUT start a second run at 0x60. The METHOD_* strings below list the same seven names in
     * the same order.
     */
    static final byte METHOD_CODE_OPTIONS = (byte) 0x41;

    static final byte METHOD_CODE_HEAD = (byte) 0x42;

    static final byte METHOD_CODE_DELETE = (byte) 0x43;

    static final byte METHOD_CODE_TRACE = (byte) 0x44;

    /**
     * 0x60 is 96, 0x20 above METHOD_CODE_GET. No method code here uses 0x45 to 0x5f.
     */
    static final byte METHOD_CODE_POST = (byte) 0x60;

    static final byte METHOD_CODE_PUT = (byte) 0x61;

    /**
     * Method names are upper case, unlike the lower-case header names.
     */
    static final String METHOD_GET = "GET";

    static final String METHOD_OPTIONS = "OPTIONS";

    static final String METHOD_HEAD = "HEAD";

    static final String METHOD_DELETE = "DELETE";

    static final String METHOD_TRACE = "TRACE";

    static final String METHOD_POST = "POST";

    static final String METHOD_PUT = "PUT";

    /**
     * Constant declarations for common String constants
     */
    static final String SEPARATOR_COMMA = ",";

    /**
     * SEPARATOR_DOT is a plain "." when used with indexOf or equals. String.split reads its
     * argument as a regular expression, though, and there "." matches any character.
     */
    static final String SEPARATOR_DOT = ".";

    static final String SEPARATOR_SEMICOLON = ";";

    static final String SEPARATOR_EQUALS = "=";

    /**
     * A one-character string holding a double quote; the backslash only escapes it in Java source.
     */
    static final String QUOTE = "\"";

    /**
     * Lower-case "q", while the first entry of PARAMETER_NAMES is "Q". The two match only under a
     * case-insensitive comparison.
     */
    static final String PARAMETER_Q = "q";

    /**__________Constant declarations for header VALUES that have byte codes
     * assigned in encoding**/
    static final byte HEADER_VALUE_CODE_00 = (byte) 0x00;

    /**
     * HEADER_VALUE_CODE_00 and HEADER_VALUE_CODE_01 hold 0 and 1, the same values as
     * COMMON_VALUE_CODE_00 and COMMON_VALUE_CODE_01 and as PARAMETER_VALUE_CODE_00 and
     * PARAMETER_VALUE_CODE_01.
     */
    static final byte HEADER_VALUE_CODE_01 = (byte) 0x01;

    /** Constant declarations for Parameters */
    static final byte PARAMETER_CODE_Q = (byte) 0x00;

    /**
     * Parameter codes 0x00 to 0x06 equal the positions of their names in PARAMETER_NAMES. For
     * example, 0x01 is "Charset" and 0x06 is "Differences".
     */
    static final byte PARAMETER_CODE_CHARSET = (byte) 0x01;

    static final byte PARAMETER_CODE_LEVEL = (byte) 0x02;

    static final byte PARAMETER_CODE_TYPE = (byte) 0x03;

    static final byte PARAMETER_CODE_NAME = (byte) 0x04;

    static final byte PARAMETER_CODE_FILENAME = (byte) 0x05;

    static final byte PARAMETER_CODE_DIFFERENCES = (byte) 0x06;

    /**
     * 0x7f is 127, the same value as SHORT_INTEGER_MAX and COMMON_VALUE_CODE_7F, and beyond the
     * last PARAMETER_NAMES position, 10.
     */
    static final byte PARAMETER_CODE_7F = (byte) 0x7f;

    /**
     * __________Constant declarations for parameter VALUES that have byte codes
     * assigned in encoding**
     */
    static final byte PARAMETER_VALUE_CODE_00 = (byte) 0x00;

    /**
     * Each parameter value code holds the hex value written in its own name, so
     * PARAMETER_VALUE_CODE_0B is 11.
     */
    static final byte PARAMETER_VALUE_CODE_01 = (byte) 0x01;

    static final byte PARAMETER_VALUE_CODE_02 = (byte) 0x02;

    static final byte PARAMETER_VALUE_CODE_0B = (byte) 0x0b;

    /**
     * Names are indexed by position. Entries 0 to 6 line up with PARAMETER_CODE_Q through
     * PARAMETER_CODE_DIFFERENCES, and positions 7 to 10 hold "Padding", a second "Type", "Start"
     * and "Start-info". Because "Type" sits at both 3 and 8, a name alone does not fix one
     * position.
     */
    static final String[] PARAMETER_NAMES = { "Q",
                                            "Charset",
                                            "Level",
                                            "Type",
                                            "Name",
                                            "Filename",
                                            "Differences",
                                            "Padding",
                                            "Type",
                                            "Start",
                                            "Start-info" };

    /**
     * Each entry equals its own index, 0 to 11, so PARAMETER_INDEXES[i] is i. Indexes 0 to 10 are
     * positions in PARAMETER_NAMES.
     */
    static final byte[] PARAMETER_INDEXES = new byte[] { 0,
                                                                 1,
                                                                 2,
                                                                 3,
                                                                 4,
                                                                 5,
                                                                 6,
                                                                 7,
                                                                 8,
                                                                 9,
                                                                 10,
                                                                 11 };

    // Warning code values and reference strings
    static final byte WARNING_CODE_DEFAULT = (byte) 0x00;

    /**
     * Both warning defaults are 0.
     */
    static final byte WARNING_REFERENCE_DEFAULT = (byte) 0x00;

    // Limits of the short value encodings
    static final byte SHORT_INTEGER_MAX = (byte) 0x7f;

    /**
     * 0x80 marks a value with the high bit set. As a byte the flag is -128, so 0x11 |
     * SHORT_INTEGER_FLAG gives the int 0xFFFFFF91, which casts back to the byte 0x91. Then v &
     * SHORT_INTEGER_MAX strips the flag back to 0x11.
     */
    static final byte SHORT_INTEGER_FLAG = (byte) 0x80;

    /**
     * 0x1f is 31 and positive as a byte. It shares its value with HEADER_CODE_PRAGMA and
     * CONTENT_TYPE_IMAGE_TIFF.
     */
    static final byte LENGTH_QUOTE = (byte) 0x1f;

    /**
     * Content codings
     */
    static final byte CONTENT_CODING_CODE_GZIP = (byte) 0x80;

    /**
     * Content codings use 0x80 to 0x82, which are negative as bytes; CONTENT_CODING_CODE_COMPRESS
     * reads as -127. The capitalised strings below pair with them in the same order.
     */
    static final byte CONTENT_CODING_CODE_COMPRESS = (byte) 0x81;

    static final byte CONTENT_CODING_CODE_DEFLATE = (byte) 0x82;

    /**
     * Capitalised, so an exact equals with "gzip" fails while equalsIgnoreCase matches.
     */
    static final String CONTENT_CODING_GZIP = "Gzip";

    static final String CONTENT_CODING_COMPRESS = "Compress";

    static final String CONTENT_CODING_DEFLATE = "Deflate";

    /**
     * Misc Values
     */
    static final byte RANGE_UNIT_CODE_NONE = (byte) 0x80;

    /**
     * RANGE_UNIT_CODE_NONE and RANGE_UNIT_CODE_BYTES reuse 0x80 and 0x81, the same values as
     * GLOBAL_VALUE_CODE_80 and GLOBAL_VALUE_CODE_81 and as the first two content codings. Their
     * strings, "none" and "bytes", are lower case.
     */
    static final byte RANGE_UNIT_CODE_BYTES = (byte) 0x81;

    static final String VALUE_NONE = "none";

    static final String RANGE_UNIT_BYTES = "bytes";

    /**
     * Authentication schemes
     */
    static final byte AUTH_CODE_BASIC = (byte) 0x80;

    /**
     * AUTH_CODE_BASIC, CONNECTION_CODE_CLOSE and TRANSFER_CODE_CHUNKED all use 0x80, -128 as a
     * byte, and each pairs with one capitalised string.
     */
    static final String AUTH_BASIC = "Basic";

    /**
     * Connection options
     */
    static final byte CONNECTION_CODE_CLOSE = (byte) 0x80;

    /**
     * Capitalised like AUTH_BASIC, so an exact equals with "close" fails.
     */
    static final String CONNECTION_CLOSE = "Close";

    /**
     * Transfer codings
     */
    static final byte TRANSFER_CODE_CHUNKED = (byte) 0x80;

    /**
     * Pairs with TRANSFER_CODE_CHUNKED at 0x80, the same byte as AUTH_CODE_BASIC and
     * CONNECTION_CODE_CLOSE.
     */
    static final String TRANSFER_CHUNKED = "Chunked";

    /**
     * Codes for parameter values that are part of the 'global' value (i.e. no
     * remapping).
     */
    static final byte GLOBAL_VALUE_CODE_80 = (byte) 0x80;

    /**
     * GLOBAL_VALUE_CODE_80 and GLOBAL_VALUE_CODE_81 hold 0x80 and 0x81, which are -128 and -127 as
     * bytes.
     */
    static final byte GLOBAL_VALUE_CODE_81 = (byte) 0x81;

    /**
     * Common value codes
     */
    static final byte COMMON_VALUE_CODE_00 = (byte) 0x00;

    /**
     * The common value codes 0 to 3 and 0x7f each hold the hex value written in their names.
     */
    static final byte COMMON_VALUE_CODE_01 = (byte) 0x01;

    static final byte COMMON_VALUE_CODE_02 = (byte) 0x02;

    static final byte COMMON_VALUE_CODE_03 = (byte) 0x03;

    /**
     * 0x7f is 127, the largest byte value, equal to SHORT_INTEGER_MAX and PARAMETER_CODE_7F.
     */
    static final byte COMMON_VALUE_CODE_7F = (byte) 0x7f;

}
