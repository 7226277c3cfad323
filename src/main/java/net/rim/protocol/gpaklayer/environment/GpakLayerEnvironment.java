/*
 * Empty base type that lets execute accept either direction-specific environment through one
 * parameter.
 */
package net.rim.protocol.gpaklayer.environment;

public class GpakLayerEnvironment {
}
