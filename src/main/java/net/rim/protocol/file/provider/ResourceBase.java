package net.rim.protocol.file.provider;

import net.rim.protocol.file.NetworkFile;

/**
 * Base of the provider files.
 */
public abstract class ResourceBase implements NetworkFile {
}
