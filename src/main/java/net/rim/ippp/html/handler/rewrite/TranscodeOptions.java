/*
 * Mutable holder with public fields for one transcode's type, name, switches, threshold and
 * content type.
 */
package net.rim.ippp.html.handler.rewrite;

public final class TranscodeOptions {
    public int type;
    public String name;
    public boolean enabled;
    public boolean streaming;
    public int threshold;
    public String contentType;
}
