/*
 * Holds the numeric codes and string tokens for WAP header encoding: header names, media types,
 * language and character-set codes, parameter names, content encodings and single-value tokens.
 * Every field is implicitly public, static and final. The primitive and String fields are
 * compile-time constants, so changing one means recompiling every class that reads it. Codes are
 * stored as byte, short or int, and byte codes of 0x80 and above are negative in Java, so
 * comparing them with unsigned stream values needs a 0xFF mask. Several values and strings repeat
 * under different names, so a value alone does not always say which constant it is.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

/**
 * The purpose of this interface is to provide a centralized location wherein
 * constants pertaining to WAP header encoding are kept.
 */

public interface WapHeaderConstants
{
    /**
     * Each HEADER_CODE equals its name's hex suffix and lies between 0x00 and 0x44, below 0x80.
     * The byte casts therefore keep every value positive, and no 0xFF mask is needed to compare
     * them with unsigned bytes.
     */
    byte HEADER_CODE_00 = (byte) 0x00;
    byte HEADER_CODE_01 = (byte) 0x01;
    byte HEADER_CODE_02 = (byte) 0x02;
    byte HEADER_CODE_03 = (byte) 0x03;
    byte HEADER_CODE_04 = (byte) 0x04;
    byte HEADER_CODE_05 = (byte) 0x05;
    byte HEADER_CODE_06 = (byte) 0x06;
    byte HEADER_CODE_07 = (byte) 0x07;
    byte HEADER_CODE_08 = (byte) 0x08;
    byte HEADER_CODE_09 = (byte) 0x09;
    byte HEADER_CODE_0A = (byte) 0x0A;
    byte HEADER_CODE_0B = (byte) 0x0B;
    byte HEADER_CODE_0C = (byte) 0x0C;
    byte HEADER_CODE_0D = (byte) 0x0D;
    byte HEADER_CODE_0E = (byte) 0x0E;
    byte HEADER_CODE_0F = (byte) 0x0F;
    byte HEADER_CODE_10 = (byte) 0x10;
    byte HEADER_CODE_11 = (byte) 0x11;
    byte HEADER_CODE_12 = (byte) 0x12;
    byte HEADER_CODE_13 = (byte) 0x13;
    byte HEADER_CODE_14 = (byte) 0x14;
    byte HEADER_CODE_15 = (byte) 0x15;
    byte HEADER_CODE_16 = (byte) 0x16;
    byte HEADER_CODE_17 = (byte) 0x17;
    byte HEADER_CODE_18 = (byte) 0x18;
    byte HEADER_CODE_19 = (byte) 0x19;
    byte HEADER_CODE_1A = (byte) 0x1A;
    byte HEADER_CODE_1B = (byte) 0x1B;
    byte HEADER_CODE_1C = (byte) 0x1C;
    byte HEADER_CODE_1D = (byte) 0x1D;
    byte HEADER_CODE_1E = (byte) 0x1E;
    byte HEADER_CODE_1F = (byte) 0x1F;
    byte HEADER_CODE_20 = (byte) 0x20;
    byte HEADER_CODE_21 = (byte) 0x21;
    byte HEADER_CODE_22 = (byte) 0x22;
    byte HEADER_CODE_23 = (byte) 0x23;
    byte HEADER_CODE_24 = (byte) 0x24;
    byte HEADER_CODE_25 = (byte) 0x25;
    byte HEADER_CODE_26 = (byte) 0x26;
    byte HEADER_CODE_27 = (byte) 0x27;
    byte HEADER_CODE_28 = (byte) 0x28;
    byte HEADER_CODE_29 = (byte) 0x29;
    byte HEADER_CODE_2A = (byte) 0x2A;
    byte HEADER_CODE_2B = (byte) 0x2B;
    byte HEADER_CODE_2C = (byte) 0x2C;
    byte HEADER_CODE_2D = (byte) 0x2D;
    byte HEADER_CODE_2E = (byte) 0x2E;
    byte HEADER_CODE_2F = (byte) 0x2F;
    byte HEADER_CODE_30 = (byte) 0x30;
    byte HEADER_CODE_31 = (byte) 0x31;
    byte HEADER_CODE_32 = (byte) 0x32;
    byte HEADER_CODE_33 = (byte) 0x33;
    byte HEADER_CODE_34 = (byte) 0x34;
    byte HEADER_CODE_35 = (byte) 0x35;
    byte HEADER_CODE_36 = (byte) 0x36;
    byte HEADER_CODE_37 = (byte) 0x37;
    byte HEADER_CODE_38 = (byte) 0x38;
    byte HEADER_CODE_39 = (byte) 0x39;
    /**
     * The run breaks here: 0x3A is followed by 0x3D and then 0x3F, so there is no HEADER_CODE_3B,
     * 3C or 3E, and from 0x40 the run resumes up to 0x44.
     */
    byte HEADER_CODE_3A = (byte) 0x3A;
    byte HEADER_CODE_3D = (byte) 0x3D;
    byte HEADER_CODE_3F = (byte) 0x3F;
    byte HEADER_CODE_40 = (byte) 0x40;
    byte HEADER_CODE_41 = (byte) 0x41;
    byte HEADER_CODE_42 = (byte) 0x42;
    byte HEADER_CODE_43 = (byte) 0x43;
    byte HEADER_CODE_44 = (byte) 0x44;

