/*
 * Holds the configuration of one content transcoder: a class loaded by name from the transcoder
 * package, priorities for each content type, a position, the next transcoder's name, and optional
 * accept and reject regexes over a device profile. canHandle first reads the profile from
 * DeviceStorage for the device uuid and tests it against the patterns. It then asks a fresh
 * instance of the class. TranscoderDetailComparator orders instances using getPriority and
 * getPosition.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.log.LogService;

/**
 * Keeps details of a transcoder followed by details used for selecting the transcoders
 * to be used, the order they are used, etc.
 */
class TranscoderDetail  {
    private String className;
    private Class clz;
    private Map<String, BigDecimal> priorities;
    private Pattern acceptPattern;
    private Pattern rejectPattern;
    private int position;
    private String nextTranscoderClassName;

    private static final String PACKAGEPREFIX = "net.rim.protocol.http.content.transcoder";
    private static final String CLASSNAME = "Transcoder";

    /**
     * Constructor
     * @param className the name of the class
     */
    public TranscoderDetail(String className) {
        this.className = className;
        try {
            // The class name is built from the prefix, the given name and "Transcoder"; for
            // example "foo" loads net.rim.protocol.http.content.transcoder.foo.Transcoder. On
            // failure a warning is logged and clz stays null, which canHandle treats as no extra
            // restriction.
            this.clz = Class.forName(PACKAGEPREFIX + "." + className + '.' + CLASSNAME);
        } catch (Exception e) {
            LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + className + "]");
        }
        this.priorities = new HashMap<String, BigDecimal>();
        this.acceptPattern = null;
        this.rejectPattern = null;
    }

    /**
     * Allows transcoder to restrict handling by uuid using canHandle method
     * @param uuid the device uuid
     * @return true if the device can handle it
     */
    public boolean canHandle(String uuid) {
        // Can't check without the uuid of the device
        if (uuid == null) {
            // Without a uuid, neither the profile check nor the instance check is run.
            return true;
        }
        RIMHttpContentTranscoder transcoder;

        boolean matchesProfile = true;

        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(uuid);
        if (deviceStorage != null) {
            DeviceStorageRecord record = deviceStorage.get("DeviceProfile");
            if (record != null) {
                String deviceProfile = (String)record.getData();
                if (deviceProfile != null) {
                    // With no accept pattern every profile is accepted, and with no reject pattern
                    // none is rejected.
                    boolean isAccepted = true;
                    boolean isRejected = false;
                    // Check the accept pattern
                    if (acceptPattern != null) {
                        Matcher matcher = acceptPattern.matcher(deviceProfile);
                        // matches() requires the whole profile string to match; pattern "abc" does
                        // not match profile "abcd".
                        isAccepted = matcher.matches();
                    }

                    // Check the reject pattern
                    if (rejectPattern != null) {
                        Matcher matcher = rejectPattern.matcher(deviceProfile);
                        isRejected = matcher.matches();
                    }

                    // For this transcoder to use this device, the profile
                    // must match at least the pattern to accept
                    // and not match the pattern to reject
                    if (isAccepted && !isRejected) {
                        matchesProfile = true;
                    } else {
                        matchesProfile = false;
                    }
                }
            }
        }

        // Shortcut if the profile doesn't match the pattern
        if (!matchesProfile) {
            // A missing storage, record or profile leaves matchesProfile true, so only an actual
            // pattern mismatch rejects the device.
            return false;
        }

        if (clz == null) {
            return true;
        }
        try {
            // A new instance is made on every call through the no-argument constructor. A class
            // that is not a RIMHttpContentTranscoder, or that cannot be instantiated, leaves the
            // decision to the profile check alone.
            Object objc = clz.newInstance();
            if (objc instanceof RIMHttpContentTranscoder) {
                transcoder = (RIMHttpContentTranscoder)objc;
                return transcoder.canHandle(uuid);
            } else {
                return true;
            }
        } catch (  InstantiationException e) {
            return true;
        } catch (  IllegalAccessException e) {
            return true;
        }
    }

    /**
     * @return the name of the class
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the class containing the transcoder
     */
    public Class getClz() {
        return clz;
    }

    /**
     * @param pattern the pattern to matched or not matched on
     * @param isAccept a boolean stating if this is an accept or reject pattern
     * Called when a transcoder must handle only particular device profiles
     * Depending on acceptable or rejectable pattern.
     */
    public void setDeviceProfilePattern(String pattern, boolean isAccept) {
        // A null pattern leaves the previous pattern in place. An invalid pattern is logged and
        // also keeps the previous one.
        if (pattern != null) {
            try {
                if (isAccept) {
                    acceptPattern = Pattern.compile(pattern);
                } else {
                    rejectPattern = Pattern.compile(pattern);
                }
            } catch (PatternSyntaxException pse) {
                LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("EV_TRANSCODER") + " [" + className + "] " + LogHelper.getResource("TRANSCODER_INVALID_PROFILE_PATTERN") + " [" + pattern + "]");
            }
        }
    }

    /**
     * @return the string of the classname of the next transcoder
     */
    public String getNextTranscoderClassName() {
        return nextTranscoderClassName;
    }

    /**
     * Set the name of the class to the next transcoder
     * @param nextTranscoderClassName  String of the class to set to
     */
    public void setNextTranscoderClassName(String nextTranscoderClassName) {
        this.nextTranscoderClassName = nextTranscoderClassName;
    }

    /**
     * Set the <content-type/priority> of the transcoder
     * @param contentType the content type
     * @param priority the priority
     */
    public void setPriority(String contentType, BigDecimal priority) {
        // A later call for the same content type replaces the earlier priority.
        this.priorities.put(contentType,priority);
    }

    /**
     * @param accepts the type of content to accept in the HttpRequest
     * @return the proper priority of this content type
     */
    public BigDecimal getPriority(String accepts) {
        // Returns null when no priority was set for that type; TranscoderDetailComparator then
        // uses 1.0.
        return priorities.get(accepts);
    }

    /**
     * @return the position of this transcoder
     */
    public int getPosition() {
        return position;
    }

    /**
     * Set the position of this transcoder
     * @param pos the position
     */
    public void setPosition(int pos) {
        this.position = pos;
    }
}
