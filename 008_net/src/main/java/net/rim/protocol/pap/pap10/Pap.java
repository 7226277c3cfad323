/*
 * Holds a version string and content typed as Object, so callers must cast it.
 */
package net.rim.protocol.pap.pap10;

public interface Pap {
    String getVersion();

    void setVersion(String version);

    Object getContent();

    void setContent(Object object);
}