    /**
     * CODE_80 to CODE_8A are ints holding 128 to 138. Byte constants with the same hex suffix hold
     * negative values, so TABLE_CODE_80 == CODE_80 is false (-128 vs 128) while (TABLE_CODE_80 &
     * 0xFF) == CODE_80 is true.
     */
    int CODE_80 = 0x80;
    int CODE_81 = 0x81;
    int CODE_82 = 0x82;
    int CODE_83 = 0x83;
    int CODE_84 = 0x84;
    int CODE_85 = 0x85;
    int CODE_86 = 0x86;
    int CODE_87 = 0x87;
    int CODE_88 = 0x88;
    int CODE_89 = 0x89;
    int CODE_8A = 0x8A;
    
    
    /**
     * Header names are all lowercase, so a header spelled Content-Type matches CONTENT_TYPE only
     * through a case-insensitive test such as CaseInsensitiveStrings.equalsIgnoreCase, not through
     * equals.
     */
    String ACCEPT = "accept";
    String ACCEPT_CHARSET = "accept-charset";
    String ACCEPT_ENCODING = "accept-encoding";
    String ACCEPT_LANGUAGE = "accept-language";
    String ACCEPT_RANGES = "accept-ranges";
    String AGE = "age";
    String ALLOW = "allow";
    String AUTHORIZATION = "authorization";
    String CACHE_CONTROL = "cache-control";
    String CONNECTION = "connection";
    String CONTENT_BASE = "content-base";
    String CONTENT_ENCODING = "content-encoding";
    String CONTENT_LANGUAGE = "content-language";
    String CONTENT_LENGTH = "content-length";
    String CONTENT_LOCATION = "content-location";
    String CONTENT_MD5 = "content-md5";
    String CONTENT_RANGE = "content-range";
    String CONTENT_TYPE = "content-type";
    String DATE = "date";
    String ETAG = "etag";
    String EXPIRES = "expires";
    String FROM = "from";
    String HOST = "host";
    String IF_MODIFIED_SINCE = "if-modified-since";
    String IF_MATCH = "if-match";
    String IF_NONE_MATCH = "if-none-match";
    String IF_RANGE = "if-range";
    String IF_UNMODIFIED_SINCE = "if-unmodified-since";
    String LOCATION = "location";
    String LAST_MODIFIED = "last-modified";
    String MAX_FORWARDS = "max-forwards";
    String PRAGMA = "pragma";
    String PROXY_AUTHENTICATE = "proxy-authenticate";
    String PROXY_AUTHORIZATION = "proxy-authorization";
    String PUBLIC = "public";
    String RANGE = "range";
    String REFERER = "referer";
    String RETRY_AFTER = "retry-after";
    String SERVER = "server";
    String TRANSFER_ENCODING = "transfer-encoding";
    String UPGRADE = "upgrade";
    String USER_AGENT = "user-agent";
    String VARY = "vary";
    String VIA = "via";
    String WARNING = "warning";
    String WWW_AUTHENTICATE = "www-authenticate";
    String CONTENT_DISPOSITION = "content-disposition";
    String X_WAP_APPLICATION_ID = "x-wap-application-id";
    String X_WAP_CONTENT_URI = "x-wap-content-uri";
    String X_WAP_INITIATOR_URI = "x-wap-initiator-uri";
    String ACCEPT_APPLICATION = "accept-application";
    String BEARER_INDICATION = "bearer-indication";
    String PUSH_FLAG = "push-flag";
    String PROFILE = "profile";
    String PROFILE_DIFF = "profile-diff";
    String PROFILE_WARNING = "profile-warning";
    String EXPECT = "expect";
    String TE = "te";
    String TRAILER = "trailer";
    String X_WAP_TOD = "x-wap-tod";
    String CONTENT_ID = "content-id";
    String SET_COOKIE = "set-cookie";
    String COOKIE = "cookie";
    String ENCODING_VERSION = "encoding-version";
    /**
     * These cache-control tokens begin with a capital letter, unlike the header names above. Exact
     * equals against lowercase input such as no-cache is false, while equalsIgnoreCase treats them
     * alike.
     */
    String NO_CACHE = "No-cache";
    String NO_STORE = "No-store";
    String MAX_AGE = "Max-age";
    String MAX_STALE = "Max-stale";
    String MIN_FRESH = "Min-fresh";
    String ONLY_IF_CACHE = "Only-if-cache";
    /**
     * Same literal as PUBLIC. Java interns string literals, so PUBLIC == PUBLIC_CACHE is true and
     * the two cannot be told apart at run time.
     */
    String PUBLIC_CACHE = "public";
    String PRIVATE = "private";
    String NO_TRANSFORM = "No-transform";
    String MUST_REVALIDATE = "Must-revalidate";
    String PROXY_REVALIDATE = "Proxy-revalidate";
    // media type names
    int CODE_34 = 0x34;    
    
