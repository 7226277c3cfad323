/*
 * Describes one configured content transcoder and decides whether a given device may use it. The
 * constructor resolves the transcoder class by reflection from the configured name, and the
 * setters then fill in the content type, named qualities, priority and optional include and
 * exclude profile patterns. accepts first tests the device profile, read from DeviceStorage for
 * the application type, against those patterns. Only if the profile passes does it ask a fresh
 * transcoder instance whether it can handle the device. The entry is mutable and does no locking
 * of its own.
 */
package net.rim.ippp.http.proxy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.log.LogService;

/**
 * An entry for a transcoder.
 */
public class TranscoderEntry
{

    /**
     * Transcoders are required to have the following package.
     */
    private static final String TRANSCODER_PACKAGE = "net.rim.protocol.http.content.transcoder";

    /**
     * The expected class will have this name.
     */
    private static final String TRANSCODER_SUFFIX = "Transcoder";

    /**
     * The name of the transcoder provided through configuration.
     */
    private String transcoderName;

    /**
     * The transcoder's corresponding class.
     */
    private Class transcoderClass;

    /**
     * The content type handled by this transcoder.
     */
    private String contentType;

    /**
     * A <code>Map<String, BigDecimal></code> of qualities associated with the transcoder.
     */
    private Map qualities;

    /**
     * The priority assigned to this transcoder relative to other like transcoders.
     */
    private int priority;

    /**
     * A pattern specifying which profiles can use the transcoder.
     */
    private Pattern includePattern;

    /**
     * A pattern specifying which profiles should not use the transcoder.
     */
    private Pattern excludePattern;

    /**
     * Constructs a new transcoder entry for the given transcoder name.
     * @param transcoderName the name of the transcoder that this entry represents
     */
    public TranscoderEntry(String transcoderName)
    {
        this.transcoderName = transcoderName;
        try
        {
            // The class is looked up as a class named Transcoder inside a subpackage named after
            // the transcoder; for the name "sample" the lookup is
            // net.rim.protocol.http.content.transcoder.sample.Transcoder.
            this.transcoderClass = Class.forName(new StringBuilder().append(TRANSCODER_PACKAGE).append(".").append(
                    transcoderName).append(".").append(TRANSCODER_SUFFIX).toString());
        }
        catch (Exception ex)
        {
            // On any lookup exception the entry is still built, with a null class, so accepts
            // later skips the capability check and judges by profile alone.
            LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderName + "]");
        }
        // Qualities start empty, so getQuality returns null for every key until setQuality is
        // called; unset patterns mean include everything and exclude nothing in accepts.
        this.qualities = new HashMap();
        this.includePattern = null;
        this.excludePattern = null;
    }

    /**
     * Returns <code>true</code> if the specified device can use this transcoder.
     */
    public boolean accepts(String applicationType)
    {
        // If no device type specified, assume it can handle it
        if (applicationType == null)
        {
            return true;
        }

        // Check if device profile is acceptable
        boolean profileAccepted = true;
        // The profile comes from the device's stored DeviceProfile record; if the storage, the
        // record or its data is missing, profileAccepted stays true and no pattern is consulted.
        DeviceStorage ds = DeviceStorage.getDeviceStorageFor(applicationType);
        if (ds != null)
        {
            DeviceStorageRecord dsr = ds.get("DeviceProfile");
            if (dsr != null)
            {
                String profile = (String) dsr.getData();
                if (profile != null)
                {
                    boolean include = true;
                    boolean exclude = false;
                    if (includePattern != null)
                    {
                        // matches() must cover the whole profile string, not a part of it: with
                        // include "A.*" and exclude "A2", profile "A1" passes, "A2" is rejected by
                        // the exclusion and "B1" fails the inclusion.
                        include = includePattern.matcher(profile).matches();
                    }
                    if (excludePattern != null)
                    {
                        exclude = excludePattern.matcher(profile).matches();
                    }
                    // An exclusion match wins even when the include pattern also matches.
                    profileAccepted = include && !exclude;
                }
            }
        }
        if (!profileAccepted)
        {
            return false;
        }

        // Check if device can use the transcoder
        if (transcoderClass == null)
        {
            // With no resolved class there is nothing to ask, so the device is accepted.
            return true;
        }
        try
        {
            // A new instance is created on every call; a class that is not a
            // RIMHttpContentTranscoder, or that cannot be instantiated, leaves the device
            // accepted.
            Object o = transcoderClass.newInstance();
            if (!(o instanceof RIMHttpContentTranscoder))
            {
                return true;
            }
            RIMHttpContentTranscoder transcoder = (RIMHttpContentTranscoder) o;
            return transcoder.canHandle(applicationType);
        }
        catch (InstantiationException e)
        {
            return true;
        }
        catch (IllegalAccessException e)
        {
            return true;
        }
    }

    /**
     * Returns the transcoder name.
     */
    public String getTranscoderName()
    {
        return transcoderName;
    }

    /**
     * Returns the Class object corresponding to the transcoder.
     */
    public Class getTranscoderClass()
    {
        return transcoderClass;
    }

    /**
     * Assigns a pattern used to include or exclude profiles.
     * @param pattern a <code>String</code> containing a valid regular expression; <code>null</code> leaves the existing pattern unchanged
     * @param include <code>true</code> if the pattern sets the includePattern, <code>false</code> if it sets the excludePattern.
     */
    public void setProfilePattern(String pattern, boolean include)
    {
        // A null pattern is ignored, and a pattern that fails to compile is logged and leaves the
        // earlier include or exclude pattern in place.
        if (pattern != null)
        {
            try
            {
                if (include)
                {
                    this.includePattern = Pattern.compile(pattern);
                }
                else
                {
                    this.excludePattern = Pattern.compile(pattern);
                }
            }
            catch (PatternSyntaxException e)
            {
                LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("EV_TRANSCODER") + " [" + this.transcoderName + "] "
                        + LogHelper.getResource("TRANSCODER_INVALID_PROFILE_PATTERN") + " [" + pattern + "]");
            }
        }
    }

    /**
     * Returns the transcoder content type.
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Sets the transcoder content type.
     * @param contentType the transcoder content type to set.
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Associates a named quality to this transcoder.
     */
    public void setQuality(String key, BigDecimal value)
    {
        // A second call with the same key replaces the earlier value.
        this.qualities.put(key, value);
    }

    /**
     * Returns the value of a quality associated with this transcoder previously set by <code>setQuality()</code>, or
     * <code>null</code> if no such quality exists.
     */
    public BigDecimal getQuality(String key)
    {
        return (BigDecimal) this.qualities.get(key);
    }

    /**
     * Returns the priority of the transcoder.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Sets the priority of the transcoder.
     * @param priority priority to set
     */
    public void setPriority(int priority)
    {
        // Only stored here; this class never compares priorities itself.
        this.priority = priority;
    }

}
