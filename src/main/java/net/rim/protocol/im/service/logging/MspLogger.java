package net.rim.protocol.im.service.logging;

import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Class to handle special MSP logging requirements.
 */
public class MspLogger
{
    /**
     * Every prefixed message starts with the protocol tag, "= msp30, " and, if given, the
     * category. For example: "... = msp30, Scheduler: Capacity exceeded, cancelling oldest tasks."
     */
    private static final String LOG_PREFIX = LogTags.PROTOCOL + " = " + "msp30" + ", ";

    /**
     * Whether or not logging is enabled for the given level.
     *
     * @param level The level of the log.
     */
    public static boolean isEnabled(int level)
    {
        return Logger2.isLoggingEnabled(level);
    }

    /**
     * Logs a message at a specified logging level.
     *
     * @param level     The level to log at.
     * @param category  The MSP service category for this message.
     * @param message   The MSP specific message to log.
     */
    public static void log(int level, String category, String message)
    {
        // The level is not checked here, so the string is always built. Callers check isEnabled
        // first when building the text is costly.
        Logger2.log(level, newPrefixedBuilder(category).append(message).toString());
    }

    /**
     * Logs a <code>PaneLogAttribute</code> at the specified logging level.
     *
     * @param level     The level to log at.
     * @param logAttr   The <code>PaneLogAttribute</code> to log.
     */
    public static void log(int level, PaneLogAttribute logAttr)
    {
        Logger2.log(level, logAttr);
    }

    /**
     * Logs a message at a specified logging level as an event attribute.
     *
     * @param level     The level to log at.
     * @param message   The message to log.
     */
    public static void log(int level, String message)
    {
        // Unlike the category overload, this one logs the text as an event attribute with no
        // prefix. A Throwable argument resolves to log(int, Throwable) instead.
        PaneLogAttribute logAttributes = new PaneLogAttribute();
        logAttributes.appendPair(LogTags.EVENT_KEY, message);
        Logger2.log(level, logAttributes);
    }

    /**
     * Convenience method for logging an error message and an associated
     * <code>Throwable</code>.
     *
     * @param level     The level to log at.
     * @param message   The error message.
     * @param error     The <code>Throwable</code> associated with logging the
     *                  provided error message.
     */
    public static void logError(int level, String message, Throwable error)
    {
        PaneLogAttribute logAttributes = new PaneLogAttribute();
        logAttributes.appendPair(LogTags.EVENT_KEY, message);
        logAttributes.appendThrowable(LogTags.ERROR_MSG, error);

        Logger2.log(level, logAttributes);
    }

    /**
     * Logs a message at a specified logging level. The message is constructed
     * by appending all of the detail strings provided to the MSP message
     * protocol tag.
     *
     * @param level     The level to log at.
     * @param category  The MSP service category for this message.
     * @param details   The message strings to concatenate together for the
     *                  logged message.
     */
    public static void logConcatenated(int level, String category, String... details)
    {
        StringBuilder message = newPrefixedBuilder(category);

        // A null element is appended as the text "null".
        for (String detail : details)
        {
            message.append(detail);
        }

        Logger2.log(level, message.toString());
    }

    /**
     * Logs an MSP event at level 4. Attributes given as <code>null</code>
     * are not logged.
     *
     * @param imPin     The Instant Messaging PIN associated with the MSP
     *                  event.
     * @param eventAttr The attribute associated with the MSP event.
     * @param methodAttr    The attribute associated with the MSP
     *                      method. This attribute is optional and may be
     *                      specified as <code>null</code> to convey that is
     *                      empty/irrelevant.
     */
    public static void logMspEvent(String imPin, String eventAttr, String methodAttr)
    {
        // Always logged at level 4 with service id 7. The enabled state is not checked first.
        PaneLogAttribute logAttributes = new PaneLogAttribute();
        logAttributes.appendPair(LogTags.PROTOCOL, "msp30");
        
        if (imPin != null)
        {
            logAttributes.appendPair(LogTags.DEVICE_PIN, imPin);
        }
        
        if (eventAttr != null)
        {
            logAttributes.appendPair(LogTags.EVENT_KEY, eventAttr);
        }

        if (methodAttr != null)
        {
            logAttributes.appendPair(LogTags.METHOD_KEY, methodAttr);
        }

        logAttributes.appendInt(LogTags.SERVICE_ID, 7);
        Logger2.log(LogService.LEVEL_DEBUG, logAttributes);
    }