    String WILDCARD_ALL = "*/*";    
    String TEXT_WILDCARD = "text/*";    
    String TEXT_HTML = "text/html";  
    String TEXT_PLAIN = "text/plain";    
    String TEXT_X_HDML = "text/x-hdml";    
    String TEXT_X_TTML = "text/x-ttml";    
    String TEXT_X_VCALENDAR = "text/x-vcalendar";    
    String TEXT_X_VCARD = "text/x-vcard";    
    String TEXT_VND_WAP_WML = "text/vnd.wap.wml";    
    String TEXT_VND_WAP_WMLSCRIPT = "text/vnd.wap.wmlscript";        
    String TEXT_VND_WAP_CHANNEL = "text/vnd.wap.channel";     
    String MULTIPART_WILDCARD = "multipart/*";    
    String MULTIPART_MIXED = "multipart/mixed";   
    String MULTIPART_FORM_DATA = "multipart/form-data";  
    String MULTIPART_BYTERANGES = "multipart/byteranges";    
    String MULTIPART_ALTERNATIVE = "multipart/alternative";  
    String APPLICATION_WILDCARD = "application/*";   
    String APPLICATION_JAVA_VM = "application/java-vm";    
    String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";    
    String APPLICATION_X_HDMLC = "application/x-hdmlc";    
    String APPLICATION_VND_WAP_WMLC = "application/vnd.wap.wmlc";    
    String APPLICATION_VND_WAP_WMLSCRIPTC = "application/vnd.wap.wmlscriptc";    
    String APPLICATION_VND_WAP_CHANNELC = "application/vnd.wap.channelc";    
    String APPLICATION_VND_WAP_UAPROF = "application/vnd.wap.uaprof";    
    String APPLICATION_VND_WAP_WTLS_CA_CERTIFICATE =   "application/vnd.wap.wtls-ca-certificate";    
    String APPLICATION_VND_WAP_WTLS_USER_CERTIFICATE = "application/vnd.wap.wtls-user-certificate";  
    String APPLICATION_X_X509_CA_CERT = "application/x-x509-ca-cert";    
    String APPLICATION_X_X509_USER_CERT = "application/x-x509-user-cert";    
    String APPLICATION_X_X968_CA_CERT = "application/x-x968-ca-cert";    
    String APPLICATION_X_X968_USER_CERT = "application/x-x968-user-cert";    
    String IMAGE_WILDCARD = "image/*";  
    String IMAGE_GIF = "image/gif";  
    String IMAGE_JPEG = "image/jpeg";    
    String IMAGE_TIFF = "image/tiff";    
    String IMAGE_PNG = "image/png";    
    String IMAGE_VND_WAP_WBMP = "image/vnd.wap.wbmp";    
    /**
     * The vnd.wap.multipart types, including the .* wildcard form, are separate strings from the
     * plain multipart types, so multipart/mixed and application/vnd.wap.multipart.mixed never
     * compare equal.
     */
    String APPLICATION_VND_WAP_MULTIPART_WILDCARD = "application/vnd.wap.multipart.*";    
    String APPLICATION_VND_WAP_MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";    
    String APPLICATION_VND_WAP_MULTIPART_FORM_DATA = "application/vnd.wap.multipart.form-data";    
    String APPLICATION_VND_WAP_MULTIPART_BYTERANGES = "application/vnd.wap.multipart.byteranges";    
    String APPLICATION_VND_WAP_MULTIPART_ALTERNATIVE = "application/vnd.wap.multipart.alternative";    
    String APPLICATION_XML = "application/xml";    
    String TEXT_XML = "text/xml";    
    String APPLICATION_VND_WAP_WBXML = "application/vnd.wap.wbxml";    
    String APPLICATION_X_X968_CROSS_CERT = "application/x-x968-cross-cert";    
    String TEXT_VND_WAP_SI = "text/vnd.wap.si";   
    String APPLICATION_VND_WAP_SIC = "application/vnd.wap.sic";   
    String TEXT_VND_WAP_SL = "text/vnd.wap.sl";  
    String APPLICATION_VND_WAP_SLC = "application/vnd.wap.slc";   
    String TEXT_VND_WAP_CO = "text/vnd.wap.co";   
    String APPLICATION_VND_WAP_COC = "application/vnd.wap.coc";   
    String APPLICATION_VND_WAP_MULTIPART_RELATED = "application/vnd.wap.multipart.related";   
    String APPLICATION_VND_WAP_SIA = "application/vnd.wap.sia";    
    String APPLICATION_XHTML_XML = "application/xhtml+xml";   
    String APPLICATION_WML_XML = "application/wml+xml";  
    String APPLICATION_VND_WAP_WML_XML = "application/vnd.wap.wml+xml";    
    String APPLICATION_VND_WAP_XHTML_XML = "application/vnd.wap.xhtml+xml";
    
    /**
     * CONTENT_TYPE_CODE values run without gaps from 0 to 0x34 (52). The int CODE_34 declared
     * above holds the same 52 as CONTENT_TYPE_CODE_34, but as an int rather than a byte.
     */
    byte CONTENT_TYPE_CODE_00 = 0;
    byte CONTENT_TYPE_CODE_01 = 1;
    byte CONTENT_TYPE_CODE_02 = 2;    
    byte CONTENT_TYPE_CODE_03 = 3;    
    byte CONTENT_TYPE_CODE_04 = 4;    
    byte CONTENT_TYPE_CODE_05 = 5;    
    byte CONTENT_TYPE_CODE_06 = 6;    
    byte CONTENT_TYPE_CODE_07 = 7;   
    byte CONTENT_TYPE_CODE_08 = 8;    
    byte CONTENT_TYPE_CODE_09 = 9;    
    byte CONTENT_TYPE_CODE_0A = 0xA;    
    byte CONTENT_TYPE_CODE_0B = 0xB;    
    byte CONTENT_TYPE_CODE_0C = 0xC;     
    byte CONTENT_TYPE_CODE_0D = 0xD;    
    byte CONTENT_TYPE_CODE_0E = 0xE;    
    byte CONTENT_TYPE_CODE_0F = 0xF;    
    byte CONTENT_TYPE_CODE_10 = 0x10;    
    byte CONTENT_TYPE_CODE_11 = 0x11;     
    byte CONTENT_TYPE_CODE_12 = 0x12;    
    byte CONTENT_TYPE_CODE_13 = 0x13;    
    byte CONTENT_TYPE_CODE_14 = 0x14;    
    byte CONTENT_TYPE_CODE_15 = 0x15;    
    byte CONTENT_TYPE_CODE_16 = 0x16;     
    byte CONTENT_TYPE_CODE_17 = 0x17;    
    byte CONTENT_TYPE_CODE_18 = 0x18;    
    byte CONTENT_TYPE_CODE_19 = 0x19;    
    byte CONTENT_TYPE_CODE_1A = 0x1A;    
    byte CONTENT_TYPE_CODE_1B = 0x1B;     
    byte CONTENT_TYPE_CODE_1C = 0x1C;    
    byte CONTENT_TYPE_CODE_1D = 0x1D;    
    byte CONTENT_TYPE_CODE_1E = 0x1E;    
    byte CONTENT_TYPE_CODE_1F = 0x1F;    
    byte CONTENT_TYPE_CODE_20 = 0x20;     
    byte CONTENT_TYPE_CODE_21 = 0x21;    
    byte CONTENT_TYPE_CODE_22 = 0x22;    
    byte CONTENT_TYPE_CODE_23 = 0x23;    
    byte CONTENT_TYPE_CODE_24 = 0x24;    
    byte CONTENT_TYPE_CODE_25 = 0x25;     
    byte CONTENT_TYPE_CODE_26 = 0x26;    
    byte CONTENT_TYPE_CODE_27 = 0x27;    
    byte CONTENT_TYPE_CODE_28 = 0x28;    
    byte CONTENT_TYPE_CODE_29 = 0x29;    
    byte CONTENT_TYPE_CODE_2A = 0x2A;     
    byte CONTENT_TYPE_CODE_2B = 0x2B;    
    byte CONTENT_TYPE_CODE_2C = 0x2C;    
    byte CONTENT_TYPE_CODE_2D = 0x2D;    
    byte CONTENT_TYPE_CODE_2E = 0x2E;    
    byte CONTENT_TYPE_CODE_2F = 0x2F;    
    byte CONTENT_TYPE_CODE_30 = 0x30;
    byte CONTENT_TYPE_CODE_31 = 0x31;
    byte CONTENT_TYPE_CODE_32 = 0x32;    
    byte CONTENT_TYPE_CODE_33 = 0x33;             
    byte CONTENT_TYPE_CODE_34 = 0x34;                                                
    /**
     * After 0x34 the sequence jumps to 0x3B, 0x3C and 0x45, so 0x35 to 0x3A and 0x3D to 0x44 have
     * no CONTENT_TYPE_CODE constant.
     */
    byte CONTENT_TYPE_CODE_3B = 0x3B;                                                
    byte CONTENT_TYPE_CODE_3C = 0x3C;                                                
    byte CONTENT_TYPE_CODE_45 = 0x45;
    
