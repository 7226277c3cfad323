package net.rim.utility.mime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaRange;

import org.apache.tomcat.util.http.MimeMap;

/**
 * Methods related to MIME types.
 */
public class MimeTypes {

   public static final String WILDCARD_TYPE = "*/*";

  private static final int DEFAULT_LIMIT = 1024;

  private static final int UNLIMITED_LIMIT = 2097151;

  private static final int STREAMED_SEND_LIMIT = 16384;

  /**
   * Reparse the Accept header into unacceptable types every time we see a new
   * verison of the header.
   * If the current value is different from the last value, then reparse the
   * accept header.
   */
  private static String lastUnacceptHeader;
  /**
   * The set of unacceptable MIME types.
   */
  private static Set unacceptTypes;

  /**
   * If the current value is different from the last value, then reparse the
   * keep header.
   */
  private static String lastKeepHeader;
  /**
   * The set of MIME types that stay acceptable even if their base type is
   * unacceptable.
   */
  private static Set keepTypes;

  /**
   * Lock used to synchronize all of the above rules about reparsing, storing,
   * and reading of unacceptable MIME types.
   */
  private final static ReadWriteLock filterLock = new ReentrantReadWriteLock();

  /**
   * A map between file extensions, and MIME types.
   */
  static final MimeMap mimeTypeMap = new MimeMap();

  static final Map extensionByMimeType = new HashMap();

  /**
   * Used to investigate file types by magic signatures.
   */
  static final List magicSignatures = new ArrayList();

  static {
    MimeTypeRegistrar registrar;


    // Text

    new MimeTypeRegistrar("text/css")
        .registerExtension("css");

    new MimeTypeRegistrar("text/html")
        .registerExtension("html");

    new MimeTypeRegistrar("text/javascript")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("text/xml");
    registrar.registerExtension("xml");
    registrar.registerAlias("");

    new MimeTypeRegistrar("text/plain")
        .registerExtension("txt");


    // Image
    registrar = new MimeTypeRegistrar("image/gif");
    registrar.registerExtension("gif");
    registrar.registerMagic(new byte[] { });
    registrar.registerMagic(new byte[] { });

    registrar = new MimeTypeRegistrar("image/png");
    registrar.registerExtension("png");
    registrar.registerMagic(new byte[] { });

    new MimeTypeRegistrar("image/svg+xml")
        .registerExtension("svg");

    registrar = new MimeTypeRegistrar("image/jpeg");
    registrar.registerExtension("jpeg");
    registrar.registerAlias("jpg");
    registrar.registerMagic(new byte[] { });

    registrar = new MimeTypeRegistrar("image/tiff");
    registrar.registerMagic(new byte[] { });
    registrar.registerMagic(new byte[] { });

    registrar = new MimeTypeRegistrar("image/bmp");
    registrar.registerExtension("bmp");
    registrar.registerMagic(new byte[] { 0x42, 0x4D });

    registrar = new MimeTypeRegistrar("image/x-icon");
    //icons
    registrar.registerMagic(new byte[] { });

    // Application
    registrar = new MimeTypeRegistrar("application/msword");
    registrar.registerExtension("doc");
    registrar.registerAlias("");
    registrar.registerAlias("dot");

    new MimeTypeRegistrar("application/xml-dtd")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("application/pdf");
    registrar.registerExtension("pdf");
    registrar.registerMagic(new byte[] { });

    // PowerPoint
    new MimeTypeRegistrar("application/vnd.ms-powerpoint")
        .registerExtension("");
    new MimeTypeRegistrar("application/vnd.ms-powerpoint")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.presentationml.presentation")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.presentationml.slideshow")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.presentationml.template")
        .registerExtension("potx");

    new MimeTypeRegistrar("application/vnd.ms-powerpoint")
        .registerExtension("");

    // Also wordprocessor
    new MimeTypeRegistrar("application/vnd.oasis.opendocument.text")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.oasis.opendocument.text-template")
        .registerExtension("");

