/*
 * Declares an empty marker interface with no methods.
 */
package torbeto.mirrim.protocol;

public interface FrameMarker {
}