    /**
     * CODE_8C is a short and holds 140, while TABLE_CODE_8C below is a byte holding -116 (140 -
     * 256) for the same bit pattern.
     */
    short CODE_8C = (short) 0x8C;
            
    String WILDCARD = "*";
    
    
    /**
     * TABLE_CODE constants are named after their own values but not declared in numeric order.
     * Taken together, every value from 0x01 to 0x7F and from 0x80 to 0x8C appears exactly once,
     * and there is no TABLE_CODE_00. Each is read by name, so declaration order has no effect.
     */
    byte TABLE_CODE_80 = (byte) 0x80;    
    byte TABLE_CODE_01 = (byte) 0x01;    
    byte TABLE_CODE_02 = (byte) 0x02;    
    byte TABLE_CODE_03 = (byte) 0x03;    
    byte TABLE_CODE_04 = (byte) 0x04;    
    byte TABLE_CODE_05 = (byte) 0x05;    
    byte TABLE_CODE_06 = (byte) 0x06;  
    byte TABLE_CODE_07 = (byte) 0x07;   
    byte TABLE_CODE_08 = (byte) 0x08;   
    byte TABLE_CODE_09 = (byte) 0x09;
    byte TABLE_CODE_0A = (byte) 0x0A;
    byte TABLE_CODE_0B = (byte) 0x0B;
    byte TABLE_CODE_0C = (byte) 0x0C;
    byte TABLE_CODE_0D = (byte) 0x0D;
    byte TABLE_CODE_0E = (byte) 0x0E;
    byte TABLE_CODE_0F = (byte) 0x0F; 
    byte TABLE_CODE_10 = (byte) 0x10;
    byte TABLE_CODE_11 = (byte) 0x11;
    byte TABLE_CODE_12 = (byte) 0x12;
    byte TABLE_CODE_13 = (byte) 0x13;
    byte TABLE_CODE_14 = (byte) 0x14;
    byte TABLE_CODE_15 = (byte) 0x15;
    byte TABLE_CODE_16 = (byte) 0x16;
    byte TABLE_CODE_17 = (byte) 0x17;
    byte TABLE_CODE_18 = (byte) 0x18;
    byte TABLE_CODE_19 = (byte) 0x19;
    byte TABLE_CODE_1A = (byte) 0x1A;
    byte TABLE_CODE_1B = (byte) 0x1B;
    byte TABLE_CODE_1C = (byte) 0x1C;
    byte TABLE_CODE_1D = (byte) 0x1D;
    byte TABLE_CODE_1E = (byte) 0x1E;
    byte TABLE_CODE_1F = (byte) 0x1F;
    byte TABLE_CODE_20 = (byte) 0x20;
    /**
     * TABLE_CODE_82 is -126 as a byte. For an unsigned int b read from a stream, b ==
     * TABLE_CODE_82 holds only after casting b to byte or masking the constant with 0xFF.
     */
    byte TABLE_CODE_82 = (byte) 0x82;
    byte TABLE_CODE_22 = (byte) 0x22;
    byte TABLE_CODE_83 = (byte) 0x83;
    byte TABLE_CODE_24 = (byte) 0x24;
    byte TABLE_CODE_25 = (byte) 0x25;
    byte TABLE_CODE_26 = (byte) 0x26;
    byte TABLE_CODE_27 = (byte) 0x27;
    byte TABLE_CODE_28 = (byte) 0x28;
    byte TABLE_CODE_29 = (byte) 0x29;
    byte TABLE_CODE_2A = (byte) 0x2A;
    byte TABLE_CODE_2B = (byte) 0x2B;
    byte TABLE_CODE_2C = (byte) 0x2C;
    byte TABLE_CODE_2D = (byte) 0x2D;
    byte TABLE_CODE_2E = (byte) 0x2E;
    byte TABLE_CODE_84 = (byte) 0x84;
    byte TABLE_CODE_30  = (byte) 0x30;
    byte TABLE_CODE_86 = (byte) 0x86;
    byte TABLE_CODE_87 = (byte) 0x87;
    byte TABLE_CODE_33 = (byte) 0x33;
    byte TABLE_CODE_34 = (byte) 0x34;
    byte TABLE_CODE_89 = (byte) 0x89;
    byte TABLE_CODE_36 = (byte) 0x36;
    byte TABLE_CODE_37 = (byte) 0x37;
    byte TABLE_CODE_38 = (byte) 0x38;
    byte TABLE_CODE_39 = (byte) 0x39;
    byte TABLE_CODE_8A = (byte) 0x8A;
    byte TABLE_CODE_3B = (byte) 0x3B;
    byte TABLE_CODE_3C = (byte) 0x3C;
    byte TABLE_CODE_3D = (byte) 0x3D;
    byte TABLE_CODE_3E = (byte) 0x3E;
    byte TABLE_CODE_3F = (byte) 0x3F;
    byte TABLE_CODE_40 = (byte) 0x40;
    byte TABLE_CODE_8B = (byte) 0x8B;
    byte TABLE_CODE_42 = (byte) 0x42;
    byte TABLE_CODE_43 = (byte) 0x43;
    byte TABLE_CODE_44 = (byte) 0x44;
    byte TABLE_CODE_45 = (byte) 0x45;
    byte TABLE_CODE_46 = (byte) 0x46;
    byte TABLE_CODE_47 = (byte) 0x47;
    byte TABLE_CODE_48 = (byte) 0x48;
    byte TABLE_CODE_49 = (byte) 0x49;
    byte TABLE_CODE_4A = (byte) 0x4A;
    byte TABLE_CODE_4B = (byte) 0x4B;
    byte TABLE_CODE_4C = (byte) 0x4C;
    byte TABLE_CODE_4D = (byte) 0x4D;
    byte TABLE_CODE_4E = (byte) 0x4E;
    byte TABLE_CODE_4F = (byte) 0x4F;
    byte TABLE_CODE_81 = (byte) 0x81;
    byte TABLE_CODE_51 = (byte) 0x51;
    byte TABLE_CODE_52 = (byte) 0x52;
    byte TABLE_CODE_53 = (byte) 0x53;
    byte TABLE_CODE_54 = (byte) 0x54;
    byte TABLE_CODE_55 = (byte) 0x55;
    byte TABLE_CODE_56 = (byte) 0x56;
    byte TABLE_CODE_57 = (byte) 0x57;
    byte TABLE_CODE_58 = (byte) 0x58;
    byte TABLE_CODE_59 = (byte) 0x59;
    byte TABLE_CODE_5A = (byte) 0x5A;
    byte TABLE_CODE_5B = (byte) 0x5B;
    byte TABLE_CODE_8C = (byte) 0x8C;
    byte TABLE_CODE_5D = (byte) 0x5D;
    byte TABLE_CODE_5E = (byte) 0x5E;
    byte TABLE_CODE_5F = (byte) 0x5F;
    byte TABLE_CODE_60 = (byte) 0x60;
    byte TABLE_CODE_61 = (byte) 0x61;
    byte TABLE_CODE_62 = (byte) 0x62;
    byte TABLE_CODE_63 = (byte) 0x63;
    byte TABLE_CODE_64 = (byte) 0x64;
    byte TABLE_CODE_65 = (byte) 0x65;
    byte TABLE_CODE_66 = (byte) 0x66;
    byte TABLE_CODE_67 = (byte) 0x67;
    byte TABLE_CODE_68 = (byte) 0x68;
    byte TABLE_CODE_69 = (byte) 0x69;
    byte TABLE_CODE_6A = (byte) 0x6A;
    byte TABLE_CODE_6B = (byte) 0x6B;
    byte TABLE_CODE_6C = (byte) 0x6C;
    byte TABLE_CODE_6D = (byte) 0x6D;
    byte TABLE_CODE_6E = (byte) 0x6E;
    byte TABLE_CODE_6F = (byte) 0x6F;
    byte TABLE_CODE_70 = (byte) 0x70;
    byte TABLE_CODE_71 = (byte) 0x71;
    byte TABLE_CODE_72 = (byte) 0x72;
    byte TABLE_CODE_73 = (byte) 0x73;
    byte TABLE_CODE_74 = (byte) 0x74;
    byte TABLE_CODE_75 = (byte) 0x75;
    byte TABLE_CODE_76 = (byte) 0x76;
    byte TABLE_CODE_77 = (byte) 0x77;
    byte TABLE_CODE_78 = (byte) 0x78;
    byte TABLE_CODE_79 = (byte) 0x79;
    byte TABLE_CODE_7A = (byte) 0x7A;
    byte TABLE_CODE_7B = (byte) 0x7B;
    byte TABLE_CODE_7C = (byte) 0x7C;
    byte TABLE_CODE_7D = (byte) 0x7D;
    byte TABLE_CODE_7E = (byte) 0x7E;
    byte TABLE_CODE_7F = (byte) 0x7F;
    /**
     * This trailing group supplies the values skipped in the run above (0x21, 0x23, 0x2F, 0x31,
     * 0x32, 0x35, 0x3A, 0x41, 0x50, 0x5C) plus 0x85 and 0x88, which completes the 0x01 to 0x7F and
     * 0x80 to 0x8C coverage.
     */
    byte TABLE_CODE_50 = (byte) 0x50;
    byte TABLE_CODE_21 = (byte) 0x21;
    byte TABLE_CODE_23 = (byte) 0x23;
    byte TABLE_CODE_2F = (byte) 0x2F;
    byte TABLE_CODE_85 = (byte) 0x85;
    byte TABLE_CODE_31 = (byte) 0x31;
    byte TABLE_CODE_32 = (byte) 0x32;
    byte TABLE_CODE_88 = (byte) 0x88;
    byte TABLE_CODE_35 = (byte) 0x35;
    byte TABLE_CODE_3A = (byte) 0x3A;
    byte TABLE_CODE_41 = (byte) 0x41;
    byte TABLE_CODE_5C = (byte) 0x5C;
    

