package net.rim.ippp.jad;

import java.io.IOException;

/**
 * Thrown when a jar has no manifest entry.
 */
public class MissingManifestException extends IOException //NOPMD
{
}
