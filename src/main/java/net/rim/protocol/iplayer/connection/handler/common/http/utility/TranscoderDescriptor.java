/*
 * Holds one transcoder's configuration: the loaded transcoder class, scores per content type, a
 * sort position and optional device-profile include and exclude patterns. The constructor resolves
 * the class by name, and the setters fill in the rest. TranscoderComparator orders descriptors by
 * getScore and getPosition, and canHandle filters them per device, first applying the profile
 * patterns and then asking the transcoder itself.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.log.LogService;

/**
 * A container for information about a transcoders (transcoder class, score, profile)
 */
class TranscoderDescriptor {
    /**
     * Combined with className and TRANSCODER_CLASS_NAME to form the fully qualified name of the
     * class to load.
     */
    private static final String TRANSCODER_PACKAGE = "net.rim.protocol.http.content.transcoder";

    private static final String TRANSCODER_CLASS_NAME = "Transcoder";

    /**
     * Kept even when no class was found, so log messages can name the transcoder.
     */
    private String className;

    /**
     * Null when the class could not be loaded; canHandle then skips the transcoder's own check and
     * accepts.
     */
    private Class transcoderClass;

    private String contentType;

    /**
     * Maps content type to BigDecimal score; types without an entry make getScore return null.
     */
    private Map scores;

    /**
     * Both patterns must match the whole device profile string, since canHandle uses matches()
     * rather than find().
     */
    private Pattern includePattern;

    private Pattern excludePattern;

    /**
     * Stays 0 until setPosition is called; a higher position wins ties in TranscoderComparator.
     */
    private int position;

    /**
     * Constructs a new <code>TranscoderDescriptor</code> instance for the given transcoder class name
     * 
     * @param className the class name of the transcoder
     */
    public TranscoderDescriptor(final String className) {
        this.className = className;
        try {
            // For a className of abc this loads
            // net.rim.protocol.http.content.transcoder.abc.Transcoder.
            Class findClass = Class.forName(TRANSCODER_PACKAGE + '.' + className + '.' + TRANSCODER_CLASS_NAME);
            this.transcoderClass = findClass;
        } catch (Exception clsnf) {
            // Any failure is only logged; the descriptor is still built, with a null
            // transcoderClass.
            LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + className + "]");
        }
        scores = new HashMap();
        includePattern = null;
        excludePattern = null;
    }

    /**
     * This method will check the following, in order:
     * <ol>
     * <li>Checks whether the device profile matches the included pattern, if any.
     * <li>Checks whether the device profile matches the excluded pattern, if any.
     * <li>If the transcoder index extends the class <code>RIMHttpContentTranscoder</code>, it will call the
     * <code>canHandle(String)</code> method to determine if the transcoder can handle the device.
     * </ol>
     * Returns <code>false</code> if the transcoder is for a different profile
     * 
     * @param profile the key used to look up the device profile
     * @return Returns <code>false</code> if the transcoder is for a different profile
     */
    public boolean canHandle(final String profile) {
        if (profile == null) {
            // Without a profile key no filtering is done at all.
            return true;
        }

        boolean profilePass = true;
        // A missing storage, DeviceProfile record or profile value leaves profilePass true, so
        // devices without a stored profile are not filtered by the patterns.
        DeviceStorage storage = DeviceStorage.getDeviceStorageFor(profile);
        if (storage != null) {
            DeviceStorageRecord deviceProfileRecord = storage.get("DeviceProfile");

            if (deviceProfileRecord != null) {
                String deviceProfile = (String) deviceProfileRecord.getData();

                if (deviceProfile != null) {

                    boolean include = true;
                    boolean exclude = false;

                    if (includePattern != null) {
                        include = includePattern.matcher(deviceProfile).matches();
                    }

                    if (excludePattern != null) {
                        exclude = excludePattern.matcher(deviceProfile).matches();
                    }

                    // Passes when the include pattern, if set, matches and the exclude pattern, if
                    // set, does not: with include A.* and exclude AB.*, profile AX1 passes and AB1
                    // fails.
                    profilePass = include && !exclude;
                }
            }
        }

        // profile passed?
        if (!profilePass) {
            return false;
        }

        if (this.transcoderClass == null) {
            return true;
        }
        // ask the transcoder if it can handle
        try {
            // A new transcoder instance is created on every call just to ask canHandle, which
            // requires an accessible no-argument constructor.
            Object transcoderInstance = this.transcoderClass.newInstance();
            if (transcoderInstance instanceof RIMHttpContentTranscoder) {
                return ((RIMHttpContentTranscoder) transcoderInstance).canHandle(profile);
            } else {
                // Transcoders that do not extend RIMHttpContentTranscoder have no check of their
                // own and are accepted.
                return true;
            }
        } catch (InstantiationException ie) {
            /*
             * If the object can't be instantiated, let the transcoder handle it when the request is dispatched.
             */
            return true;
        } catch (IllegalAccessException iae) {
            // An access failure is treated like an instantiation failure and also accepts.
            return true;
        }
    }

    /**
     * Returns the transcoder class name as a String.
     * 
     * @return the transcoder class name as a String.
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * Returns the <code>Class</code> instance of this transcoder class
     * 
     * @return the <code>Class</code> instance of this transcoder class
     */
    public Class getTranscoderClass() {
        return this.transcoderClass;
    }

    /**
     * Sets the profile pattern for the given include status
     * 
     * @param pattern the profile include pattern
     * @param includeState <code>true</code> for inclusion, <code>false</code> for exclusion
     */
    public void setProfilePattern(final String pattern, final boolean includeState) {
        try {
            // A null pattern leaves any earlier pattern in place; a second valid pattern of the
            // same kind replaces the first.
            if (pattern != null) {
                if (includeState) {
                    this.includePattern = Pattern.compile(pattern);
                } else {
                    this.excludePattern = Pattern.compile(pattern);
                }
            }
        } catch (PatternSyntaxException pse) {
            // An invalid pattern is only logged, and the previous pattern of that kind, or none,
            // stays in effect.
            LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("EV_TRANSCODER") + " [" + this.className
                    + "] " + LogHelper.getResource("TRANSCODER_INVALID_PROFILE_PATTERN") + " [" + pattern + "]");
        }
    }

    /**
     * returns the content type of this transcoder.
     * 
     * @return the content type of the transcoder
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Sets the content type of this transcoder
     * 
     * @param ct content type to set to
     */
    public void setContentType(final String ct) {
        this.contentType = ct;
    }

    /**
     * Puts the score for the given content type
     * 
     * @param contentType content type to set score for
     * @param score the score to be set
     */
    public void putScore(final String contentType, final BigDecimal score) {
        // A later score for the same content type replaces the earlier one.
        scores.put(contentType, score);
    }

    /**
     * Gets the score for the given content type
     * 
     * @param type the content type
     * @return score for the given content type
     */
    public BigDecimal getScore(final String type) {
        return (BigDecimal) scores.get(type);
    }

    /**
     * Gets the position of the transcoder in the configuration
     * 
     * @return Returns the position of this transcoder in the configuration
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * Sets the transcoder position
     * 
     * @param position the position of this transcoder in the configuration
     */
    public void setPosition(final int position) {
        this.position = position;
    }

}