    // two-letter language codes, two ASCII characters packed into a short
    short LANG_AA = (short) 0x6161;
    /**
     * Each LANG_ value puts the first letter in the high byte and the second in the low byte, so
     * LANG_AB is ('a' << 8) | 'b' = 0x6100 | 0x62 = 0x6162. Lowercase ASCII spans 0x61 to 0x7A, so
     * every value stays below 0x7FFF and the short casts leave it unchanged.
     */
    short LANG_AB = (short) 0x6162;
    short LANG_AF = (short) 0x6166;
    short LANG_AM = (short) 0x616D;
    short LANG_AR = (short) 0x6172;
    short LANG_AS = (short) 0x6173;
    short LANG_AY = (short) 0x6179;
    short LANG_AZ = (short) 0x617A;
    short LANG_BA = (short) 0x6261;
    short LANG_BE = (short) 0x6265;
    short LANG_BG = (short) 0x6267;
    short LANG_BH = (short) 0x6268;
    short LANG_BI = (short) 0x6269;
    short LANG_BN = (short) 0x626E;
    short LANG_BO = (short) 0x626F;
    short LANG_BR = (short) 0x6272;
    short LANG_CA = (short) 0x6361;
    short LANG_CO = (short) 0x636F;
    short LANG_CS = (short) 0x6373;
    short LANG_CY = (short) 0x6379;
    short LANG_DA = (short) 0x6461;
    short LANG_DE = (short) 0x6465;
    short LANG_DZ = (short) 0x647A;
    short LANG_EL = (short) 0x656C;
    short LANG_EN = (short) 0x656E;
    short LANG_EO = (short) 0x656F;
    short LANG_ES = (short) 0x6573;
    short LANG_ET = (short) 0x6574;
    short LANG_EU = (short) 0x6575;
    short LANG_FA = (short) 0x6661;
    short LANG_FI = (short) 0x6669;
    short LANG_FJ = (short) 0x666A;
    short LANG_FO = (short) 0x666F;
    short LANG_FR = (short) 0x6672;
    short LANG_FY = (short) 0x6679;
    short LANG_GA = (short) 0x6761;
    short LANG_GD = (short) 0x6764;
    short LANG_GL = (short) 0x676C;
    short LANG_GN = (short) 0x676E;
    short LANG_GU = (short) 0x6775;
    short LANG_HA = (short) 0x6861;
    short LANG_HE = (short) 0x6865;
    short LANG_HI = (short) 0x6869;
    short LANG_HR = (short) 0x6872;
    short LANG_HU = (short) 0x6875;
    short LANG_HY = (short) 0x6879;
    short LANG_IA = (short) 0x6961;
    short LANG_ID = (short) 0x6964;
    short LANG_IE = (short) 0x6965;
    short LANG_IK = (short) 0x696B;
    short LANG_IS = (short) 0x6973;
    short LANG_IT = (short) 0x6974;
    short LANG_IU = (short) 0x6975;
    short LANG_JA = (short) 0x6A61;
    short LANG_JW = (short) 0x6A77;
    short LANG_KA = (short) 0x6B61;
    short LANG_KK = (short) 0x6B6B;
    short LANG_KL = (short) 0x6B6C;
    short LANG_KM = (short) 0x6B6D;
    short LANG_KN = (short) 0x6B6E;
    short LANG_KO = (short) 0x6B6F;
    short LANG_KS = (short) 0x6B73;
    short LANG_KU = (short) 0x6B75;
    short LANG_KY = (short) 0x6B79;
    short LANG_LA = (short) 0x6C61;
    short LANG_LN = (short) 0x6C6E;
    short LANG_LO = (short) 0x6C6F;
    short LANG_LT = (short) 0x6C74;
    short LANG_LV = (short) 0x6C76;
    short LANG_MG = (short) 0x6D67;
    short LANG_MI = (short) 0x6D69;
    short LANG_MK = (short) 0x6D6B;
    short LANG_ML = (short) 0x6D6C;
    short LANG_MN = (short) 0x6D6E;
    short LANG_MO = (short) 0x6D6F;
    short LANG_MR = (short) 0x6D72;
    short LANG_MS = (short) 0x6D73;
    short LANG_MT = (short) 0x6D74;
    short LANG_MY = (short) 0x6D79;
    short LANG_NA = (short) 0x6E61;
    short LANG_NE = (short) 0x6E65;
    short LANG_NL = (short) 0x6E6C;
    /**
     * Unpacking reverses the packing: for LANG_NO = 0x6E6F, (char) (v >> 8) gives 'n' and (char)
     * (v & 0xFF) gives 'o'.
     */
    short LANG_NO = (short) 0x6E6F;
    short LANG_OC = (short) 0x6F63;
    short LANG_OM = (short) 0x6F6D;
    short LANG_OR = (short) 0x6F72;
    short LANG_PA = (short) 0x7061;
    short LANG_PO = (short) 0x706F;
    short LANG_PS = (short) 0x7073;
    short LANG_PT = (short) 0x7074;
    short LANG_QU = (short) 0x7175;
    short LANG_RM = (short) 0x726D;
    short LANG_RN = (short) 0x726E;
    short LANG_RO = (short) 0x726F;
    short LANG_RU = (short) 0x7275;
    short LANG_RW = (short) 0x7277;
    short LANG_SA = (short) 0x7361;
    short LANG_SD = (short) 0x7364;
    short LANG_SG = (short) 0x7367;
    short LANG_SH = (short) 0x7368;
    short LANG_SI = (short) 0x7369;
    short LANG_SK = (short) 0x736B;
    short LANG_SL = (short) 0x736C;
    short LANG_SM = (short) 0x736D;
    short LANG_SN = (short) 0x736E;
    short LANG_SO = (short) 0x736F;
    short LANG_SQ = (short) 0x7371;
    short LANG_SR = (short) 0x7372;
    short LANG_SS = (short) 0x7373;
    short LANG_ST = (short) 0x7374;
    short LANG_SU = (short) 0x7375;
    short LANG_SV = (short) 0x7376;
    short LANG_SW = (short) 0x7377;
    short LANG_TA = (short) 0x7461;
    short LANG_TE = (short) 0x7465;
    short LANG_TG = (short) 0x7467;
    short LANG_TH = (short) 0x7468;
    short LANG_TI = (short) 0x7469;
    short LANG_TK = (short) 0x746B;
    short LANG_TL = (short) 0x746C;
    short LANG_TN = (short) 0x746E;
    short LANG_TO = (short) 0x746F;
    short LANG_TR = (short) 0x7472;
    short LANG_TS = (short) 0x7473;
    short LANG_TT = (short) 0x7474;
    short LANG_TW = (short) 0x7477;
    short LANG_UG = (short) 0x7567;
    short LANG_UK = (short) 0x756B;
    short LANG_UR = (short) 0x7572;
    short LANG_UZ = (short) 0x757A;
    short LANG_VI = (short) 0x7669;
    short LANG_VO = (short) 0x766F;
    short LANG_WO = (short) 0x776F;
    short LANG_XH = (short) 0x7868;
    short LANG_YI = (short) 0x7969;
    short LANG_YO = (short) 0x796F;
    short LANG_ZA = (short) 0x7A61;
    short LANG_ZH = (short) 0x7A68;
    short LANG_ZU = (short) 0x7A75;
    /**
     * CODE_0BB7 does not follow the letter packing, because its high byte 0x0B is not an ASCII
     * letter and cannot be split into a two-letter code.
     */
    short CODE_0BB7 = (short) 0x0BB7;
    
