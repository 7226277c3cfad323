package net.rim.protocol.im.service.sync;

import java.util.StringTokenizer;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.shared.service.log.LogService;

/**
 * Utility methods used to convert a sync state into a string representation and from a string representation into a
 * sync state.
 */
public class SyncStateCodec {

    private static final String SEPARATOR = "<>";

    /**
     * Serializes a sync state into a string.
     * 
     * @param state the sync state to serialize.
     * @return the string representation of the state.
     */
    public static String serialize(SyncState state) {
        StringBuilder builder = new StringBuilder();
        builder.append(state.getIdentity().getName());
        state.visitEntries(new SyncStateSerializer(builder));
        return builder.toString();
    }

    /**
     * Instantiates a sync state from the specified string representation.
     * 
     * @param spec the string representation.
     * @return the sync state instantiated from the string, or null if it can not be parsed.
     */
    public static SyncState deserialize(String spec) {
        // StringTokenizer treats '<' and '>' each as a delimiter and skips empty tokens. A round
        // trip therefore holds only when the name, keys and values are non-empty and contain
        // neither character.
        StringTokenizer tokenizer = new StringTokenizer(spec, SEPARATOR);
        SyncState ret;

        try {
            // An empty spec throws at this point, so the result is null.
            ServiceDescriptor identity = ServiceDescriptor.forName(tokenizer.nextToken());
            ret = new SyncState(identity);
            while (tokenizer.hasMoreTokens()) {
                // An odd number of tokens after the name makes the second nextToken throw, so the
                // whole result becomes null.
                ret.put(tokenizer.nextToken(), tokenizer.nextToken());
            }
        } catch (Exception e) {
            // A malformed representation yields no state.
            if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "SyncStateFactory.unmarsall",
                        "Failed to initialize sync state from: ", spec);
            }
            ret = null;
        }

        return ret;
    }

}
