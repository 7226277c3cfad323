/*
 * Holds feature flags for the whole process in one static concurrent set of lower-cased names, so
 * threads can add, remove and query them without locking. addFeatures splits a list into tokens,
 * and hasFeature lower-cases its argument the same way before the lookup. The IM and push checks
 * are any-of tests over fixed name groups, built on hasFeature, so they also honour its "nio"
 * suffix rule.
 */
package net.rim.application.ipproxyservice;

import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide set of enabled features ("db", "ippp", "push", "sametime", ...). The service
 * graphs add theirs in initialize(), and "-feature a,b" on the command line adds more. Names are
 * compared without regard to case.
 */
public final class Features {

    /**
     * The IM services; any one of them brings up the BBIM layer.
     */
    private static final String[] BBIM_FEATURES = { "bbim", "sametime", "groupwise", "lcs", "cwa",
            "ocwa", "ucma", "ms", "jabber", "google", "msp", "skype", "yahoo", "aim", "icq", "myspace",
            "wv" };

    /**
     * The push services.
     */
    private static final String[] PUSH_FEATURES = { "push", "pap", "datapush" };

    /**
     * A concurrent key set, so adds, removes and lookups from different threads need no outer
     * lock.
     */
    private static final Set<String> features = ConcurrentHashMap.newKeySet();

    private Features() {
    }

    /**
     * Adds one feature or a list of them separated by commas, semicolons or blanks, e.g. "db,push".
     */
    public static void addFeatures(String list) {
        if (list == null) {
            return;
        }
        // StringTokenizer skips empty tokens, so "db,,push" or a trailing comma adds only "db" and
        // "push".
        StringTokenizer st = new StringTokenizer(list, ",; \t");
        while (st.hasMoreTokens()) {
            // Locale.ENGLISH keeps the lower-casing independent of the default locale, so the same
            // name always maps to the same key.
            features.add(st.nextToken().toLowerCase(Locale.ENGLISH));
        }
    }

    public static void removeFeature(String feature) {
        if (feature != null) {
            features.remove(feature.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * A handler's channel name ("httpnio", "defaulthandlernio", ...) is on when its handler is.
     */
    public static boolean hasFeature(String feature) {
        if (feature == null) {
            return false;
        }
        String name = feature.toLowerCase(Locale.ENGLISH);
        // Example: with "http" enabled, hasFeature("HTTPNIO") lowers to "httpnio", fails the
        // direct lookup, then strips the three-letter suffix and finds "http".
        return features.contains(name)
                || (name.endsWith("nio") && features.contains(name.substring(0, name.length() - 3)));
    }

    /**
     * @return true when any IM service is enabled
     */
    public static boolean hasBBIMFeatures() {
        return hasAny(BBIM_FEATURES);
    }

    /**
     * @return true when any push service is enabled
     */
    public static boolean hasPushFeatures() {
        return hasAny(PUSH_FEATURES);
    }

    private static boolean hasAny(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (hasFeature(names[i])) {
                return true;
            }
        }
        return false;
    }
}