    // character set names
    String BIG5 = "big5";
    /**
     * Charset names are lowercase except SHIFT_JIS, whose value is shift_JIS. A case-insensitive
     * test treats shift_jis and Shift_JIS as this name, but exact equals does not.
     */
    String ISO_10646_UCS_2 = "iso-10646-ucs-2";
    String ISO_8859_1 = "iso-8859-1";
    String ISO_8859_2 = "iso-8859-2";
    String ISO_8859_3 = "iso-8859-3";
    String ISO_8859_4 = "iso-8859-4";
    String ISO_8859_5 = "iso-8859-5";
    String ISO_8859_6 = "iso-8859-6";
    String ISO_8859_7 = "iso-8859-7";
    String ISO_8859_8 = "iso-8859-8";
    String ISO_8859_9 = "iso-8859-9";
    String SHIFT_JIS = "shift_JIS";
    String US_ASCII = "us-ascii";
    String UTF_8 = "utf-8";
    String UTF_16 = "utf-16";
    String UTF_16BE = "utf-16be";
    String UTF_16LE = "utf-16le";
    String WINDOWS_1252 = "windows-1252";
    String GB2312 = "gb2312";
    /**
     * GSM_DEFAULT_ALPHABET is the only name in this group with no CHARSET_ number below.
     */
    String GSM_DEFAULT_ALPHABET = "gsm-default-alphabet";
    
