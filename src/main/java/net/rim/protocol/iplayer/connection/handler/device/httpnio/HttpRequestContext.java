/*
 * Holds per-request state for a device HTTP NIO exchange, plus process-wide settings read once
 * from RimPublicProperties. The static initializer derives SRP capability, the redirect default,
 * the HTTPS port list, identity-header flags and host patterns. Instances expose these through
 * getters, and matchesHostPattern tests a host against the patterns. Instance fields carry the
 * request, URL, mode flags, retry budget, byte counters and accepted media types. The static
 * fields are shared by every instance, so setHandleRedirects affects only contexts created
 * afterwards; each existing context keeps the value its constructor copied.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.shared.service.log.LogService;

public class HttpRequestContext {

    /**
     * Bit values OR-ed into headerFlags; each is set when its name (pin, email or guid) appears in
     * the comma-separated application.handler.http.header property.
     */
    public static final int HEADER_FLAG_PIN = 0x01;
    public static final int HEADER_FLAG_EMAIL = 0x02;
    public static final int HEADER_FLAG_GUID = 0x04;

    public static final String PIN = "pin";
    public static final String emailHeaderKey = "email";
    public static final String guidHeaderKey = "guid";

    private URL url;
    private HttpRequest request;
    /**
     * Static settings filled once when the class loads and shared by every instance; getHttpsPorts
     * returns the shared Vector itself, not a copy.
     */
    private static boolean srpCapable;
    private static boolean handleRedirects;
    private static Vector hostPatterns;
    private static byte headerFlags;
    private static Vector httpsPorts;

    private boolean enabled = false;
    private boolean compressionEnabled = false;
    private boolean optionEnabled = false;
    private boolean trustAllCerts = false;
    private boolean modeEnabled = false;
    private boolean redirectEnabled;
    private boolean alternateMode;
    private boolean extendedMode;

    private long timeStamp;
    private int timeOut;

    private String userAgent;
    private String deviceId;
    private HttpContentTranscoder transcoder;

    /**
     * Created empty with initial capacity 4 in the constructor; getSeenIds hands out this same
     * set, so callers modify it directly.
     */
    private Set seenIds;

    private int maxRetries = 3;
    /**
     * Retry budget is maxRetries times 6, which gives 18 with the default of 3. resetRetries
     * restores it, and decrementRetries lowers it by one with no floor, so it can go below zero.
     */
    private int retriesLeft = maxRetries * 6;

    private HttpHeader header;
    private String encoding;

    private boolean markerSet = false;

    /**
     * Running byte totals that only grow through the add methods; nothing in this class resets
     * them, and a very long transfer can overflow the int sum.
     */
    private int bytesReadSent;
    private int bytesRequestedSent;
    private int bytesReadReceived;
    private int bytesAckedSent;

    private MediaType mediaType;
    private MediaTypesOrderedList mediaTypes;
    private MediaType defaultMediaType;

    static {
        hostPatterns = null;
        // headerFlags starts at 0, so only names found in the header property below can set bits.
        headerFlags = 0;
        httpsPorts = null;

        // SRP capability is bit 0 of SRP.capability, e.g. a value of 3 gives true, 2 gives false,
        // and a missing property (default 0) gives false.
        RimPublicProperties properties = RimPublicProperties.getInstance();
        // SRP properties
        srpCapable = (properties.getIntProperty("SRP.capability", 0) & 1) == 1;

        // HTTP header properties
        handleRedirects = properties.getBooleanProperty("application.handler.http.handleRedirect", true);

        httpsPorts = new Vector();
        // Entries are split on commas and not trimmed, so " 443" fails to parse. The first bad
        // entry ends the loop, keeping earlier ports, e.g. "443,x,8443" yields only 443.
        String propHttpsPorts = properties.getProperty("application.handler.https.ports");
        if (propHttpsPorts != null) {
            String strArray[] = propHttpsPorts.split(",");
            try {
                for (int i = 0; i < strArray.length; i++) {
                    httpsPorts.add(Integer.valueOf(strArray[i]));
                }
            } catch (NumberFormatException e) {
                // no-op
            }
        }
        // The host pattern list starts empty and is filled only when
        // application.handler.http.header is set; otherwise matchesHostPattern always returns
        // false.
        hostPatterns = new Vector();
        String propHeader = properties.getProperty("application.handler.http.header");
        if (propHeader != null) {
            String[] headers = propHeader.split(",");
            // Names are trimmed and compared case-sensitively. Unknown names are ignored, and a
            // repeated name just sets the same bit again.
            for (String header : headers) {
                if (header.trim().equals(PIN)) {
                    headerFlags |= HEADER_FLAG_PIN;
                }
                else if (header.trim().equals(emailHeaderKey)) {
                    headerFlags |= HEADER_FLAG_EMAIL;
                }
                else if (header.trim().equals(guidHeaderKey)) {
                    headerFlags |= HEADER_FLAG_GUID;
                }
            }

            // With no domain property, every host matches through ".*". Otherwise the value is
            // split on semicolons and each trimmed piece is compiled as a regex; an invalid piece
            // is logged at debug level and skipped.
            String propDomain = properties.getProperty("application.handler.http.header.domain");
            if (propDomain == null) {
                hostPatterns.addElement(Pattern.compile(".*"));
            }
            else {
                String[] domains = propDomain.split(";");
                for (String domainStr : domains) {
                    try {
                        hostPatterns.addElement(Pattern.compile(domainStr.trim()));
                    } catch (PatternSyntaxException e) {
                        LogHelper.log(LogService.LEVEL_DEBUG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Copies the static redirect default at construction, so a later setHandleRedirects call does
     * not change this instance's redirectEnabled.
     */
    public HttpRequestContext() {
        this.redirectEnabled = HttpRequestContext.handleRedirects;
        this.seenIds = new HashSet(4);
    }

    public void setEnabled(final boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean b) {
        this.optionEnabled = b;
    }

    public boolean isSrpCapable() {
        return srpCapable;
    }

    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    public void setInstanceCertTrustAll(boolean b) {
        this.trustAllCerts = b;
    }

    public boolean isModeEnabled() {
        return modeEnabled;
    }

    public void setModeEnabled(boolean b) {
        this.modeEnabled = b;
    }

    public static boolean handleRedirects() {
        return handleRedirects;
    }

    /**
     * Changes the shared default read by contexts constructed after this call; contexts already
     * built keep their own copy.
     */
    public static void setHandleRedirects(boolean go) {
        handleRedirects = go;
    }

    public boolean isRedirectEnabled() {
        return redirectEnabled;
    }

    public void setRedirectEnabled(boolean b) {
        this.redirectEnabled = b;
    }

    public boolean isAlternateMode() {
        return alternateMode;
    }

    public void setAlternateMode(boolean b) {
        this.alternateMode = b;
    }

    public boolean isExtendedMode() {
        return extendedMode;
    }

    public void setExtendedMode(boolean b) {
        this.extendedMode = b;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int to) {
        this.timeOut = to;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long ts) {
        this.timeStamp = ts;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public Set getSeenIds() {
        return seenIds;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setRequest(HttpRequest r) {
        this.request = r;
    }

    /**
     * Restores the full budget, 18 with maxRetries at 3, and returns it.
     */
    public int resetRetries() {
        retriesLeft = maxRetries * 6;
        return retriesLeft;
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }

    public void decrementRetries() {
        retriesLeft--;
    }

    public HttpHeader getHeader() {
        return header;
    }

    public void setHeader(HttpHeader header2) {
        header = header2;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String enc) {
        encoding = enc;
    }

    /**
     * Returns the static byte widened to int; test it with the HEADER_FLAG constants, e.g.
     * "pin,guid" configured gives 0x05.
     */
    public int getHeaderFlags() {
        return headerFlags;
    }

    public Vector getHttpsPorts() {
        return httpsPorts;
    }

    public boolean matchesHostPattern(String host) {
        if (hostPatterns == null || hostPatterns.isEmpty()) {
            return false;
        }
        for (Iterator i = hostPatterns.iterator(); i.hasNext();) {
            Pattern pattern = (Pattern) i.next();
            Matcher matcher = pattern.matcher(host);
            if (matcher.matches() == true) {
                return true;
            }
        }
        return false;
    }

    public boolean isMarkerSet() {
        return markerSet;
    }

    public void setMarkerSet(boolean b) {
        this.markerSet = b;
    }

    public int getBytesReadSent() {
        return this.bytesReadSent;
    }

    public int getBytesRequestedSent() {
        return this.bytesRequestedSent;
    }

    public int getBytesReadReceived() {
        return this.bytesReadReceived;
    }

    public int getBytesAckedSent() {
        return this.bytesAckedSent;
    }

    public void addBytesReadSent(int value) {
        this.bytesReadSent += value;
    }

    public void addBytesRequestedSent(int value) {
        this.bytesRequestedSent += value;
    }

    public void addBytesReadReceived(int value) {
        this.bytesReadReceived += value;
    }

    public void addBytesAckedSent(int value) {
        this.bytesAckedSent += value;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaTypesOrderedList getMediaTypes() {
        return mediaTypes;
    }

    public void setMediaTypes(MediaTypesOrderedList mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    /**
     * Adds the media types of the handler's Accept header to the list, which becomes the list of
     * accepted media types of this request.
     */
    public void addAcceptTypes(MediaTypesOrderedList list) {
        // Follows the Accept header chain through getNextHeader, adding each value in order. If no
        // header was set, the list is stored with nothing added; the passed list itself becomes
        // mediaTypes, without being copied.
        for (HttpHeader h = header; h != null; h = h.getNextHeader()) {
            list.add(h.getValue());
        }
        this.mediaTypes = list;
    }

    public MediaType getDefaultMediaType() {
        return defaultMediaType;
    }

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public HttpContentTranscoder getTranscoder() {
        return transcoder;
    }

    public void setTranscoder(HttpContentTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean b) {
        this.compressionEnabled = b;
    }

}
