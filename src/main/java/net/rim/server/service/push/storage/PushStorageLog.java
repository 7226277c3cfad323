/*
 * Holds one static SharedLogger for the package to log through.
 */
package net.rim.server.service.push.storage;

import net.rim.shared.SharedLogger;

/**
 * The log of the push storage.
 */
public class PushStorageLog {

    public static final SharedLogger logger = new SharedLogger();
}
