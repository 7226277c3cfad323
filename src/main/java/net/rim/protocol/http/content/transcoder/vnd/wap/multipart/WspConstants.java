/*
 * Declares, as constants only, the binary codes and matching text forms for header field names,
 * cache-control directives, media types, languages, charsets, request methods, parameters and a
 * few header values. Most groups come as a run of numeric codes beside a run of strings, and
 * nothing here links a code to its string, so any mapping lives in the code that reads these
 * names. Byte-typed codes above 127 are written as negative values, so comparing them with
 * unsigned input needs a cast or mask. There are no methods, and the only non-scalar members are
 * two arrays.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

/**
 * Every field is implicitly public, static and final, and the scalar and String fields are
 * compile-time constants that the compiler copies into each class using them. Changing a value
 * here therefore has no effect on a dependent class until that class is recompiled. Implementing
 * the interface lets a class use the names unqualified.
 */
public interface WspConstants
{
    // Binary header field codes
    public static final byte HEADER_ACCEPT = 0;
    /**
     * Codes run without gaps from 0 (HEADER_ACCEPT) to 58 (HEADER_TRAILER), and after that only
     * 61, 63 and 64 to 68 are defined. All fit in 0..127, so none needs a negative byte literal.
     */
    public static final byte HEADER_ACCEPT_CHARSET = 1;
    public static final byte HEADER_ACCEPT_ENCODING = 2;
    public static final byte HEADER_ACCEPT_LANGUAGE = 3;
    public static final byte HEADER_ACCEPT_RANGES = 4;
    public static final byte HEADER_AGE = 5;
    public static final byte HEADER_ALLOW = 6;
    public static final byte HEADER_AUTHORIZATION = 7;
    public static final byte HEADER_CACHE_CONTROL = 8;
    public static final byte HEADER_CONNECTION = 9;
    public static final byte HEADER_CONTENT_BASE = 10;
    public static final byte HEADER_CONTENT_ENCODING = 11;
    public static final byte HEADER_CONTENT_LANGUAGE = 12;
    public static final byte HEADER_CONTENT_LENGTH = 13;
    public static final byte HEADER_CONTENT_LOCATION = 14;
    public static final byte HEADER_CONTENT_MD5 = 15;
    public static final byte HEADER_CONTENT_RANGE = 16;
    /**
     * 17 is 0x11; with the 0x80 bit of SHORT_INTEGER_MASK set it becomes 0x91, which a Java byte
     * holds as -111.
     */
    public static final byte HEADER_CONTENT_TYPE = 17;
    public static final byte HEADER_DATE = 18;
    public static final byte HEADER_ETAG = 19;
    public static final byte HEADER_EXPIRES = 20;
    public static final byte HEADER_FROM = 21;
    public static final byte HEADER_HOST = 22;
    public static final byte HEADER_IF_MODIFIED_SINCE = 23;
    public static final byte HEADER_IF_MATCH = 24;
    public static final byte HEADER_IF_NONE_MATCH = 25;
    public static final byte HEADER_IF_RANGE = 26;
    public static final byte HEADER_IF_UNMODIFIED_SINCE = 27;
    public static final byte HEADER_LOCATION = 28;
    public static final byte HEADER_LAST_MODIFIED = 29;
    public static final byte HEADER_MAX_FORWARDS = 30;
    public static final byte HEADER_PRAGMA = 31;
    public static final byte HEADER_PROXY_AUTHENTICATE = 32;
    public static final byte HEADER_PROXY_AUTHORIZATION = 33;
    public static final byte HEADER_PUBLIC = 34;
    public static final byte HEADER_RANGE = 35;
    public static final byte HEADER_REFERER = 36;
    public static final byte HEADER_RETRY_AFTER = 37;
    public static final byte HEADER_SERVER = 38;
    public static final byte HEADER_TRANSFER_ENCODING = 39;
    public static final byte HEADER_UPGRADE = 40;
    public static final byte HEADER_USER_AGENT = 41;
    public static final byte HEADER_VARY = 42;
    public static final byte HEADER_VIA = 43;
    public static final byte HEADER_WARNING = 44;
    public static final byte HEADER_WWW_AUTHENTICATE = 45;
    public static final byte HEADER_CONTENT_DISPOSITION = 46;
    public static final byte HEADER_X_WAP_APPLICATION_ID = 47;
    public static final byte HEADER_X_WAP_CONTENT_URI = 48;
    public static final byte HEADER_X_WAP_INITIATOR_URI = 49;
    public static final byte HEADER_ACCEPT_APPLICATION = 50;
    public static final byte HEADER_BEARER_INDICATION = 51;
    public static final byte HEADER_PUSH_FLAG = 52;
    public static final byte HEADER_PROFILE = 53;
    public static final byte HEADER_PROFILE_DIFF = 54;
    public static final byte HEADER_PROFILE_WARNING = 55;
    public static final byte HEADER_EXPECT = 56;
    public static final byte HEADER_TE = 57;
    public static final byte HEADER_TRAILER = 58;
    /**
     * First code after the unassigned values 59 and 60; it has no string of its own, so the text
     * CACHE_CONTROL stands for both this code and HEADER_CACHE_CONTROL (8).
     */
    public static final byte HEADER_CACHE_CONTROL_V1_3 = 61;
    /**
     * 62 is unassigned, so an array indexed by header code from 0 to 68 would have 69 slots, with
     * 59, 60 and 62 left empty.
     */
    public static final byte HEADER_X_WAP_TOD = 63;
    public static final byte HEADER_CONTENT_ID = 64;
    public static final byte HEADER_SET_COOKIE = 65;
    public static final byte HEADER_COOKIE = 66;
    public static final byte HEADER_ENCODING_VERSION = 67;
    /**
     * The highest header code, 68. Its text is the same PROFILE_WARNING used for
     * HEADER_PROFILE_WARNING (55), so that name maps back to two codes.
     */
    public static final byte HEADER_PROFILE_WARNING_V1_4 = 68;
    // Binary cache-control directive codes
    public static final int CACHE_CONTROL_NO_CACHE = 128;
    /**
     * These directive codes are int rather than byte because they run from 128 to 138, above the
     * byte maximum of 127. Each is 0x80 plus a small index: 128 is 0x80 + 0 and 138 is 0x80 + 10.
     * Casting one to byte gives a negative value, for example (byte) 130 is -126.
     */
    public static final int CACHE_CONTROL_NO_STORE = 129;
    public static final int CACHE_CONTROL_MAX_AGE = 130;
    public static final int CACHE_CONTROL_MAX_STALE = 131;
    public static final int CACHE_CONTROL_MIN_FRESH = 132;
    public static final int CACHE_CONTROL_ONLY_IF_CACHED = 133;
    public static final int CACHE_CONTROL_PUBLIC = 134;
    public static final int CACHE_CONTROL_PRIVATE = 135;
    public static final int CACHE_CONTROL_NO_TRANSFORM = 136;
    public static final int CACHE_CONTROL_MUST_REVALIDATE = 137;
    public static final int CACHE_CONTROL_PROXY_REVALIDATE = 138;
    /**
     * Header names are all lower case. Each of the 64 header codes other than the two V1_3 and
     * V1_4 codes has one name in this run, in the same order as the codes.
     */
    public static final String ACCEPT = "accept";
    public static final String ACCEPT_CHARSET = "accept-charset";
    public static final String ACCEPT_ENCODING = "accept-encoding";
    public static final String ACCEPT_LANGUAGE = "accept-language";
    public static final String ACCEPT_RANGES = "accept-ranges";
    public static final String AGE = "age";
    public static final String ALLOW = "allow";
    public static final String AUTHORIZATION = "authorization";
    public static final String CACHE_CONTROL = "cache-control";
    public static final String CONNECTION = "connection";
    public static final String CONTENT_BASE = "content-base";
    public static final String CONTENT_ENCODING = "content-encoding";
    public static final String CONTENT_LANGUAGE = "content-language";
    public static final String CONTENT_LENGTH = "content-length";
    public static final String CONTENT_LOCATION = "content-location";
    public static final String CONTENT_MD5 = "content-md5";
    public static final String CONTENT_RANGE = "content-range";
    public static final String CONTENT_TYPE = "content-type";
    public static final String DATE = "date";
    public static final String ETAG = "etag";
    public static final String EXPIRES = "expires";
    public static final String FROM = "from";
    public static final String HOST = "host";
    public static final String IF_MODIFIED_SINCE = "if-modified-since";
    public static final String IF_MATCH = "if-match";
    public static final String IF_NONE_MATCH = "if-none-match";
    public static final String IF_RANGE = "if-range";
    public static final String IF_UNMODIFIED_SINCE = "if-unmodified-since";
    public static final String LOCATION = "location";
    public static final String LAST_MODIFIED = "last-modified";
    public static final String MAX_FORWARDS = "max-forwards";
    public static final String PRAGMA = "pragma";
    public static final String PROXY_AUTHENTICATE = "proxy-authenticate";
    public static final String PROXY_AUTHORIZATION = "proxy-authorization";
    public static final String PUBLIC = "public";
    public static final String RANGE = "range";
    public static final String REFERER = "referer";
    public static final String RETRY_AFTER = "retry-after";
    public static final String SERVER = "server";
    public static final String TRANSFER_ENCODING = "transfer-encoding";
    public static final String UPGRADE = "upgrade";
    public static final String USER_AGENT = "user-agent";
    public static final String VARY = "vary";
    public static final String VIA = "via";
    public static final String WARNING = "warning";
    public static final String WWW_AUTHENTICATE = "www-authenticate";
    public static final String CONTENT_DISPOSITION = "content-disposition";
    public static final String X_WAP_APPLICATION_ID = "x-wap-application-id";
    public static final String X_WAP_CONTENT_URI = "x-wap-content-uri";
    public static final String X_WAP_INITIATOR_URI = "x-wap-initiator-uri";
    public static final String ACCEPT_APPLICATION = "accept-application";
    public static final String BEARER_INDICATION = "bearer-indication";
    public static final String PUSH_FLAG = "push-flag";
    public static final String PROFILE = "profile";
    public static final String PROFILE_DIFF = "profile-diff";
    /**
     * Also the only text for HEADER_PROFILE_WARNING_V1_4, as no separate name is declared for that
     * code.
     */
    public static final String PROFILE_WARNING = "profile-warning";
    public static final String EXPECT = "expect";
    public static final String TE = "te";
    public static final String TRAILER = "trailer";
    public static final String X_WAP_TOD = "x-wap-tod";
    public static final String CONTENT_ID = "content-id";
    public static final String SET_COOKIE = "set-cookie";
    public static final String COOKIE = "cookie";
    public static final String ENCODING_VERSION = "encoding-version";
    /**
     * One name per CACHE_CONTROL_ code, in the same order from 128 to 138. Most start with a
     * capital letter, unlike the all-lower-case header names above, while public and private stay
     * lower case.
     */
    public static final String NO_CACHE = "No-cache";
    public static final String NO_STORE = "No-store";
    public static final String MAX_AGE = "Max-age";
    public static final String MAX_STALE = "Max-stale";
    public static final String MIN_FRESH = "Min-fresh";
    public static final String ONLY_IF_CACHE = "Only-if-cache";
    /**
     * Holds the same text as the header name PUBLIC, so the string alone does not tell the
     * directive from the header name.
     */
    public static final String PUBLIC_CACHE = "public";
    public static final String PRIVATE = "private";
    public static final String NO_TRANSFORM = "No-transform";
    public static final String MUST_REVALIDATE = "Must-revalidate";
    public static final String PROXY_REVALIDATE = "Proxy-revalidate";
    /**
     * Equals CONTENT_TYPE_APPLICATION_VND_WAP_SIA, the last of the content-type codes that run
     * without gaps from 0. Codes 0 to 52 give 53 values that can index an array directly, while
     * the three codes outside that run, 59, 60 and 69, would need an array of 70 slots.
     */
    public static final int LAST_CONTIGUOUS_CONTENT_TYPE_CODE = 52;
    /**
     * Media-type strings are not in the order of the CONTENT_TYPE_ codes: the two x-x968
     * certificate types sit beside the x509 ones here but have codes 43 and 44. Position in this
     * list therefore cannot pair a string with its code.
     */
    public static final String ANY_MEDIA = "*/*";
    public static final String TEXT_ANY = "text/*";
    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_PLAIN = "text/plain";
    public static final String TEXT_X_HDML = "text/x-hdml";
    public static final String TEXT_X_TTML = "text/x-ttml";
    public static final String TEXT_X_VCALENDAR = "text/x-vcalendar";
    public static final String TEXT_X_VCARD = "text/x-vcard";
    public static final String TEXT_VND_WAP_WML = "text/vnd.wap.wml";
    public static final String TEXT_VND_WAP_WMLSCRIPT = "text/vnd.wap.wmlscript";
    public static final String TEXT_VND_WAP_CHANNEL = "text/vnd.wap.channel";
    public static final String MULTIPART_ANY = "multipart/*";
    public static final String MULTIPART_MIXED = "multipart/mixed";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String MULTIPART_BYTERANGES = "multipart/byteranges";
    public static final String MULTIPART_ALTERNATIVE = "multipart/alternative";
    public static final String APPLICATION_ANY = "application/*";
    public static final String APPLICATION_JAVA_VM = "application/java-vm";
    public static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_X_HDMLC = "application/x-hdmlc";
    public static final String APPLICATION_VND_WAP_WMLC = "application/vnd.wap.wmlc";
    public static final String APPLICATION_VND_WAP_WMLSCRIPTC = "application/vnd.wap.wmlscriptc";
    public static final String APPLICATION_VND_WAP_CHANNELC = "application/vnd.wap.channelc";
    public static final String APPLICATION_VND_WAP_UAPROF = "application/vnd.wap.uaprof";
    public static final String APPLICATION_VND_WAP_WTLS_CA_CERTIFICATE = "application/vnd.wap.wtls-ca-certificate";
    public static final String APPLICATION_VND_WAP_WTLS_USER_CERTIFICATE = "application/vnd.wap.wtls-user-certificate";
    public static final String APPLICATION_X_X509_CA_CERT = "application/x-x509-ca-cert";
    public static final String APPLICATION_X_X509_USER_CERT = "application/x-x509-user-cert";
    public static final String APPLICATION_X_X968_CA_CERT = "application/x-x968-ca-cert";
    public static final String APPLICATION_X_X968_USER_CERT = "application/x-x968-user-cert";
    public static final String IMAGE_ANY = "image/*";
    public static final String IMAGE_GIF = "image/gif";
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String IMAGE_TIFF = "image/tiff";
    public static final String IMAGE_PNG = "image/png";
    public static final String IMAGE_VND_WAP_WBMP = "image/vnd.wap.wbmp";
    /**
     * The vnd.wap.multipart wildcard and the four subtypes after it take codes 34 to 38 in this
     * order, while multipart.related further down has 51, outside that run.
     */
    public static final String APPLICATION_VND_WAP_MULTIPART_ANY = "application/vnd.wap.multipart.*";
    public static final String APPLICATION_VND_WAP_MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";
    public static final String APPLICATION_VND_WAP_MULTIPART_FORM_DATA = "application/vnd.wap.multipart.form-data";
    public static final String APPLICATION_VND_WAP_MULTIPART_BYTERANGES = "application/vnd.wap.multipart.byteranges";
    public static final String APPLICATION_VND_WAP_MULTIPART_ALTERNATIVE = "application/vnd.wap.multipart.alternative";
    public static final String APPLICATION_XML = "application/xml";
    public static final String TEXT_XML = "text/xml";
    public static final String APPLICATION_VND_WAP_WBXML = "application/vnd.wap.wbxml";
    public static final String APPLICATION_X_X968_CROSS_CERT = "application/x-x968-cross-cert";
    /**
     * Text and application forms alternate here and in their codes: si 45 and sic 46, sl 47 and
     * slc 48, co 49 and coc 50.
     */
    public static final String TEXT_VND_WAP_SI = "text/vnd.wap.si";
    public static final String APPLICATION_VND_WAP_SIC = "application/vnd.wap.sic";
    public static final String TEXT_VND_WAP_SL = "text/vnd.wap.sl";
    public static final String APPLICATION_VND_WAP_SLC = "application/vnd.wap.slc";
    public static final String TEXT_VND_WAP_CO = "text/vnd.wap.co";
    public static final String APPLICATION_VND_WAP_COC = "application/vnd.wap.coc";
    public static final String APPLICATION_VND_WAP_MULTIPART_RELATED = "application/vnd.wap.multipart.related";
    public static final String APPLICATION_VND_WAP_SIA = "application/vnd.wap.sia";
    public static final String APPLICATION_XHTML_XML = "application/xhtml+xml";
    public static final String APPLICATION_WML_XML = "application/wml+xml";
    /**
     * Has no CONTENT_TYPE_ code in this interface, unlike the other +xml types around it, which
     * have 59, 60 and 69.
     */
    public static final String APPLICATION_VND_WAP_WML_XML = "application/vnd.wap.wml+xml";
    public static final String APPLICATION_VND_WAP_XHTML_XML = "application/vnd.wap.xhtml+xml";
    // Binary content type codes
    public static final byte CONTENT_TYPE_ANY_MEDIA = 0;
    public static final byte CONTENT_TYPE_TEXT_ANY = 1;
    public static final byte CONTENT_TYPE_TEXT_HTML = 2;
    public static final byte CONTENT_TYPE_TEXT_PLAIN = 3;
    public static final byte CONTENT_TYPE_TEXT_X_HDML = 4;
    public static final byte CONTENT_TYPE_TEXT_X_TTML = 5;
    public static final byte CONTENT_TYPE_TEXT_X_VCALENDAR = 6;
    public static final byte CONTENT_TYPE_TEXT_X_VCARD = 7;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_WML = 8;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_WMLSCRIPT = 9;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_CHANNEL = 10;
    public static final byte CONTENT_TYPE_MULTIPART_ANY = 11;
    public static final byte CONTENT_TYPE_MULTIPART_MIXED = 12;
    public static final byte CONTENT_TYPE_MULTIPART_FORM_DATA = 13;
    public static final byte CONTENT_TYPE_MULTIPART_BYTERANGES = 14;
    public static final byte CONTENT_TYPE_MULTIPART_ALTERNATIVE = 15;
    public static final byte CONTENT_TYPE_APPLICATION_ANY = 16;
    public static final byte CONTENT_TYPE_APPLICATION_JAVA_VM = 17;
    public static final byte CONTENT_TYPE_APPLICATION_X_WWW_FORM_URLENCODED = 18;
    public static final byte CONTENT_TYPE_APPLICATION_X_HDMLC = 19;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WMLC = 20;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WMLSCRIPTC = 21;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_CHANNELC = 22;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_UAPROF = 23;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WTLS_CA_CERTIFICATE = 24;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WTLS_USER_CERTIFICATE = 25;
    public static final byte CONTENT_TYPE_APPLICATION_X_X509_CA_CERT = 26;
    public static final byte CONTENT_TYPE_APPLICATION_X_X509_USER_CERT = 27;
    public static final byte CONTENT_TYPE_IMAGE_ANY = 28;
    public static final byte CONTENT_TYPE_IMAGE_GIF = 29;
    public static final byte CONTENT_TYPE_IMAGE_JPEG = 30;
    public static final byte CONTENT_TYPE_IMAGE_TIFF = 31;
    public static final byte CONTENT_TYPE_IMAGE_PNG = 32;
    public static final byte CONTENT_TYPE_IMAGE_VND_WAP_WBMP = 33;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_ANY = 34;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_MIXED = 35;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_FORM_DATA = 36;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_BYTERANGES = 37;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_ALTERNATIVE = 38;
    public static final byte CONTENT_TYPE_APPLICATION_XML = 39;
    public static final byte CONTENT_TYPE_TEXT_XML = 40;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_WBXML = 41;
    public static final byte CONTENT_TYPE_APPLICATION_X_X968_CROSS_CERT = 42;
    public static final byte CONTENT_TYPE_APPLICATION_X_X968_CA_CERT = 43;
    public static final byte CONTENT_TYPE_APPLICATION_X_X968_USER_CERT = 44;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_SI = 45;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SIC = 46;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_SL = 47;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SLC = 48;
    public static final byte CONTENT_TYPE_TEXT_VND_WAP_CO = 49;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_COC = 50;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_MULTIPART_RELATED = 51;
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_SIA = 52;
    /**
     * Codes 53 to 58 are unassigned. This code and the two after it are the only content-type
     * codes above LAST_CONTIGUOUS_CONTENT_TYPE_CODE.
     */
    public static final byte CONTENT_TYPE_APPLICATION_VND_WAP_XHTML_XML = 59;
    public static final byte CONTENT_TYPE_APPLICATION_WML_XML = 60;
    /**
     * 69 is the largest content-type code here, and 61 to 68 are unassigned.
     */
    public static final byte CONTENT_TYPE_APPLICATION_XHTML_XML = 69;
    /**
     * Matches the number of LANGUAGE_ codes: LANGUAGE_ANY plus 139 two-letter codes makes 140. All
     * 140 values are distinct and cover 1 to 127 and -128 to -116, with 0 unused. ISO_LANGUAGE_
     * has 139 entries, one fewer, because ANY has no ISO pair.
     */
    public static final short LANGUAGE_COUNT = 140;
    public static final String ASTERISK = "*";
    // Binary language codes, in the same order as the ISO 639 codes below
    public static final byte LANGUAGE_ANY = -128;
    /**
     * A Java byte is signed, so the negative codes here are above 127 when read unsigned:
     * LANGUAGE_ANY, -128, is 0x80 (128), and LANGUAGE_RM, -116, is 0x8C (140). An int from
     * InputStream.read() is 0..255, so it must be cast to byte, or the constant masked with 0xFF,
     * before comparing, because 128 == -128 is false.
     */
    public static final byte LANGUAGE_AA = 1;
    public static final byte LANGUAGE_AB = 2;
    public static final byte LANGUAGE_AF = 3;
    public static final byte LANGUAGE_AM = 4;
    public static final byte LANGUAGE_AR = 5;
    public static final byte LANGUAGE_AS = 6;
    public static final byte LANGUAGE_AY = 7;
    public static final byte LANGUAGE_AZ = 8;
    public static final byte LANGUAGE_BA = 9;
    public static final byte LANGUAGE_BE = 10;
    public static final byte LANGUAGE_BG = 11;
    public static final byte LANGUAGE_BH = 12;
    public static final byte LANGUAGE_BI = 13;
    public static final byte LANGUAGE_BN = 14;
    public static final byte LANGUAGE_BO = 15;
    public static final byte LANGUAGE_BR = 16;
    public static final byte LANGUAGE_CA = 17;
    public static final byte LANGUAGE_CO = 18;
    public static final byte LANGUAGE_CS = 19;
    public static final byte LANGUAGE_CY = 20;
    public static final byte LANGUAGE_DA = 21;
    public static final byte LANGUAGE_DE = 22;
    public static final byte LANGUAGE_DZ = 23;
    public static final byte LANGUAGE_EL = 24;
    public static final byte LANGUAGE_EN = 25;
    public static final byte LANGUAGE_EO = 26;
    public static final byte LANGUAGE_ES = 27;
    public static final byte LANGUAGE_ET = 28;
    public static final byte LANGUAGE_EU = 29;
    public static final byte LANGUAGE_FA = 30;
    public static final byte LANGUAGE_FI = 31;
    public static final byte LANGUAGE_FJ = 32;
    /**
     * First of the twelve two-letter codes given a negative value. Because FO takes -126, the
     * value 33 that would come next in sequence is used later by LANGUAGE_UR.
     */
    public static final byte LANGUAGE_FO = -126;
    public static final byte LANGUAGE_FR = 34;
    /**
     * FY takes -125, which leaves 35 free for LANGUAGE_UZ.
     */
    public static final byte LANGUAGE_FY = -125;
    public static final byte LANGUAGE_GA = 36;
    public static final byte LANGUAGE_GD = 37;
    public static final byte LANGUAGE_GL = 38;
    public static final byte LANGUAGE_GN = 39;
    public static final byte LANGUAGE_GU = 40;
    public static final byte LANGUAGE_HA = 41;
    public static final byte LANGUAGE_HE = 42;
    public static final byte LANGUAGE_HI = 43;
    public static final byte LANGUAGE_HR = 44;
    public static final byte LANGUAGE_HU = 45;
    public static final byte LANGUAGE_HY = 46;
    public static final byte LANGUAGE_IA = -124;
    public static final byte LANGUAGE_ID = 48;
    public static final byte LANGUAGE_IE = -122;
    public static final byte LANGUAGE_IK = -121;
    public static final byte LANGUAGE_IS = 51;
    public static final byte LANGUAGE_IT = 52;
    public static final byte LANGUAGE_IU = -119;
    public static final byte LANGUAGE_JA = 54;
    public static final byte LANGUAGE_JW = 55;
    public static final byte LANGUAGE_KA = 56;
    public static final byte LANGUAGE_KK = 57;
    public static final byte LANGUAGE_KL = -118;
    public static final byte LANGUAGE_KM = 59;
    public static final byte LANGUAGE_KN = 60;
    public static final byte LANGUAGE_KO = 61;
    public static final byte LANGUAGE_KS = 62;
    public static final byte LANGUAGE_KU = 63;
    public static final byte LANGUAGE_KY = 64;
    public static final byte LANGUAGE_LA = -117;
    public static final byte LANGUAGE_LN = 66;
    public static final byte LANGUAGE_LO = 67;
    public static final byte LANGUAGE_LT = 68;
    public static final byte LANGUAGE_LV = 69;
    public static final byte LANGUAGE_MG = 70;
    public static final byte LANGUAGE_MI = 71;
    public static final byte LANGUAGE_MK = 72;
    public static final byte LANGUAGE_ML = 73;
    public static final byte LANGUAGE_MN = 74;
    public static final byte LANGUAGE_MO = 75;
    public static final byte LANGUAGE_MR = 76;
    public static final byte LANGUAGE_MS = 77;
    public static final byte LANGUAGE_MT = 78;
    public static final byte LANGUAGE_MY = 79;
    /**
     * NA takes -127 (0x81), and the value 80 that would follow 79 goes to LANGUAGE_UK.
     */
    public static final byte LANGUAGE_NA = -127;
    public static final byte LANGUAGE_NE = 81;
    public static final byte LANGUAGE_NL = 82;
    public static final byte LANGUAGE_NO = 83;
    public static final byte LANGUAGE_OC = 84;
    public static final byte LANGUAGE_OM = 85;
    public static final byte LANGUAGE_OR = 86;
    public static final byte LANGUAGE_PA = 87;
    public static final byte LANGUAGE_PO = 88;
    public static final byte LANGUAGE_PS = 89;
    public static final byte LANGUAGE_PT = 90;
    public static final byte LANGUAGE_QU = 91;
    public static final byte LANGUAGE_RM = -116;
    public static final byte LANGUAGE_RN = 93;
    public static final byte LANGUAGE_RO = 94;
    public static final byte LANGUAGE_RU = 95;
    public static final byte LANGUAGE_RW = 96;
    public static final byte LANGUAGE_SA = 97;
    public static final byte LANGUAGE_SD = 98;
    public static final byte LANGUAGE_SG = 99;
    public static final byte LANGUAGE_SH = 100;
    public static final byte LANGUAGE_SI = 101;
    public static final byte LANGUAGE_SK = 102;
    public static final byte LANGUAGE_SL = 103;
    public static final byte LANGUAGE_SM = 104;
    public static final byte LANGUAGE_SN = 105;
    public static final byte LANGUAGE_SO = 106;
    public static final byte LANGUAGE_SQ = 107;
    public static final byte LANGUAGE_SR = 108;
    public static final byte LANGUAGE_SS = 109;
    public static final byte LANGUAGE_ST = 110;
    public static final byte LANGUAGE_SU = 111;
    public static final byte LANGUAGE_SV = 112;
    public static final byte LANGUAGE_SW = 113;
    public static final byte LANGUAGE_TA = 114;
    public static final byte LANGUAGE_TE = 115;
    public static final byte LANGUAGE_TG = 116;
    public static final byte LANGUAGE_TH = 117;
    public static final byte LANGUAGE_TI = 118;
    public static final byte LANGUAGE_TK = 119;
    public static final byte LANGUAGE_TL = 120;
    public static final byte LANGUAGE_TN = 121;
    public static final byte LANGUAGE_TO = 122;
    public static final byte LANGUAGE_TR = 123;
    public static final byte LANGUAGE_TS = 124;
    public static final byte LANGUAGE_TT = 125;
    public static final byte LANGUAGE_TW = 126;
    /**
     * UG holds 127, the largest positive byte. Every language after it except VO and YI takes a
     * value left free by one of the negative codes above, which is why UK to ZU are out of numeric
     * order.
     */
    public static final byte LANGUAGE_UG = 127;
    public static final byte LANGUAGE_UK = 80;
    public static final byte LANGUAGE_UR = 33;
    public static final byte LANGUAGE_UZ = 35;
    public static final byte LANGUAGE_VI = 47;
    /**
     * VO takes -123 and YI takes -120, so both fall in the -128 to -116 block rather than in 1 to
     * 127.
     */
    public static final byte LANGUAGE_VO = -123;
    public static final byte LANGUAGE_WO = 49;
    public static final byte LANGUAGE_XH = 50;
    public static final byte LANGUAGE_YI = -120;
    public static final byte LANGUAGE_YO = 53;
    public static final byte LANGUAGE_ZA = 58;
    public static final byte LANGUAGE_ZH = 65;
    public static final byte LANGUAGE_ZU = 92;
    // ISO 639 language codes, two ASCII letters packed into a short
    public static final short ISO_LANGUAGE_AA = 24929;
    /**
     * Each value is the first letter's ASCII code times 256 plus the second's: AB is 0x61 * 256 +
     * 0x62 = 24832 + 98 = 24930.
     */
    public static final short ISO_LANGUAGE_AB = 24930;
    public static final short ISO_LANGUAGE_AF = 24934;
    public static final short ISO_LANGUAGE_AM = 24941;
    public static final short ISO_LANGUAGE_AR = 24946;
    public static final short ISO_LANGUAGE_AS = 24947;
    public static final short ISO_LANGUAGE_AY = 24953;
    public static final short ISO_LANGUAGE_AZ = 24954;
    /**
     * The first letter is the high byte, so this alphabetical list is also in ascending numeric
     * order: AZ at 24954 is followed by BA at 0x6261, which is 25185.
     */
    public static final short ISO_LANGUAGE_BA = 25185;
    public static final short ISO_LANGUAGE_BE = 25189;
    public static final short ISO_LANGUAGE_BG = 25191;
    public static final short ISO_LANGUAGE_BH = 25192;
    public static final short ISO_LANGUAGE_BI = 25193;
    public static final short ISO_LANGUAGE_BN = 25198;
    public static final short ISO_LANGUAGE_BO = 25199;
    public static final short ISO_LANGUAGE_BR = 25202;
    public static final short ISO_LANGUAGE_CA = 25441;
    public static final short ISO_LANGUAGE_CO = 25455;
    public static final short ISO_LANGUAGE_CS = 25459;
    public static final short ISO_LANGUAGE_CY = 25465;
    public static final short ISO_LANGUAGE_DA = 25697;
    public static final short ISO_LANGUAGE_DE = 25701;
    public static final short ISO_LANGUAGE_DZ = 25722;
    public static final short ISO_LANGUAGE_EL = 25964;
    /**
     * 'e' is 0x65 and 'n' is 0x6E, so EN is 0x656E, which is 25966.
     */
    public static final short ISO_LANGUAGE_EN = 25966;
    public static final short ISO_LANGUAGE_EO = 25967;
    public static final short ISO_LANGUAGE_ES = 25971;
    public static final short ISO_LANGUAGE_ET = 25972;
    public static final short ISO_LANGUAGE_EU = 25973;
    public static final short ISO_LANGUAGE_FA = 26209;
    public static final short ISO_LANGUAGE_FI = 26217;
    public static final short ISO_LANGUAGE_FJ = 26218;
    public static final short ISO_LANGUAGE_FO = 26223;
    public static final short ISO_LANGUAGE_FR = 26226;
    public static final short ISO_LANGUAGE_FY = 26233;
    public static final short ISO_LANGUAGE_GA = 26465;
    public static final short ISO_LANGUAGE_GD = 26468;
    public static final short ISO_LANGUAGE_GL = 26476;
    public static final short ISO_LANGUAGE_GN = 26478;
    public static final short ISO_LANGUAGE_GU = 26485;
    public static final short ISO_LANGUAGE_HA = 26721;
    public static final short ISO_LANGUAGE_HE = 26725;
    public static final short ISO_LANGUAGE_HI = 26729;
    public static final short ISO_LANGUAGE_HR = 26738;
    public static final short ISO_LANGUAGE_HU = 26741;
    public static final short ISO_LANGUAGE_HY = 26745;
    public static final short ISO_LANGUAGE_IA = 26977;
    public static final short ISO_LANGUAGE_ID = 26980;
    public static final short ISO_LANGUAGE_IE = 26981;
    public static final short ISO_LANGUAGE_IK = 26987;
    public static final short ISO_LANGUAGE_IS = 26995;
    public static final short ISO_LANGUAGE_IT = 26996;
    public static final short ISO_LANGUAGE_IU = 26997;
    public static final short ISO_LANGUAGE_JA = 27233;
    public static final short ISO_LANGUAGE_JW = 27255;
    public static final short ISO_LANGUAGE_KA = 27489;
    public static final short ISO_LANGUAGE_KK = 27499;
    public static final short ISO_LANGUAGE_KL = 27500;
    public static final short ISO_LANGUAGE_KM = 27501;
    public static final short ISO_LANGUAGE_KN = 27502;
    public static final short ISO_LANGUAGE_KO = 27503;
    public static final short ISO_LANGUAGE_KS = 27507;
    public static final short ISO_LANGUAGE_KU = 27509;
    public static final short ISO_LANGUAGE_KY = 27513;
    public static final short ISO_LANGUAGE_LA = 27745;
    public static final short ISO_LANGUAGE_LN = 27758;
    public static final short ISO_LANGUAGE_LO = 27759;
    public static final short ISO_LANGUAGE_LT = 27764;
    public static final short ISO_LANGUAGE_LV = 27766;
    public static final short ISO_LANGUAGE_MG = 28007;
    public static final short ISO_LANGUAGE_MI = 28009;
    public static final short ISO_LANGUAGE_MK = 28011;
    public static final short ISO_LANGUAGE_ML = 28012;
    public static final short ISO_LANGUAGE_MN = 28014;
    public static final short ISO_LANGUAGE_MO = 28015;
    public static final short ISO_LANGUAGE_MR = 28018;
    public static final short ISO_LANGUAGE_MS = 28019;
    public static final short ISO_LANGUAGE_MT = 28020;
    public static final short ISO_LANGUAGE_MY = 28025;
    public static final short ISO_LANGUAGE_NA = 28257;
    public static final short ISO_LANGUAGE_NE = 28261;
    public static final short ISO_LANGUAGE_NL = 28268;
    public static final short ISO_LANGUAGE_NO = 28271;
    public static final short ISO_LANGUAGE_OC = 28515;
    public static final short ISO_LANGUAGE_OM = 28525;
    public static final short ISO_LANGUAGE_OR = 28530;
    public static final short ISO_LANGUAGE_PA = 28769;
    public static final short ISO_LANGUAGE_PO = 28783;
    public static final short ISO_LANGUAGE_PS = 28787;
    public static final short ISO_LANGUAGE_PT = 28788;
    public static final short ISO_LANGUAGE_QU = 29045;
    public static final short ISO_LANGUAGE_RM = 29293;
    public static final short ISO_LANGUAGE_RN = 29294;
    public static final short ISO_LANGUAGE_RO = 29295;
    public static final short ISO_LANGUAGE_RU = 29301;
    public static final short ISO_LANGUAGE_RW = 29303;
    public static final short ISO_LANGUAGE_SA = 29537;
    public static final short ISO_LANGUAGE_SD = 29540;
    public static final short ISO_LANGUAGE_SG = 29543;
    public static final short ISO_LANGUAGE_SH = 29544;
    public static final short ISO_LANGUAGE_SI = 29545;
    public static final short ISO_LANGUAGE_SK = 29547;
    public static final short ISO_LANGUAGE_SL = 29548;
    public static final short ISO_LANGUAGE_SM = 29549;
    public static final short ISO_LANGUAGE_SN = 29550;
    public static final short ISO_LANGUAGE_SO = 29551;
    public static final short ISO_LANGUAGE_SQ = 29553;
    public static final short ISO_LANGUAGE_SR = 29554;
    public static final short ISO_LANGUAGE_SS = 29555;
    public static final short ISO_LANGUAGE_ST = 29556;
    public static final short ISO_LANGUAGE_SU = 29557;
    public static final short ISO_LANGUAGE_SV = 29558;
    public static final short ISO_LANGUAGE_SW = 29559;
    public static final short ISO_LANGUAGE_TA = 29793;
    public static final short ISO_LANGUAGE_TE = 29797;
    public static final short ISO_LANGUAGE_TG = 29799;
    public static final short ISO_LANGUAGE_TH = 29800;
    public static final short ISO_LANGUAGE_TI = 29801;
    public static final short ISO_LANGUAGE_TK = 29803;
    public static final short ISO_LANGUAGE_TL = 29804;
    public static final short ISO_LANGUAGE_TN = 29806;
    public static final short ISO_LANGUAGE_TO = 29807;
    public static final short ISO_LANGUAGE_TR = 29810;
    public static final short ISO_LANGUAGE_TS = 29811;
    public static final short ISO_LANGUAGE_TT = 29812;
    public static final short ISO_LANGUAGE_TW = 29815;
    public static final short ISO_LANGUAGE_UG = 30055;
    public static final short ISO_LANGUAGE_UK = 30059;
    public static final short ISO_LANGUAGE_UR = 30066;
    public static final short ISO_LANGUAGE_UZ = 30074;
    public static final short ISO_LANGUAGE_VI = 30313;
    public static final short ISO_LANGUAGE_VO = 30319;
    public static final short ISO_LANGUAGE_WO = 30575;
    public static final short ISO_LANGUAGE_XH = 30824;
    public static final short ISO_LANGUAGE_YI = 31081;
    public static final short ISO_LANGUAGE_YO = 31087;
    public static final short ISO_LANGUAGE_ZA = 31329;
    public static final short ISO_LANGUAGE_ZH = 31336;
    /**
     * The largest value, 0x7A75. Lower-case letters end at 0x7A, so every packed pair stays below
     * 0x7FFF and fits in a positive short.
     */
    public static final short ISO_LANGUAGE_ZU = 31349;
    /**
     * Declared with the charset codes but placed apart from the block marked as IANA values below.
     * Its text name is CHARSET_GSM_DEFAULT_ALPHABET.
     */
    public static final short CHARSET_CODE_GSM_DEFAULT_ALPHABET = 2999;
    /**
     * Charset names are lower case except the mixed-case shift_JIS, and each has a CHARSET_CODE_
     * partner with the same suffix.
     */
    public static final String CHARSET_BIG5 = "big5";
    public static final String CHARSET_ISO_10646_UCS_2 = "iso-10646-ucs-2";
    public static final String CHARSET_ISO_8859_1 = "iso-8859-1";
    public static final String CHARSET_ISO_8859_2 = "iso-8859-2";
    public static final String CHARSET_ISO_8859_3 = "iso-8859-3";
    public static final String CHARSET_ISO_8859_4 = "iso-8859-4";
    public static final String CHARSET_ISO_8859_5 = "iso-8859-5";
    public static final String CHARSET_ISO_8859_6 = "iso-8859-6";
    public static final String CHARSET_ISO_8859_7 = "iso-8859-7";
    public static final String CHARSET_ISO_8859_8 = "iso-8859-8";
    public static final String CHARSET_ISO_8859_9 = "iso-8859-9";
    public static final String CHARSET_SHIFT_JIS = "shift_JIS";
    public static final String CHARSET_US_ASCII = "us-ascii";
    public static final String CHARSET_UTF_8 = "utf-8";
    public static final String CHARSET_UTF_16 = "utf-16";
    public static final String CHARSET_UTF_16BE = "utf-16be";
    public static final String CHARSET_UTF_16LE = "utf-16le";
    public static final String CHARSET_WINDOWS_1252 = "windows-1252";
    public static final String CHARSET_GB2312 = "gb2312";
    public static final String CHARSET_GSM_DEFAULT_ALPHABET = "gsm-default-alphabet";
    // IANA MIBenum charset codes
    public static final short CHARSET_CODE_BIG5 = 2026;
    /**
     * Charset codes are short because several exceed the byte range, for example BIG5 at 2026 and
     * WINDOWS_1252 at 2252. The largest, 2999 for the GSM alphabet, is still well under the short
     * maximum of 32767.
     */
    public static final short CHARSET_CODE_ISO_10646_UCS_2 = 1000;
    public static final short CHARSET_CODE_ISO_8859_1 = 4;
    public static final short CHARSET_CODE_ISO_8859_2 = 5;
    public static final short CHARSET_CODE_ISO_8859_3 = 6;
    public static final short CHARSET_CODE_ISO_8859_4 = 7;
    public static final short CHARSET_CODE_ISO_8859_5 = 8;
    public static final short CHARSET_CODE_ISO_8859_6 = 9;
    public static final short CHARSET_CODE_ISO_8859_7 = 10;
    public static final short CHARSET_CODE_ISO_8859_8 = 11;
    public static final short CHARSET_CODE_ISO_8859_9 = 12;
    public static final short CHARSET_CODE_SHIFT_JIS = 17;
    public static final short CHARSET_CODE_US_ASCII = 3;
    /**
     * 106 is the only code in this block between 17 and 1000.
     */
    public static final short CHARSET_CODE_UTF_8 = 106;
    /**
     * The three UTF-16 codes sit together: 1013 for utf-16be, 1014 for utf-16le and 1015 for plain
     * utf-16.
     */
    public static final short CHARSET_CODE_UTF_16 = 1015;
    public static final short CHARSET_CODE_UTF_16BE = 1013;
    public static final short CHARSET_CODE_UTF_16LE = 1014;
    public static final short CHARSET_CODE_WINDOWS_1252 = 2252;
    public static final short CHARSET_CODE_GB2312 = 2025;
    // Binary request method codes
    public static final byte METHOD_GET = 64;
    /**
     * Method codes form two runs: 64 to 68 (0x40 to 0x44) for GET, OPTIONS, HEAD, DELETE and
     * TRACE, and 96 to 97 (0x60 to 0x61) for POST and PUT. All are positive, so they compare with
     * an unsigned read without masking.
     */
    public static final byte METHOD_OPTIONS = 65;
    public static final byte METHOD_HEAD = 66;
    public static final byte METHOD_DELETE = 67;
    public static final byte METHOD_TRACE = 68;
    public static final byte METHOD_POST = 96;
    public static final byte METHOD_PUT = 97;
    /**
     * Method names are upper case and follow the same order as the METHOD_ codes.
     */
    public static final String GET = "GET";
    public static final String OPTIONS = "OPTIONS";
    public static final String HEAD = "HEAD";
    public static final String DELETE = "DELETE";
    public static final String TRACE = "TRACE";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    /**
     * Single-character separator strings. QUOTE holds one double-quote character, escaped in the
     * literal.
     */
    public static final String COMMA = ",";
    public static final String DOT = ".";
    public static final String SEMICOLON = ";";
    public static final String EQUALS = "=";
    public static final String QUOTE = "\"";
    /**
     * Lower-case parameter name, whereas PARAM_NAMES spells the same parameter "Q".
     */
    public static final String Q_PARAM = "q";
    /**
     * Two format flags, 0 and 1. FORMAT_TEXT shares the value 0 with many other constants here, so
     * a stored 0 means nothing without knowing which group it belongs to.
     */
    public static final byte FORMAT_TEXT = 0;
    public static final byte FORMAT_BINARY = 1;
    /**
     * Value-type tags numbered 0 to 6 without gaps, with VALUE_TYPE_UNTYPED set apart at 127.
     */
    public static final byte VALUE_TYPE_Q_VALUE = 0;
    public static final byte VALUE_TYPE_CHARSET = 1;
    public static final byte VALUE_TYPE_VERSION = 2;
    public static final byte VALUE_TYPE_INTEGER = 3;
    public static final byte VALUE_TYPE_TEXT = 4;
    public static final byte VALUE_TYPE_FIELD_NAME = 5;
    public static final byte VALUE_TYPE_SHORT_INTEGER = 6;
    /**
     * 127 is the largest positive byte and the same value as TEXT_QUOTE and
     * APPLICATION_ID_UNKNOWN. Like the other tags, it compares with an unsigned read without
     * masking.
     */
    public static final byte VALUE_TYPE_UNTYPED = 127;
    /**
     * These three codes equal the positions of "Q", "Charset" and "Level" in PARAM_NAMES, so
     * PARAM_NAMES[PARAMETER_LEVEL] is "Level".
     */
    public static final byte PARAMETER_Q = 0;
    public static final byte PARAMETER_CHARSET = 1;
    public static final byte PARAMETER_LEVEL = 2;
    /**
     * Equals the length of PARAM_NAMES, 11, so 0 to 10 are the valid indexes into that array.
     */
    public static final byte PARAMETER_COUNT = 11;
    /**
     * Unlike the scalar constants, this array is not a compile-time constant, so it is not copied
     * into the classes that use it. Its index is the parameter code. "Type" appears at both index
     * 3 and index 8, so that name alone does not identify one code.
     */
    public static final String[] PARAM_NAMES = { "Q", "Charset", "Level", "Type", "Name", "Filename", "Differences", "Padding", "Type", "Start", "Start-info" };
    /**
     * Each element equals its own index, from 0 at index 0 to 11 at index 11.
     */
    public static final byte[] PARAMETER_CODES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    /**
     * Shares the value 0 with NO_VALUE and many codes above, so a zero byte can only be read as
     * one of these once its position in the data is known.
     */
    public static final byte END_OF_STRING = 0;
    public static final byte NO_VALUE = 0;
    /**
     * 127 is the largest value a positive byte holds, so this marker compares with an unsigned
     * read without masking, unlike the negative codes below.
     */
    public static final byte TEXT_QUOTE = 127;
    /**
     * Byte.MIN_VALUE is -128, bit pattern 0x80, the top bit of a byte. Setting it on a small
     * number gives a negative byte: (byte) (5 | SHORT_INTEGER_MASK) is 0x85, or -123, and b & 0x7F
     * gets the 5 back.
     */
    public static final byte SHORT_INTEGER_MASK = Byte.MIN_VALUE;
    /**
     * 31 (0x1F) lies between the small positive codes and the 127 of TEXT_QUOTE, and like both it
     * needs no masking when compared.
     */
    public static final byte LENGTH_QUOTE = 31;
    /**
     * The three encoding codes are SHORT_INTEGER_MASK with 0, 1 and 2 in the low bits: gzip is
     * -128 (0x80), compress -127 (0x81) and deflate -126 (0x82). Against an int from
     * InputStream.read() they need (byte) or & 0xFF first, since 0x80 read that way is 128, not
     * -128.
     */
    public static final byte CONTENT_ENCODING_GZIP_CODE = Byte.MIN_VALUE;
    public static final byte CONTENT_ENCODING_COMPRESS_CODE = -127;
    public static final byte CONTENT_ENCODING_DEFLATE_CODE = -126;
    /**
     * Text forms for the three encoding codes above, in the same order and each with a leading
     * capital.
     */
    public static final String ENCODING_GZIP = "Gzip";
    public static final String ENCODING_COMPRESS = "Compress";
    public static final String ENCODING_DEFLATE = "Deflate";
    /**
     * Same 0x80 and 0x81 pattern as the encoding codes: none is -128 and bytes is -127. These byte
     * values repeat across groups, so a code only has meaning together with the header it belongs
     * to.
     */
    public static final byte ACCEPT_RANGES_NONE_CODE = Byte.MIN_VALUE;
    public static final byte ACCEPT_RANGES_BYTES_CODE = -127;
    /**
     * Lower-case names for the two accept-ranges codes, in code order.
     */
    public static final String NONE = "none";
    public static final String BYTES = "bytes";
    /**
     * The only authentication code, 0x80. Its text form BASIC is capitalised like the encoding
     * names.
     */
    public static final byte AUTHENTICATION_BASIC_CODE = Byte.MIN_VALUE;
    public static final String BASIC = "Basic";
    /**
     * Connection and transfer-encoding each define one code, both -128 (0x80), with the text forms
     * CLOSE and CHUNKED.
     */
    public static final byte CONNECTION_CLOSE_CODE = Byte.MIN_VALUE;
    public static final String CLOSE = "Close";
    public static final byte TRANSFER_ENCODING_CHUNKED_CODE = Byte.MIN_VALUE;
    public static final String CHUNKED = "Chunked";
    /**
     * Form-data is 0x80 and attachment is 0x81. Unlike most groups, these disposition codes have
     * no text strings in this interface.
     */
    public static final byte DISPOSITION_FORM_DATA_CODE = Byte.MIN_VALUE;
    public static final byte DISPOSITION_ATTACHMENT_CODE = -127;
    /**
     * Application IDs run from 0 to 3, with APPLICATION_ID_UNKNOWN set apart at 127. All are
     * positive bytes, and 0 is also the value of many other constants.
     */
    public static final byte APPLICATION_ID_ANY = 0;
    public static final byte APPLICATION_ID_PUSH_SIA = 1;
    public static final byte APPLICATION_ID_WML_UA = 2;
    public static final byte APPLICATION_ID_WTA_UA = 3;
    public static final byte APPLICATION_ID_UNKNOWN = 127;
}