    /**
     * Logs a <code>SyncResponse</code> if logging is enabled for the level.
     *
     * @param level The level to log at.
     * @param response  The error <code>SyncResponse</code> to log.
     */
    public static void logFaultIfEnabled(int level, SyncResponse response)
    {
        if (!Logger2.isLoggingEnabled(level))
        {
            return;
        }

        logFault(level, response);
    }

    /**
     * Logs an unexpected <code>SyncResponse</code>.
     * 
     * @param level The level to log at.
     * @param response  The <code>SyncResponse</code> to log.
     */
    public static void logFault(int level, SyncResponse response)
    {
        // Passing a null category gives the bare protocol prefix.
        StringBuilder message = newPrefixedBuilder(null);
        message.append("Encountered a fault for MSP operation. ");
        message.append("TxId: ").append(response.getRevision());
        message.append(", Code: ").append(response.getCode());
        
        if (response.getDetails() != null)
        {
            message.append(", SubCode: ").append(response.getDetails());
        }
        
        if (response.getReason() != null)
        {
            message.append(", Reason: ").append(response.getReason());
        }   
        
        // Only a positive value is written; zero or a negative value is left out.
        if (response.getErrorCode() > 0)
        {
            message.append(", RetryAfter: ").append(response.getErrorCode());
        }
        
        if (response.getDescription() != null)
        {
            message.append(", DebugDetail: ").append(response.getDescription());
        }

        Logger2.log(level, message.toString());
    }


    /**
     * Logs a message if logging is enabled for the level.
     * 
     * @param level The level to log at.
     * @param message The message to log.
     */
    public static void logMessageIfEnabled(int level, String message)
    {
        if (!Logger2.isLoggingEnabled(level))
        {
            return;
        }

        log(level, message);
    }    

    /**
     * Logs the specified <code>Throwable</code> if logging is enabled.
     * 
     * @param level The level to log at.
     * @param throwable The <code>Throwable</code> to log.
     */
    public static void logIfEnabled(int level, Throwable throwable)
    {
        // A null throwable or a disabled level logs nothing.
        if (throwable == null || !Logger2.isLoggingEnabled(level))
        {
            return;
        }

        log(level, throwable);
    }    

    /**
     * Logs the specified <code>Throwable</code>. The full stack trace is
     * logged only when level 100 is enabled, otherwise only its message.
     * 
     * @param level The level to log at.
     * @param throwable The <code>Throwable</code> to log.
     */
    public static void log(int level, Throwable throwable)
    {
        if (throwable == null)
        {
            return;
        }

        // Whether level 100 is enabled decides if the stack trace is logged, whatever level is
        // requested.
        if (isEnabled(LogService.LEVEL_ALL))
        {
            Logger2.logStackTraceOfThrowable(level, throwable);
        }
        else
        {
            // When the message is null, toString is used, so the log line is never the text
            // "null".
            Logger2.log(level, throwable.getMessage() != null ? 
                    throwable.getMessage() : throwable.toString());
        }
    }

    /**
     * Creates a new <code>StringBuilder</code> instance prefixed with the
     * MSP tag and provided category, if any.
     *
     * @param category  The category tag to start the message with. This value
     *                  can be <code>null</code> to convey the absence of a
     *                  category tag.
     */
    private static StringBuilder newPrefixedBuilder(String category)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(LOG_PREFIX);

        // A null category adds neither the category nor the ": " separator.
        if (category != null)
        {
            builder.append(category).append(": ");
        }

        return builder;
    }
}