    // Power point alias
    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.presentationml.slide")
        .registerExtension("");

    // Also wordprocessor
    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.wordprocessingml.template")
        .registerExtension("dotx");

    // Spreadsheet
    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        .registerExtension("");

    // Also spreadsheet
    new MimeTypeRegistrar("application/vnd.openxmlformats-officedocument.spreadsheetml.template")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.oasis.opendocument.presentation")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.oasis.opendocument.spreadsheet")
        .registerExtension("");

    new MimeTypeRegistrar("application/x-shockwave-flash")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.wordperfect")
        .registerExtension("");

    new MimeTypeRegistrar("application/vnd.ms-excel")
        .registerExtension("");

    // zip
    registrar = new MimeTypeRegistrar("application/x-gzip");
    registrar.registerExtension("");
    registrar.registerAlias("");
    registrar.registerMagic(new byte[] { });

    registrar = new MimeTypeRegistrar("application/x-bzip2");
    registrar.registerExtension("");
    registrar.registerMagic(new byte[] { });

    new MimeTypeRegistrar("application/x-tar")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("application/zip");
    registrar.registerExtension("zip");
    registrar.registerMagic(new byte[] { });

    new MimeTypeRegistrar("application/java-archive")
        .registerExtension("jar");

    new MimeTypeRegistrar("application/x-arj")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("application/x-rar-compressed");
    registrar.registerExtension("");
    registrar.registerMagic(new byte[] { });

    new MimeTypeRegistrar("application/x-stuffit")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("");
    registrar.registerExtension("");
    registrar.registerMagic(new byte[] { });


    // Audio
    new MimeTypeRegistrar("audio/amr")
        .registerExtension("");

    registrar = new MimeTypeRegistrar("audio/mid");
    registrar.registerExtension("mid");
    registrar.registerExtension("midi");

    new MimeTypeRegistrar("audio/mpeg")
        .registerExtension("");


    // Video
    new MimeTypeRegistrar("video/mp4")
        .registerExtension("");

    new MimeTypeRegistrar("")
        .registerExtension("");

    new MimeTypeRegistrar("video/avi")
        .registerExtension("avi");

    registrar = new MimeTypeRegistrar("video/3gpp");
    registrar.registerExtension("");
    registrar.registerExtension("");

    registrar = new MimeTypeRegistrar("video/3gpp2");
    registrar.registerExtension("");
    registrar.registerExtension("");

    registrar = new MimeTypeRegistrar("");
    registrar.registerExtension("");
    registrar.registerMagic(new byte[] { 0x00, 0x00 });
  }

  /**
   * Find a MIME type from a URL.  Note that the URL can be complete, but only
   * the text after the last dot is used.
   *
   * @param url  URL to find type for
   * @return the appropriate MIME type, or null if it can't be found
   */
  public static String getMimeTypeByUrl(String url) {
    return lookupMimeType(url, LookupMode.URL);
  }

  /**
   * Look up MIME type, either from the whole URL or from a file extension.
   *
   * @param url  URL to look up
   * @param lookupMode LookupMode enum value saying how to look up MIME types
   * @return  String mime type
   */
  public static String lookupMimeType(String url, LookupMode lookupMode) {
    if (url == null)
      return null;

    switch(lookupMode) {
      case FILE_EXTENSION:
        return mimeTypeMap.getContentType(url);
      default:
        return mimeTypeMap.getContentTypeFor(url);
    }
  }

  /**
   * Find a MIME type from magic bytes.  This doesn't work for all types of
   * files. For example, HTML pages can have many different beginning tags such
   * as HTML, HEAD, TITLE, etc., that are case-insensitive.
   *
   * @param bytes  magic bytes to find type for
   * @return  the appropriate MIME type, or null if it can't be found
   */
  public static String getMimeTypeByMagic(byte[] bytes) {
    String mimeType = null;

    if (bytes != null && bytes.length > 0) {
      for (Iterator i = magicSignatures.iterator(); i.hasNext();) {
        net.rim.utility.Pair pair = (net.rim.utility.Pair)i.next();

        byte[] signature = (byte[])pair.getFirst();
        if (signature.length > bytes.length)
          continue;

        boolean match = true;
        for (int j = 0; j < signature.length && match; j++)
          match = (signature[j] == bytes[j]);

        if (match) {
          mimeType = (String)pair.getSecond();
          break;
        }
      }
    }

    return mimeType;
  }

  /**
   * Get a MIME type from a URL, or the magic bytes of the URL.
   *
   * @param url  URL to get MIME type for
   * @param magic  magic bytes that are the beginning of the content the URL points to
   * @return string MIME type of the URL
   */
  public static String getMimeType(String url, byte[] magic) {
    String mimeType = getMimeTypeByUrl(url);
    if (mimeType == null && magic != null)
      mimeType = getMimeTypeByMagic(magic);

    return mimeType;
  }

  public static String getExtensionFor(String mimeType) {
    return mimeType == null ? null : (String)extensionByMimeType.get(mimeType.toLowerCase());
  }

  /**
   * Some MIME types are also acceptable in HTTP if they match an entry in the
   * Accept-ranges.
   *
   * @param mimeType  a MIME type to match
   * @param acceptRanges  HTTP Accept-ranges
   * @return true if matched
   */
  public static boolean isAcceptable(String mimeType, String acceptRanges) {
    return matchesAny(mimeType, new StringTokenizer(acceptRanges, ","));
  }


  public static boolean matchesAny(String mimeType, StringTokenizer stz) {
    boolean found = false;
    MediaRange m = new MediaRange(mimeType);

    while (stz.hasMoreTokens() && !found) {
      String token = stz.nextToken().trim();
      if (token.equals(WILDCARD_TYPE)) {
        found = true;
      }
      else {
        MediaRange r = new MediaRange(token);
        found = r.covers(m);
      }
    }

    return found;
  }


  /**
   * Gets the max number of KBytes (1 KByte = 1024 bytes) that is allowed to send.
   * The MIME type is used as part of the property key.
   * 
   * @param mimeType  MIME type to get limit for
   *
   * @return  int max number of Kbytes allowed to send
   */
  public static int getMaxSendKBytes(String mimeType)
  {
    return getSendKBytesLimit(mimeType, false);
  }


  public static int getSendKBytesLimit(String mimeType, boolean streamed) {
    return readIntProperty(
        "connection.MaxNumberOfKBytesToSend.streamed",
        "IPPP.connection.MaxNumberOfKBytesToSend",
        mimeType,
        streamed);
  }

  public static int getReceiveKBytesLimit(String mimeType, boolean streamed) {
    return readIntProperty(
        "connection.MaxNumberOfKBytesToReceive.streamed",
        "IPPP.connection.MaxNumberOfKBytesToReceive",
        mimeType,
        streamed);
  }

  private static int readIntProperty(String streamedName, String notStreamedName, String mimeType, boolean streamed) {
    String property = streamed ? streamedName : notStreamedName;
    int limit = -1;

    if (mimeType != null) {
      mimeType = mimeType.trim();

      int idx = mimeType.indexOf(';');
      if (idx != -1) 
        mimeType = mimeType.substring(0, idx);

      RimPublicProperties props = RimPublicProperties.getInstance();
      limit = props.getIntProperty(property + '.' + mimeType, -1);

      if (limit == -1) {
        try {
          String base = getBaseType(mimeType);
          String wildType = base + "/*";
          limit = props.getIntProperty(property + '.' + wildType, -1);
        }
        catch (Exception e) {
        }
      }

      if (limit == -1) {
        limit = props.getIntProperty(property + '.' + WILDCARD_TYPE, -1);
      }
    }

    return limit;
  }


  /**
   * Gets the max number of KBytes (1 KByte = 1024 bytes) that is allowed to receive.
   * Falls back to a default when no non-negative value is configured.
   * 
   * @param streamed true if it refers to streaming connection handler
   * @return int max number of Kbytes allowed to receive
   */
  public static int getMaxReceiveKBytes(boolean streamed) {
    return defaultReceiveLimit(streamed, false);
  }


  /**
   * Gets the max number of KBytes (1 KByte = 1024 bytes) that is allowed to send.
   * Falls back to a default when no non-negative value is configured.
   * 
   * @param streamed true if it refers to streaming connection handler
   * @return int max number of Kbytes allowed to send
   */
  public static int getMaxSendKBytes(boolean streamed) {
    return defaultSendLimit(streamed, false);
  }


  public static int defaultSendLimit(boolean streamed, boolean unlimited) {
    return resolveLimit("connection.MaxNumberOfKBytesToSend.streamed", "IPPP.connection.MaxNumberOfKBytesToSend",
        UNLIMITED_LIMIT, STREAMED_SEND_LIMIT, DEFAULT_LIMIT, streamed, unlimited);
  }

  public static int defaultReceiveLimit(boolean streamed, boolean unlimited) {
    return resolveLimit("connection.MaxNumberOfKBytesToReceive.streamed", "IPPP.connection.MaxNumberOfKBytesToReceive",
        UNLIMITED_LIMIT, UNLIMITED_LIMIT, DEFAULT_LIMIT, streamed, unlimited);
  }

  /**
   * See getMaxSendKBytes(boolean) for description.
   *
   * @param unlimited if unlimited is true, streamUnlimited is in effect rather than streamLimit
   */
  private static int resolveLimit(String streamKey, String nostreamKey, int streamUnlimited, int streamLimit,
      int nostreamLimit, boolean streamed, boolean unlimited) {
    RimPublicProperties pp = RimPublicProperties.getInstance();
    int KBytes = -1;
    if (streamed) {
      KBytes = pp.getIntProperty(streamKey, -1);
    } else {
      KBytes = pp.getIntProperty(nostreamKey, -1);
    }
    if (KBytes < 0) {
      if (streamed) {
        KBytes = unlimited ? streamUnlimited : streamLimit;
      } else {
        KBytes = nostreamLimit;
      }
    }
    return KBytes;
  }

  
  public static int getSendLimit(String mimeType, boolean streamed) {
    return resolveSendLimit(mimeType, streamed, false);
  }

  public static int getReceiveLimit(String mimeType, boolean streamed) {
    return resolveReceiveLimit(mimeType, streamed, false);
  }

  public static int resolveSendLimit(String mimeType, boolean streamed, boolean unlimited) {
    int limit;

    if (streamed) {
      // try streamed first
      limit = getSendKBytesLimit(mimeType, true);

      // so try not streamed next
      if (limit < 0)
        limit = getSendKBytesLimit(mimeType, false);
    }
    else {
      limit = getSendKBytesLimit(mimeType, false);
    }

    if (limit < 0)
      limit = defaultSendLimit(streamed, unlimited);

    return limit;
  }

  public static int resolveReceiveLimit(String mimeType, boolean streamed, boolean unlimited) {
    int limit;

    if (streamed) {
      // streamed first
      limit = getReceiveKBytesLimit(mimeType, true);

      // not streamed next
      if (limit < 0)
        limit = getReceiveKBytesLimit(mimeType, false);
    }
    else {
      limit = getReceiveKBytesLimit(mimeType, false);
    }

    // defaults
    if (limit < 0)
      limit = defaultReceiveLimit(streamed, unlimited);

    return limit;
  }

  /**
   * Get the "base" or first part of a MIME type.  For example, returns "application" for
   * application/octet-stream.
   *
   * @param mimeType  MimeType to get base
   * @return  base of the MIME Type
   */
  public static String getBaseType(String mimeType) {
    int i = mimeType.indexOf('/');
    if (i != -1)
      return mimeType.substring(0, i);
    else
      return mimeType;
  }

  public static boolean isFilterConfigured() {
    // Only unacceptTypes is checked, since that's the minimum thing
    // that's needed to make the filter active.
    return unacceptTypes != null;
  }

  public static boolean isUnacceptable(String fullMimeType) {
    boolean unacceptable = false;
    filterLock.readLock().lock(); //obtain the read lock
    try {
      if (unacceptTypes != null) { // if the filter is configured
        int idx = fullMimeType.indexOf(';');
        String mimeType = (idx == -1) ?
                          fullMimeType.trim() :
                          fullMimeType.substring(0, idx).trim();

        String baseType = MimeTypes.getBaseType(mimeType);

        // If the mimeType is explicitly unacceptable, then make true.
        if (unacceptTypes.contains(mimeType))
          unacceptable = true;

        // else if the mimeType is not explicitly acceptable,
        // but the base type is unacceptable, then make it true
        else if (keepTypes == null || !keepTypes.contains(mimeType))
          unacceptable = unacceptTypes.contains(baseType + "/*");
      }

    } finally {
      filterLock.readLock().unlock(); //release the read lock
    }

    return unacceptable;
  }

  public static void reloadAcceptHeaders() {
    filterLock.writeLock().lock();
    try {
      RimPublicProperties pp = RimPublicProperties.getInstance();
      // Calculating unacceptable types
      String unacceptHeader = pp.getProperty("application.handler.http.unacceptHeader");
      unacceptTypes = parseHeaderSet(unacceptHeader, lastUnacceptHeader, unacceptTypes);

      // Save the value for comparison on the next reload.
      lastUnacceptHeader = unacceptHeader;

      // Calculating the acceptable types
      String keep = pp.getProperty("application.handler.http.keepAcceptHeader");
      keepTypes = parseHeaderSet(keep, lastKeepHeader, keepTypes);

      // Save the value for comparison on the next reload.
      lastKeepHeader = keep;

    } finally {
      filterLock.writeLock().unlock();
    }
  }

  private static Set parseHeaderSet(String current, String last, Set currentSet) {
    Set result;
    if (current == null || current.length() == 0) {
      result = null;
    }
    // If the current value is different from the last value, then reparse the accept header.
    else if (!current.equals(last)) {
      StringTokenizer st = new StringTokenizer(current, ",");

      // Intialize the set of parsed types.
      result = new HashSet(st.countTokens());

      // Parse each mimeType.
      while (st.hasMoreTokens()) {
        // Ignore parsed semicolon values.
        String mimeType = st.nextToken();
        int idx = mimeType.indexOf(';');

        if (idx != -1)
          mimeType = mimeType.substring(0, idx);

        result.add(mimeType.trim());
      }
    } else {
      // If the last and current values don't change, then we
      // can save re-reasoning about things.
      result = currentSet;
    }

    return result;
  }

  /***********************************************************************
   * Method Name: isTransformIgnored
   * Method Description: Checks if response is allowed to be transformed
   * @param fullMimeType
   * @return true  if transformation is ignored
   *         false if transformation must happen
   **********************************************************************/
  public static boolean isTransformIgnored(String fullMimeType) {
    RimPublicProperties pp = RimPublicProperties.getInstance();

    String mimeType = fullMimeType.trim();

    String propName = "application.handler.http.ignore.notransform";

    // Get the property that applies to all mime types.
    String value = pp.getProperty(propName, null);
    if (value == null && mimeType != null) {
      // Get the property for full mime type.
      value = pp.getProperty(propName + "." + mimeType, null);

      if (value == null) {
        // Try base type if full type was not found.
        String baseType = MimeTypes.getBaseType(mimeType);
        value = pp.getProperty(propName + "." + baseType + "/*", null);
      }
    }

    if (value == null) {
      return false;
    }

    if (value.equalsIgnoreCase("true")) {
      return true;
    }

    return false;
  }

}