    // integers for certain character set encoding names
    short CHARSET_BIG5 = (short) 0x07EA;
    /**
     * Each CHARSET_ short pairs by name with a string above. In decimal, BIG5 is 0x07EA = 2026 and
     * ISO_10646_UCS_2 is 0x03E8 = 1000, and the largest, WINDOWS_1252, is 0x08CC = 2252, so the
     * short casts never change a value.
     */
    short CHARSET_ISO_10646_UCS_2 = (short) 0x03E8;
    short CHARSET_ISO_8859_1 = 0x0004;
    short CHARSET_ISO_8859_2 = 0x0005;
    short CHARSET_ISO_8859_3 = 0x0006;
    short CHARSET_ISO_8859_4 = 0x0007;
    short CHARSET_ISO_8859_5 = 0x0008;
    short CHARSET_ISO_8859_6 = 0x0009;
    short CHARSET_ISO_8859_7 = 0x000A;
    short CHARSET_ISO_8859_8 = 0x000B;
    short CHARSET_ISO_8859_9 = 0x000C;
    short CHARSET_SHIFT_JIS = 0x0011;
    short CHARSET_US_ASCII = 0x0003;
    /**
     * UTF_8 is 0x006A = 106. The three UTF-16 variants are adjacent at 0x03F5, 0x03F6 and 0x03F7
     * (1013 to 1015), with the BE form lowest and plain UTF_16 highest.
     */
    short CHARSET_UTF_8 = 0x006A;
    short CHARSET_UTF_16 = (short) 0x03F7;
    short CHARSET_UTF_16BE = (short) 0x03F5;
    short CHARSET_UTF_16LE = (short) 0x03F6;
    short CHARSET_WINDOWS_1252 = (short) 0x08CC;
    short CHARSET_GB2312 = (short) 0x07E9;
    
    /**
     * CODE_40 to CODE_44 hold the same byte values as HEADER_CODE_40 to HEADER_CODE_44 and
     * TABLE_CODE_40 to TABLE_CODE_44, so constants from these sets compare equal despite their
     * different names.
     */
    byte CODE_40 = (byte) 0x40;
    byte CODE_41 = (byte) 0x41;
    byte CODE_42 = (byte) 0x42;
    byte CODE_43 = (byte) 0x43;
    byte CODE_44 = (byte) 0x44;
    
    /**
     * Positive bytes 96 and 97, needing no mask when compared with unsigned values.
     */
    byte CODE_60 = (byte) 0x60;
    byte CODE_61 = (byte) 0x61;
    
    // list of strings for the Methods: GET, OPTIONS, HEAD, DELETE, TRACE, POST, PUT
    String GET = "GET";
    /**
     * HTTP method names are case-sensitive, so unlike the lowercase header names these uppercase
     * spellings matter: GET and get are different tokens.
     */
    String OPTIONS = "OPTIONS";
    String HEAD = "HEAD";
    String DELETE = "DELETE";
    String TRACE = "TRACE";
    String POST = "POST";
    String PUT = "PUT";

