/*
 * Holds the fixed values used to build and read PAP messages: namespaces, the timestamp pattern
 * and zone, HTTP header names, MIME types, status words, result codes, version strings, DTD
 * locations and public identifiers, and XML declaration text. It is an interface with only fields,
 * so every field is implicitly public, static and final, and a class that implements it can use
 * the names without qualification. Almost all values are Strings, so numbers such as result codes
 * and the port compare as text.
 */
package net.rim.ippp.proxy.core.web.push.delivery.pap;

public interface PapConstants {
   public static final String pap10Namespace = "net.rim.protocol.pap.pap10";
   public static final String pap20Namespace = "net.rim.protocol.pap.pap20";
   /**
    * In SimpleDateFormat syntax the quoted 'T' and 'Z' are literal letters, not zone fields, so
    * the pattern itself records no offset. A formatter must have its zone set to gmtTimeZoneId for
    * the trailing Z to be true; nine seconds past midnight GMT then ends in T00:00:09Z.
    */
   public static final String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
   public static final String gmtTimeZoneId = "GMT";
   public static final String contentTypeHeader = "Content-Type";
   /**
    * Includes the equals sign, so the boundary value begins right after these 9 characters in a
    * Content-Type value.
    */
   public static final String boundaryPrefix = "boundary=";
   public static final String xmlMimeType = "application/xml";
   public static final String multipartRelatedType = "multipart/related";
   public static final String serviceDescription = "Example Corp. Push Gateway";
   public static final int maxBatchSize = 100;
   public static final String utf8Encoding = "UTF-8";
   public static final String statusRejected = "rejected";
   public static final String statusPending = "pending";
   public static final String statusDelivered = "delivered";
   public static final String statusUndeliverable = "undeliverable";
   public static final String statusExpired = "expired";
   public static final String statusAborted = "aborted";
   public static final String statusTimeout = "timeout";
   public static final String statusCancelled = "cancelled";
   public static final String statusUnknown = "unknown";
   /**
    * Codes are grouped by leading digit (1xxx through 4xxx) and kept as Strings, so they compare
    * with equals, not numerically.
    */
   public static final String resultCode1000 = "1000";
   public static final String resultCode1001 = "1001";
   public static final String resultCode2000 = "2000";
   public static final String resultCode2001 = "2001";
   public static final String resultCode2002 = "2002";
   public static final String resultCode2003 = "2003";
   public static final String resultCode2004 = "2004";
   public static final String resultCode2005 = "2005";
   public static final String resultCode2006 = "2006";
   public static final String resultCode2007 = "2007";
   public static final String resultCode2008 = "2008";
   public static final String resultCode3000 = "3000";
   public static final String resultCode3001 = "3001";
   public static final String resultCode3002 = "3002";
   public static final String resultCode3003 = "3003";
   public static final String resultCode3004 = "3004";
   public static final String resultCode3005 = "3005";
   public static final String resultCode3006 = "3006";
   public static final String resultCode3007 = "3007";
   public static final String resultCode3008 = "3008";
   public static final String resultCode3009 = "3009";
   public static final String resultCode3010 = "3010";
   public static final String resultCode3011 = "3011";
   public static final String resultCode4000 = "4000";
   public static final String resultCode4001 = "4001";
   public static final String defaultPriority = "5";
   public static final String confirmationUnconfirmed = "unconfirmed";
   public static final String confirmationPreferConfirmed = "preferconfirmed";
   public static final String confirmationConfirmed = "confirmed";
   public static final String deliveryFilterAll = "all";
   public static final String deliveryFilterPendingOnly = "pending-only";
   /**
    * Same text as the HTTP 400 Bad Request status code; like resultCode234, it lies outside the
    * four-digit groups above.
    */
   public static final String httpBadRequest = "400";
   public static final String resultCode234 = "234";
   public static final String protocolVersion10 = "1.0";
   public static final String protocolVersion20 = "2.0";
   /**
    * One literal string with an asterisk; a plain equals check matches only the text 2.* itself,
    * not 2.0.
    */
   public static final String protocolVersionWildcard = "2.*";
   public static final String dtdUrlPrefix = "http://www.alnolio.org/DTD/pap_";
   /**
    * dtdUrlPrefix + "1.0" or "2.0" + dtdSuffix gives exactly dtdUrl10 or dtdUrl20, so a change to
    * the pieces must be made to the full forms too.
    */
   public static final String dtdSuffix = ".dtd";
   public static final String dtdUrl10 = "http://www.alnolio.org/DTD/pap_1.0.dtd";
   public static final String dtdUrl20 = "http://www.alnolio.org/DTD/pap_2.0.dtd";
   /**
    * publicIdPrefix + "2.0" + publicIdSuffix gives exactly publicId20, "-//ALNOLIO//DTD PAP
    * 2.0//EN"; keep the pieces and the full forms in step.
    */
   public static final String publicIdPrefix = "-//ALNOLIO//DTD PAP ";
   public static final String publicIdSuffix = "//EN";
   public static final String publicId10 = "-//ALNOLIO//DTD PAP 1.0//EN";
   public static final String publicId20 = "-//ALNOLIO//DTD PAP 2.0//EN";
   public static final String papRootElement = "pap";
   public static final String wapPapVersionAttr = "wap-pap-ver";
   public static final String supportedVersionsElement = "supported-versions";
   /**
    * The inner double quotes are escaped, so these hold the attribute exactly as it appears in an
    * XML declaration.
    */
   public static final String standaloneYes = "standalone=\"yes\"";
   public static final String standaloneNo = "standalone=\"no\"";
   /**
    * Embeds the same text as standaloneNo and the same encoding name as utf8Encoding; editing
    * either of those does not change this string.
    */
   public static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
   public static final String headerApplicationId = "X-Wap-Application-Id";
   public static final String pathSeparator = "/";
   public static final String headerOtaVersion = "X-Wap-Push-OTA-Version";
   public static final String headerPushStatus = "X-Wap-Push-Status";
   public static final String headerRimDestPort = "X-Rim-Push-Dest-Port";
   /**
    * A decimal String meant as the value for headerRimDestPort; code that needs it as a number
    * must parse it.
    */
   public static final String rimDestPort = "7874";
}