    /**
     * If DOT is passed to String.split it acts as a regex matching any character, so
     * "a.b".split(DOT) yields an empty array, whereas Pattern.quote(DOT) splits on the literal
     * dot.
     */
    String COMMA = ",";
    String DOT = ".";
    String SEMICOLON = ";";
    String EQUALS = "=";
    /**
     * QUOTE is a one-character string holding a double quote.
     */
    String QUOTE = "\"";

    byte ORDER_FIRST = 0x00;
    byte ORDER_SECOND = 0x01;

    /**
     * PARAM_ codes run from 0x00 to 0x06 in order. PARAM_PADDING then jumps to 0x7F (127), the
     * largest positive byte.
     */
    byte PARAM_Q = 0x00;
    byte PARAM_CHARSET = 0x01;
    byte PARAM_LEVEL = 0x02;
    byte PARAM_TYPE = 0x03;
    byte PARAM_NAME = 0x04;
    byte PARAM_FILENAME = 0x05;
    byte PARAM_DIFFERENCES = 0x06;
    byte PARAM_PADDING = 0x7F;
    
    
    /**
     * A lowercase q, whereas PARAMETER_NAMES spells the same parameter as Q, so exact equals
     * between the two is false.
     */
    String Q_PARAMETER = "q";


    /**
     * PARAM_RELATED_TYPE, PARAM_START and PARAM_START_INFO reuse 0x00, 0x01 and 0x02, the values
     * of PARAM_Q, PARAM_CHARSET and PARAM_LEVEL, so a code read on its own cannot tell the two
     * groups apart.
     */
    byte PARAM_RELATED_TYPE = 0x00;
    byte PARAM_START = 0x01;

    byte PARAM_START_INFO = 0x02;
    /**
     * 0x0B is 11, the number of entries in PARAMETER_NAMES.
     */
    byte PARAMETER_COUNT = 0x0B;
    /**
     * Names are ordered as the trailing labels show. Type appears at both index 3 and index 8, so
     * a search for Type stops at index 3.
     */
    String[] PARAMETER_NAMES = new String[] {
                    "Q",                                     /* PARAM_Q */
                    "Charset",                               /* PARAM_CHARSET */
                    "Level",                                 /* PARAM_LEVEL */
                    "Type",                                  /* PARAM_TYPE */
                    "Name",                                  /* PARAM_NAME */
                    "Filename",                              /* PARAM_FILENAME */
                    "Differences",                           /* PARAM_DIFFERENCES */
                    "Padding",                               /* PARAM_PADDING */
                    "Type",                                  /* PARAM_RELATED_TYPE */
                    "Start",                                 /* PARAM_START */
                    "Start-info"                             /* PARAM_START_INFO */
    };
    /**
     * Holds 0 through 11 in order, so each entry equals its own index: PARAMETER_CODES[5] == 5.
     */
    byte[] PARAMETER_CODES = new byte[] {
                    0, 1,
                    2, 3,
                    4, 5,
                    6, 7,
                    8, 9,
                    10, 11
    };
    
    // content encodings
    byte ENCODING_RANGE_LOW = 0x00;
    /**
     * The text range 0 to 0x7F covers every non-negative byte value, 0 to 127.
     */
    byte ENCODING_TEXT_LOW = 0x00;
    byte ENCODING_TEXT_HIGH = 0x7F;
    /**
     * As a byte, 0x80 is -128. Both operands widen to int, so (b & ENCODING_HIGH_BIT) != 0 holds
     * exactly for bytes outside the text range: (byte) 0x81 gives 0xFFFFFF81 & 0xFFFFFF80, which
     * is nonzero, while 0x7F gives 0.
     */
    byte ENCODING_HIGH_BIT = (byte) 0x80;
    /**
     * 0x1F is 31.
     */
    byte ENCODING_LENGTH_LIMIT = 0x1F;
    /**
     * As bytes these three codes are -128, -127 and -126, and their names GZIP, COMPRESS and
     * DEFLATE begin with a capital letter.
     */
    byte GZIP_CODE = (byte) 0x80;
    byte COMPRESS_CODE = (byte) 0x81;
    byte DEFLATE_CODE = (byte) 0x82;
    String GZIP = "Gzip";
    String COMPRESS = "Compress";
    String DEFLATE = "Deflate";

    // we also define Any, and Identity
    byte ENCODING_ANY = (byte) 0x80;
    /**
     * ENCODING_ANY and ENCODING_IDENTITY repeat the values of GZIP_CODE and COMPRESS_CODE. A
     * switch naming both constants of one value fails to compile with a duplicate case label.
     */
    byte ENCODING_IDENTITY = (byte) 0x81;
    String NONE = "none";
    
    // accept ranges
    String BYTES = "bytes";
    

    // authorization types
    byte BASIC_CODE = (byte) 0x80;
    /**
     * BASIC, CLOSE and CHUNKED are capitalised, so lowercase input matches them only through a
     * case-insensitive comparison.
     */
    String BASIC = "Basic";
    

    // connection values
    byte CLOSE_CODE = (byte) 0x80;
    String CLOSE = "Close";
    

    // transfer encoding values
    byte CHUNKED_CODE = (byte) 0x80;
    String CHUNKED = "Chunked";
    

    // vary values
    byte VARY_CODE_80 = (byte) 0x80;
    /**
     * BASIC_CODE, CLOSE_CODE, CHUNKED_CODE, VARY_CODE_80, GZIP_CODE, ENCODING_ANY and
     * TABLE_CODE_80 all hold (byte) 0x80 = -128, so the value alone does not tell which one is
     * meant.
     */
    byte VARY_CODE_81 = (byte) 0x81;

    /**
     * CODE_00 to CODE_03 are 0 to 3 and CODE_7F is 127, the same value as ENCODING_TEXT_HIGH and
     * PARAM_PADDING.
     */
    byte CODE_00 = 0x00;
    byte CODE_01 = 0x01;
    byte CODE_02 = 0x02;
    byte CODE_03 = 0x03;
    byte CODE_7F = 127;
}
